/*
 * Reads every row of IWA_GlobalVariable from the migration database and writes each one as a
 * configuration value under Variables, scoped to the row's application and environment. run first
 * stores the context's application lookup, environment lookup and config writer in fields, because
 * toDbProperty needs them to turn ids into names. All rows are collected into a list first, and
 * only then is each one handed to writeIfNotSet while the statement is still open. Any
 * SQLException ends the task as a RuntimeException.
 */
package ch.veltavan.ivy.engine.migration.tasks.v092.v00077.globalvariables;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.engine.migration.ConfigWriter;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;
import ch.veltavan.ivy.engine.migration.tasks.v093.v00086.customappproperties.DbProperty;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class GlobalVariablesToYamlConverterJob implements MigrationTask
{
  private ConfigWriter configWriter;
  /**
   * Assigned at the start of run; toDbProperty reads these, so it must only be called after run
   * has set them.
   */
  private MigrationContext.Apps apps;
  private MigrationContext.Envs envs;

  @Override
  public String name()
  {
    return "Export global variables from system database to app.yaml";
  }

  @Override
  public String description()
  {
    return "Collecting all data from <code>IWA_GlobalVariable</code> and moving them to the <code>app.yaml</code> of the applicatino into the <code>Variables</code> section.";
  }

  @Override
  public int version()
  {
    return 77;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    apps = ctx.apps();
    envs = ctx.envs();
    configWriter = ctx.configWriter();

    String query = "SELECT * FROM IWA_GlobalVariable";
    ctx.log().info(query);
    try (Statement stmt = ctx.db().createStatement()) {
      try (ResultSet result = stmt.executeQuery(query)) {
        var properties = new ArrayList<DbProperty>();
        while (result.next()) {
          // Each row becomes a DbProperty holding the name, value and resolved application and
          // environment names.
          properties.add(toDbProperty(result));
        }
        ctx.log().info("Found "+properties.size()+" records in IWA_GlobalVariable");
        for (var property : properties) {
          var write = ConfigWriter.Write.create()
              .app(property.app())
              .env(property.env())
              .key(ConfigKey.create("Variables").append(property.name()))
              .value(property.value());
          configWriter.writeIfNotSet(write);
        }
      }
    } catch (SQLException ex) {
      // The checked exception is wrapped so that it can leave run, whose signature declares none.
      throw new RuntimeException(ex);
    }
  }

  private DbProperty toDbProperty(ResultSet result) throws SQLException
  {
    // JDBC getLong returns 0 for an SQL NULL, so a missing id reaches nameOf as 0.
    var app = apps.nameOf(result.getLong("ApplicationId"));
    var env = envs.nameOf(result.getLong("EnvironmentId"));
    return DbProperty.create()
        .name(result.getString("Name"))
        .value(result.getString("Value"))
        .app(app)
        .env(env)
        .toDbProperty();
  }

}
