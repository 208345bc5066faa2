/*
 * Moves external database definitions from the system database into application configuration. For
 * each IWA_ExternalDatabase row it writes the connection settings under Databases and the row's
 * UserFriendlyName, in that row's application and environment. It then queries the
 * IWA_ExternalDatabaseProperty rows of that database and writes each one under the same prefix in
 * Properties. A DatabasesWriter is built per row and binds the application, the environment and
 * the key prefix, so every write for one database lands in the same place. The password is passed
 * through EncryptionUtil.switchToYamlEncryption before it is written.
 */
package ch.veltavan.ivy.engine.migration.tasks.v092.v00078.externaldatabase;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.engine.migration.ConfigWriter;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;
import ch.veltavan.ivy.engine.migration.tasks.v093.v00081.webserviceclients.EncryptionUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ExternalDatabaseConverterJob implements MigrationTask
{
  /**
   * Assigned at the start of run and read by the DatabasesWriter constructor, so a writer may only
   * be created after run has set them.
   */
  private MigrationContext.Apps apps;
  private MigrationContext.Envs envs;

  @Override
  public String name()
  {
    return "Export external databases from system database to app.yaml";
  }

  @Override
  public String description()
  {
    return """
Collecting all data from <code>IWA_ExternalDatabase</code>, <code>IWA_ExternalDatabaseProperty</code> and moving them to
the <code>app.yaml</code> of the application into the <code>Databases</code> section.
""";
  }

  @Override
  public int version()
  {
    return 78;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    apps = ctx.apps();
    envs = ctx.envs();
    ConfigWriter configWriter = ctx.configWriter();

    String query = "SELECT * FROM IWA_ExternalDatabase";
    ctx.log().info(query);
    try (Statement stmt = ctx.db().createStatement()) {
      try (ResultSet result = stmt.executeQuery(query)) {
        while (result.next()) {
          String name = result.getString("UserFriendlyName");
          // The writer reads ApplicationId and EnvironmentId from the current row, so it must be
          // created before the cursor moves on.
          DatabasesWriter writer = new DatabasesWriter(result, configWriter, name);
          writer.set("Url", result.getString("ConnectionUrl"));
          writer.set("Driver", result.getString("DriverName"));
          writer.set("UserName", result.getString("UserName"));
          // The stored password is converted with the migration context into the form used for the
          // YAML configuration.
          writer.set("Password", EncryptionUtil.switchToYamlEncryption(ctx, result.getString("UserPassword")));
          writer.set("MaxConnections", result.getString("MaxNumberOfConnections"));

          // The id comes from the current outer row, and the query variable is reused for each
          // database.
          query = "SELECT * FROM IWA_ExternalDatabaseProperty WHERE ExternalDatabaseId = "+result.getInt("ExternalDatabaseId");
          ctx.log().info(query);
          // A second Statement is needed because re-executing a JDBC Statement closes the
          // ResultSet it already returned, which would end the outer loop.
          try (Statement stmtProp = ctx.db().createStatement()) {
            try (ResultSet resultProp = stmtProp.executeQuery(query)) {
              while (resultProp.next()) {
                var key = ConfigKey.create("Properties")
                    .append(resultProp.getString("PropertyName"));
                // A property named ssl on database main is written under Databases, main,
                // Properties, ssl.
                writer.set(key, resultProp.getString("PropertyValue"));
              }
            }
          } catch (SQLException ex) {
            throw new RuntimeException(ex);
          }
        }
      }
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Non-static inner class, so it reaches the outer task's apps and envs fields.
   */
  private final class DatabasesWriter {
    private final ConfigWriter writer;
    private final ConfigKey prefix;
    private final String app;
    private final String env;
    private DatabasesWriter(ResultSet resultSet, ConfigWriter writer, String dbName) throws SQLException {
      this.app = apps.nameOf(resultSet.getLong("ApplicationId"));
      this.env = envs.nameOf(resultSet.getLong("EnvironmentId"));
      this.writer = writer;
      // Every key written by this writer is appended to this prefix.
      this.prefix = ConfigKey.create("Databases").append(dbName);
    }

    /**
     * Wraps a plain name as a one-segment key and delegates to the ConfigKey overload.
     */
    private void set(String key, Object value) {
      set(ConfigKey.create(key), value);
    }

    /**
     * Prefixing the relative key here means callers pass only the part below the database name,
     * such as Url or Properties then a name.
     */
    private void set(ConfigKey key, Object value) {
      var write = ConfigWriter.Write.create()
          .app(app)
          .env(env)
          .key(prefix.append(key))
          .value(value);
      writer.writeIfNotSet(write);
    }
  }
}
