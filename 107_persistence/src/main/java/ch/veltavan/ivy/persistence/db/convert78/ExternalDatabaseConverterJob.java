/*
 * Copies each external database row from the system database, along with that database's
 * properties, into per-application configuration keys. At the start of run, the application and
 * environment id-to-name maps are loaded into fields. For each database row, run then builds a key
 * prefix through configPrefix, which reads those maps, so the maps must be filled before any
 * prefix is built. Connection settings are written directly under the prefix, and rows from the
 * property table go under its Properties entry. Any SQLException is rethrown as a JobException.
 */
package ch.veltavan.ivy.persistence.db.convert78;

import ch.veltavan.ivy.persistence.db.convert.ConverterConfigUtil;
import ch.veltavan.ivy.persistence.db.convert.DatabaseToYamlConverterUtil;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ExternalDatabaseConverterJob extends DatabaseMigration {

  /**
   * These id-to-name lookups are filled at the start of run, and configPrefix reads them, so the
   * prefix is only valid once run has set them.
   */
  private Map<Long, String> apps;
  private Map<Long, String> envs;

  public ExternalDatabaseConverterJob() {
    super("Export external databases from system database to app.yaml");
  }

  @Override
  public int version() {
    return 78;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception {
    apps = ConverterConfigUtil.apps(ctx);
    envs = ConverterConfigUtil.envs(ctx);

    String query = "SELECT * FROM " + Table.DB;
    ctx.log().info(query);
    try (Statement stmt = ctx.createStatement();
        ResultSet result = stmt.executeQuery(query)) {
      while (result.next()) {
        String name = result.getString("UserFriendlyName");
        // For a database "main" of application "shop" in environment "dev", keys begin with
        // "Applications.shop.Environment.dev.Databases.'main'.", with the database name in single
        // quotes.
        String prefix = configPrefix(result) + "Databases.'" + name + "'.";
        ctx.configWriter().writeIfNotSet(prefix + "Url", result.getString("ConnectionUrl"));
        ctx.configWriter().writeIfNotSet(prefix + "Driver", result.getString("DriverName"));
        ctx.configWriter().writeIfNotSet(prefix + "UserName", result.getString("UserName"));
        // The stored password passes through switchToYamlEncryption before it is written.
        ctx.configWriter().writeIfNotSet(prefix + "Password",
            DatabaseToYamlConverterUtil.switchToYamlEncryption(ctx, result.getString("UserPassword")));
        ctx.configWriter().writeIfNotSet(prefix + "MaxConnections",
            result.getString("MaxNumberOfConnections"));

        // Reassigning query does not affect the outer result set, which has already been executed.
        // Each database row runs its own property lookup by its numeric id.
        query = "SELECT * FROM " + Table.PROPS + " WHERE ExternalDatabaseId = "
            + result.getInt("ExternalDatabaseId");
        ctx.log().info(query);
        try (Statement stmtProp = ctx.createStatement()) {
          try (ResultSet resultProp = stmtProp.executeQuery(query)) {
            while (resultProp.next()) {
              ctx.configWriter().writeIfNotSet(
                  prefix + "Properties.'" + resultProp.getString("PropertyName") + "'",
                  resultProp.getString("PropertyValue"));
            }
          }
        } catch (SQLException ex) {
          throw new JobException(ex);
        }
      }
    } catch (SQLException ex) {
      throw new JobException(ex);
    }
  }

  private String configPrefix(ResultSet result) throws SQLException {
    String prefix = "Applications."
        + apps.get(result.getLong("ApplicationId"))
        + ".";
    String envName = this.envs.get(result.getLong("EnvironmentId"));
    // If the environment name is missing or blank, the Environment segment is left out, so the
    // keys sit directly under the application.
    if (StringUtils.isNotBlank(envName)) {
      prefix = prefix + "Environment." + envName + ".";
    }
    return prefix;
  }

  private interface Table {

    String DB = "IWA_ExternalDatabase";
    /**
     * The property table name is the main table name with "Property" appended.
     */
    String PROPS = DB + "Property";
  }
}
