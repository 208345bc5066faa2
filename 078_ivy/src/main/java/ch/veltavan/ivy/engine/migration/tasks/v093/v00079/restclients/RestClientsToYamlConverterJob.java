/*
 * Migrates REST client definitions from the system database into per-application, per-environment
 * configuration entries. run reads each client row and builds a RestClientsWriter bound to that
 * row's application and environment. It then queries the property and feature tables by the
 * client's id and writes everything under the same RestClients.<name> prefix. Password properties
 * are switched from the database encryption format to the YAML form before they are written. Every
 * write goes through writeIfNotSet, so an entry that already exists in the target configuration is
 * kept.
 */
package ch.veltavan.ivy.engine.migration.tasks.v093.v00079.restclients;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.engine.migration.ConfigWriter;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;
import ch.veltavan.ivy.engine.migration.tasks.v093.v00081.webserviceclients.EncryptionUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class RestClientsToYamlConverterJob implements MigrationTask
{
  /**
   * Assigned at the start of run and read by the RestClientsWriter constructor to turn ids into
   * names, so run must set them before any writer is created.
   */
  private MigrationContext.Apps apps;
  private MigrationContext.Envs envs;
  
  @Override
  public String name()
  {
    return "Export rest clients from system database to app.yaml";
  }

  @Override
  public String description()
  {
    return """
            Collecting all data from <code>IWA_RestServiceClient</code>, <code>IWA_RestServiceClientProperty</code>,
            <code>IWA_RestServiceClientFeature</code> and moving them to the <code>app.yaml</code>
            of the application into the <code>RestClients</code> section.
            """;
  }

  @Override
  public int version()
  {
    return 79;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    apps = ctx.apps();
    envs = ctx.envs();

    String query = "SELECT * FROM IWA_RestServiceClient";
    ctx.log().info(query);

    ConfigWriter configWriter = ctx.configWriter();
    // Each outer row is one client; the property and feature queries open their own statements
    // while this result set stays open.
    try (var stmt = ctx.db().createStatement(); var result = stmt.executeQuery(query))
    {
      while (result.next())
      {
        var restClientName = result.getString("Name");
        // The constructor reads ApplicationId and EnvironmentId from the current row, so the
        // writer must be created while the cursor is on that row.
        var writer = new RestClientsWriter(result, configWriter, restClientName);
        writer.set("Url", result.getString("URI"));
        
        query = "SELECT * FROM IWA_RestServiceClientProperty WHERE RestClientId = "
                 +result.getInt("RestClientId");
        ctx.log().info(query);
        try (var stmtProp = ctx.db().createStatement(); var resultProp = stmtProp.executeQuery(query))
        {
          while(resultProp.next())
          {
            var value = resultProp.getString("Value");
            // Only values flagged as passwords are converted; switchToYamlEncryption returns
            // values not in the database's encoded format unchanged.
            if (resultProp.getBoolean("IsPassword")) {
              value = EncryptionUtil.switchToYamlEncryption(ctx, value);
            }

            // A property named timeout on client Foo ends up under
            // RestClients.Foo.Properties.timeout.
            var key = ConfigKey.create("Properties").append(resultProp.getString("Name"));
            writer.set(key, value);
          }
        }
        catch (SQLException ex)
        {
          throw new RuntimeException(ex);
        }
                
        query = "SELECT * FROM IWA_RestServiceClientFeature WHERE RestClientId = "
                +result.getInt("RestClientId");
        ctx.log().info(query);
        try (var stmtProp = ctx.db().createStatement(); var resultFeature = stmtProp.executeQuery(query))
        {
          var features = new ArrayList<String>();
          while (resultFeature.next())
          {
            features.add(resultFeature.getString("Class"));
          }
          // A client without feature rows gets no Features key rather than an empty list.
          if (!features.isEmpty())
          {
            writer.set("Features", features);
          }
        }
        catch (SQLException ex)
        {
          throw new RuntimeException(ex);
        }
      }
    }
    catch (SQLException ex)
    {
      // run declares no checked exceptions, so any SQL failure is rethrown unchecked and aborts
      // the task.
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Non-static so that its constructor can reach the job's apps and envs lookups.
   */
  private final class RestClientsWriter
  {
    private final String app;
    private final String env;
    private final ConfigWriter writer;
    private final ConfigKey prefix;
    
    private RestClientsWriter(ResultSet resultSet, ConfigWriter writer, String restClientName) throws SQLException
    {
      this.app = apps.nameOf(resultSet.getLong("ApplicationId"));
      this.env = envs.nameOf(resultSet.getLong("EnvironmentId"));
      this.writer = writer;
      this.prefix = ConfigKey.create("RestClients").append(restClientName);
    }
  
    private void set(String key, Object value)
    {
      set(ConfigKey.create(key), value);
    }
    
    /**
     * Keys are relative to the RestClients.<name> prefix, so Url becomes RestClients.<name>.Url
     * for this writer's app and env.
     */
    private void set(ConfigKey key, Object value)
    {
      var write = ConfigWriter.Write.create()
              .app(app)
              .env(env)
              .key(prefix.append(key))
              .value(value);
      writer.writeIfNotSet(write);
    }
  }
}
