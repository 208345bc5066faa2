/*
 * Moves business calendar settings from the system database into app configuration and replaces
 * environment ids on cases with environment names. run first loads the environments, linking each
 * one to a non-system application, and then writes each application's calendar. For each
 * environment it then updates its cases, writes its environment-scoped calendar and creates its
 * configuration folder. Converter holds the migration context that these steps share; selectApps
 * runs twice, once to link environments and once to write the app calendars. Database errors and
 * folder creation failures are rethrown unchecked.
 */
package ch.veltavan.ivy.engine.migration.tasks.v093.v00083.environments;

import ch.veltavan.ivy.engine.migration.ConfigWriter;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class EnvironmentsConverterJob implements MigrationTask {

  @Override
  public String name() {
    return "Convert business calendar to ivy.yaml and environments from system database ids to names";
  }

  @Override
  public String description() {
    return """
            Converts <code>IWA_Case.EnvironmentId</code> in system database to environment names.<br/>
            Converts the configuration of BusinessCalendar defined in <code>IWA_Application.BusinessCalendarId</code> to <code>app.yaml</code> as <code>BusinessCalendar</code>.<br/>
            Converts the configuration of BusinessCalendar defined in <code>IWA_Environment.BusinessCalendar</code> to environment specific <code>app.yaml</code> as <code>BusinessCalendar</code>.<br/>
            Additionally creates a folder for each environment for each application in <code>configuration</code> directory.
           """;
  }

  @Override
  public int version() {
    return 83;
  }

  @Override
  public void run(MigrationContext ctx) {
    var converter = new Converter(ctx);
    var envs = converter.selectEnvs();
    converter.businessCalendarApps();
    for (var env : envs) {
      converter.updateCase(env);
      converter.businessCalendar(env);
      converter.createFolder(env);
    }
  }

  private static class App {
    private final long id;
    private final String name;
    private final String businessCalendar;

    private App(long id, String name, String businessCalendar) {
      this.id = id;
      this.name = name;
      this.businessCalendar = businessCalendar;
    }
  }

  /**
   * Holds one IWA_Environment row plus the application it belongs to, whose name scopes the
   * environment's writes and its folder.
   */
  private static class Env {
    private final App app;
    private final long id;
    private final String name;
    private final String businessCalendar;

    private Env(App app, long id, String name, String businessCalendar) {
      this.app = app;
      this.id = id;
      this.name = name;
      this.businessCalendar = businessCalendar;
    }
  }

  private class Converter {
    private final MigrationContext ctx;

    private Converter(MigrationContext ctx) {
      this.ctx = ctx;
    }

    /**
     * Writes the environment's own calendar scoped to both app and environment, separate from the
     * app-wide value written by businessCalendarApps; the column value is passed on as read.
     */
    public void businessCalendar(Env env) {
      var write = ConfigWriter.Write.create()
              .app(env.app.name)
              .env(env.name)
              .key("BusinessCalendar")
              .value(env.businessCalendar);
      ctx.configWriter().writeIfNotSet(write);
    }

    public void businessCalendarApps() {
      for (var app : selectApps()) {
        var write = ConfigWriter.Write.create().app(app.name).key("BusinessCalendar").value(app.businessCalendar);
        ctx.configWriter().writeIfNotSet(write);
      }
    }

    /**
     * Reads every IWA_Application row except one named system in any letter case, keeping its id,
     * name and calendar.
     */
    private Set<App> selectApps() {
      var apps = new HashSet<App>();

      String query = "SELECT * FROM IWA_Application";
      ctx.log().info(query);

      try (Statement stmt = ctx.db().createStatement();
              ResultSet result = stmt.executeQuery(query)) {
        while (result.next()) {
          var name = result.getString("Name");
          if ("system".equalsIgnoreCase(name)) {
            continue;
          }

          var id = result.getLong("ApplicationId");
          var businessCalendar = result.getString("BusinessCalendar");
          var app = new App(id, name, businessCalendar);
          apps.add(app);
        }
      } catch (SQLException ex) {
        throw new RuntimeException(ex);
      }

      ctx.log().info("Found " + apps.size() + " applications in IWA_Application (system app filtered)");
      return apps;
    }

    private Set<Env> selectEnvs() {
      var apps = selectApps();

      String query = "SELECT * FROM IWA_Environment";
      ctx.log().info(query);

      var envs = new HashSet<Env>();
      try (Statement stmt = ctx.db().createStatement();
              ResultSet result = stmt.executeQuery(query)) {
        while (result.next()) {
          var appId = result.getLong("ApplicationId");
          var id = result.getLong("EnvironmentId");
          var name = result.getString("Name");
          var businessCalendar = result.getString("BusinessCalendar");

          // Links the row to its application by id; environments of the system app, or whose id
          // matches no application row, find none and are dropped, so they get no calendar, no
          // case update and no folder.
          App app = apps.stream().filter(a -> a.id == appId).findAny().orElse(null);
          if (app != null) {
            var env = new Env(app, id, name, businessCalendar);
            envs.add(env);
          }
        }
      } catch (SQLException ex) {
        throw new RuntimeException(ex);
      }

      ctx.log().info("Found " + envs.size() + " environments in IWA_Environment (system app filtered)");
      return envs;
    }

    /**
     * Sets the name column on every case that points to this environment id, then logs how many
     * rows changed.
     */
    private void updateCase(Env env) {
      try (var stmt = ctx.db().prepareStatement("UPDATE IWA_Case SET Environment = ? WHERE EnvironmentId = ?")) {
        stmt.setString(1, env.name);
        stmt.setLong(2, env.id);
        ctx.log().info(stmt.toString());

        int updates = stmt.executeUpdate();
        ctx.log().info("Updated " + updates + " cases in IWA_Case");
      } catch (SQLException ex) {
        throw new RuntimeException(ex);
      }
    }

    /**
     * Creates applications/<app>/_<env> under the config directory if it is absent; for example,
     * app hr with environment test gives applications/hr/_test, and createDirectories also builds
     * any missing parents.
     */
    private void createFolder(Env env) {
      var configFolder = ctx.configWriter().configDir();
      var subPath = Path.of("applications", env.app.name, "_" + env.name);
      var path = configFolder.resolve(subPath);
      if (!Files.exists(path)) {
        try {
          Files.createDirectories(path);
        } catch (IOException ex) {
          throw new RuntimeException(ex);
        }
        ctx.log().info("Create directory " + path.toAbsolutePath());
      }
    }
  }
}
