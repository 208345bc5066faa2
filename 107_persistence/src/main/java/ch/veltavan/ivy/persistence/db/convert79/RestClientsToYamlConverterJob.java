/*
 * Copies each REST client row from the system database into per-application configuration keys:
 * its URI as Url, its properties under Properties, and its feature class names as a single
 * Features list. At the start of run, the application and environment id-to-name maps are loaded
 * into fields, which configPrefix later reads for each client row. Each client then gets two
 * lookups by its id, one in the property table and one in the feature table, each on its own
 * statement. An SQLException from any of the three queries is rethrown as a JobException.
 */
package ch.veltavan.ivy.persistence.db.convert79;

import ch.veltavan.ivy.persistence.db.convert.ConverterConfigUtil;
import ch.veltavan.ivy.persistence.db.convert.DatabaseToYamlConverterUtil;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RestClientsToYamlConverterJob extends DatabaseMigration {

  private Map<Long, String> apps;
  private Map<Long, String> envs;

  public RestClientsToYamlConverterJob() {
    super("Export rest clients from system database to app.yaml");
  }

  @Override
  public int version() {
    return 79;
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
        String name = result.getString("Name");
        // For client "crm" of application "shop" with no environment, the prefix is
        // "Applications.shop.RestClients.crm.".
        String prefix = configPrefix(result) + "RestClients." + name + ".";
        ctx.configWriter().writeIfNotSet(prefix + "Url", result.getString("URI"));

        query = "SELECT * FROM " + Table.PROPS + " WHERE RestClientId = "
            + result.getInt("RestClientId");
        ctx.log().info(query);
        try (Statement stmtProp = ctx.createStatement()) {
          try (ResultSet resultProp = stmtProp.executeQuery(query)) {
            while (resultProp.next()) {
              String value = resultProp.getString("Value");
              // Only values flagged IsPassword pass through switchToYamlEncryption; all other
              // values are written exactly as read.
              if (resultProp.getBoolean("IsPassword")) {
                value = DatabaseToYamlConverterUtil.switchToYamlEncryption(ctx, value);
              }
              ctx.configWriter().writeIfNotSet(
                  prefix + "Properties.'" + resultProp.getString("Name") + "'",
                  value);
            }
          }
        } catch (SQLException ex) {
          throw new JobException(ex);
        }

        query = "SELECT * FROM " + Table.FEATURES + " WHERE RestClientId = "
            + result.getInt("RestClientId");
        ctx.log().info(query);
        try (Statement stmtProp = ctx.createStatement()) {
          try (ResultSet resultFeature = stmtProp.executeQuery(query)) {
            // Class names are collected in the order the result set returns them, because the
            // query has no ORDER BY.
            ArrayList<String> features = new ArrayList<>();
            while (resultFeature.next()) {
              features.add(resultFeature.getString("Class"));
            }
            // A client with no feature rows gets no Features key at all, rather than an empty
            // list.
            if (!features.isEmpty()) {
              ctx.configWriter().writeIfNotSet(prefix + "Features", features);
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
    // If the environment name is missing or blank, the Environment segment is omitted, and keys go
    // straight under the application.
    if (StringUtils.isNotBlank(envName)) {
      prefix = prefix + "Environment." + envName + ".";
    }
    return prefix;
  }

  private interface Table {

    String DB = "IWA_RestServiceClient";
    String PROPS = DB + "Property";
    /**
     * The property and feature table names are both derived from the client table name by
     * appending a suffix.
     */
    String FEATURES = DB + "Feature";
  }
}
