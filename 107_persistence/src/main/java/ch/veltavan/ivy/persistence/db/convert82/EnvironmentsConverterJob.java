/*
 * Migration step version 83 reads the non-system applications and their environments from the
 * database. For each environment it writes the environment name into matching IWA_Case rows in
 * place of the environment id, writes a business calendar setting and creates a configuration
 * folder. run drives an inner Converter that holds the migration context, which supplies
 * statements, logging and the config writer. App and Env are plain row holders. Application-level
 * calendar settings are written before the per-environment loop starts.
 */
package ch.veltavan.ivy.persistence.db.convert82;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Converts environment references on the database from system id to environment name.
 * This job also writes the business calendar configuration and creates the environment folders.
 */
public class EnvironmentsConverterJob extends DatabaseMigration {
  
  public EnvironmentsConverterJob() {
    super("Convert environments from system database id to names");
  }

  @Override
  public int version() {
    return 83;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception {
    var converter = new Converter(ctx);
    // selectEnvs calls selectApps itself, and businessCalendarApps calls it again, so
    // IWA_Application is queried twice during one run.
    var environments = converter.selectEnvs();
    converter.businessCalendarApps();      
    for (var env : environments) {
      converter.updateCase(env);
      converter.businessCalendar(env);
      converter.createFolder(env);
    }
  }

  private class Converter {
  
    private final DatabaseMigrationContext ctx;
    
    private Converter(DatabaseMigrationContext ctx) {
      this.ctx = ctx;
    }
    
    public void businessCalendar(Env env) {
      // For application "hr" and environment "prod", the key is
      // "Applications.hr.Environment.prod.BusinessCalendar", written through writeIfNotSet.
      ctx.configWriter().writeIfNotSet("Applications" + '.' + env.app.name + '.' + "Environment" + '.' + env.name + ".BusinessCalendar", env.businessCalendar);
    }

    
    public void businessCalendarApps() throws SQLException {
      for (var app : selectApps()) {
        ctx.configWriter().writeIfNotSet("Applications." + app.name + ".BusinessCalendar", app.businessCalendar);
      }
    }
    
    private Set<App> selectApps() throws SQLException {
      var apps = new HashSet<App>();
      String query = "SELECT * FROM IWA_Application";
      ctx.log().info(query);
      try (var stmt = ctx.createStatement();
      ResultSet result = stmt.executeQuery(query);) {      
         while (result.next()) {
           var name = result.getString("Name");
           // The system application is skipped regardless of case. Its environments are therefore
           // dropped later in selectEnvs, because no collected App matches their ApplicationId.
           if ("system".equalsIgnoreCase(name)) {
             continue; 
           }
           var id = result.getLong("ApplicationId");
           var businessCalendar = result.getString("BusinessCalendar");
           var app = new App(id, name, businessCalendar);
           apps.add(app);
         }
      }
      ctx.log().info("Found "+apps.size()+" applications in IWA_Application (system app filtered)");
      return apps;
    }
    
    private Set<Env> selectEnvs() throws SQLException {
      var apps = selectApps();
      String query = "SELECT * FROM IWA_Environment";
      ctx.log().info(query);
      var envs = new HashSet<Env>();
      try (var stmt = ctx.createStatement();
           ResultSet result = stmt.executeQuery(query);) {      
              
         while (result.next()) {
           var appId = result.getLong("ApplicationId");
           var id = result.getLong("EnvironmentId");
           var name = result.getString("Name");
           var businessCalendar = result.getString("BusinessCalendar");
           
           // Each environment row does a linear scan over the collected apps by id. Rows whose
           // ApplicationId matches no collected app yield null and are not added.
           App environmentsApp = apps.stream()
                   .filter(app -> app.id == appId)
                   .findAny()
                   .orElse(null);
           
           if (environmentsApp != null) {
             var env = new Env(environmentsApp, id, name, businessCalendar);
             envs.add(env);
           }
         }
      }
      ctx.log().info("Found "+envs.size()+" environments in IWA_Environment (system app filtered)");
      return envs;
    }
    
    private void updateCase(Env env) throws SQLException {
      // Every IWA_Case row carrying this environment's id gets the environment name in its
      // Environment column. The returned count is logged, and zero matching rows is not an error.
      try (var stmt = ctx.prepareStatement("UPDATE IWA_Case SET Environment = ? WHERE EnvironmentId = ?")) {
         stmt.setString(1, env.name);
         stmt.setLong(2, env.id);
         ctx.log().info(stmt.toString());
         var updates = stmt.executeUpdate();
         ctx.log().info("Updated "+updates+" cases in IWA_Case");
      }
    }

    private void createFolder(Env env) throws IOException {
      var configFolder = ctx.configWriter().configDir();
      // For app "hr" and env "prod", this resolves to applications/hr/_prod under the config
      // directory; the environment folder carries a leading underscore.
      var subPath = Path.of("applications", env.app.name, "_" + env.name);
      var path = configFolder.resolve(subPath);
      
      // The existence check means an already present folder is left alone and not logged.
      // createDirectories also creates any missing parent folders.
      if (!Files.exists(path)) {
        Files.createDirectories(path);
        ctx.log().info("Create directory " + path.toAbsolutePath());
      }
    }
  }
  
  /**
   * Holds one IWA_Application row: its id for matching environments, its name for config keys and
   * paths, and its calendar value.
   */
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
   * Env keeps a reference to its owning App, so config keys and folder paths can use the
   * application name.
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
}
