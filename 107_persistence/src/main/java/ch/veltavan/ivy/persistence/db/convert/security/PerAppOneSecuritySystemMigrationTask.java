/*
 * Gives every application its own security system in ivy.yaml. run loads the system configuration
 * and each applications/<name>/app.yaml below the config directory, then calls migrate, which
 * walks the applications. For each one it copies the shared security system its app.yaml
 * referenced under the application's name, or sets the "ivy Security System" provider when none
 * was referenced. It then points the app.yaml SecuritySystem key at the application name and moves
 * the language, mail notification and standard mail process settings from app.yaml into that new
 * ivy.yaml entry. Old shared security systems are removed only after all applications are handled,
 * and only when no application carries their name; the applications named demo-portal and System
 * are skipped.
 */
package ch.veltavan.ivy.persistence.db.convert.security;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.ConfigurationBuilder;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobLogger;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * SecuritySystems:
 *   {{appName}}: # create new security system for each application
 *     Language:
 *      Content: en # migrate from app.yaml property
 *     EMailNotification: # migrate from app.yaml property
 *       OnNewTasks: true
 *       DailySummaryOn: true    
 *       StandardProcess: name 
 * </pre>
 *
 */
public class PerAppOneSecuritySystemMigrationTask extends DatabaseMigration {

  /**
   * One application: its directory name and its parsed app.yaml, which migrate both reads and
   * modifies.
   */
  public static record MigrationAppConfig(String name, IConfiguration yaml) {}

  public static record Context(IConfiguration ivyYaml, List<MigrationAppConfig> apps, JobLogger log) {}

  public PerAppOneSecuritySystemMigrationTask() {
    super("Create unique security system per application");
  }
  
  @Override
  public int version() {
    return 110;
  }
  
  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception {
    var configWriter = ctx.configWriter();
    IConfiguration ivyYaml = configWriter.getSystemConfig();

    var appYamls = getAppYamls(configWriter.configDir());
    var context = new Context(ivyYaml, appYamls, ctx.log());
    migrate(context);
  }

  public static void migrate(Context ctx) {

    IConfiguration ivyYaml = ctx.ivyYaml;
    // Names of the shared systems that were copied away. They are removed only after the loop
    // because several applications may copy from the same one: apps a and b that both reference
    // "corp" first yield copies a and b, and only then is "corp" dropped.
    var oldSecSystems = new HashSet<String>();
    var appSecSystems = new HashSet<String>();

    // migrate config key under each app
    for (var app : ctx.apps) {

      if ("demo-portal".equals(app.name())) {
        ctx.log().info("Skip: Don't create a security system for demo-portal application");
        continue;
      }

      if ("System".equals(app.name())) {
        ctx.log().info("Skip: Don't create a security system for System application");
        continue;
      }

      String securitySystemName = app.yaml().get(SECURITY_SYSTEM).orElse("");
      // copy the old security system configuration to the new security system
      if (StringUtils.isNotBlank(securitySystemName)) {
        // An app that already references a system of its own name needs no copy; that system
        // simply stays.
        if (!securitySystemName.equals(app.name)) {
          oldSecSystems.add(securitySystemName);
          ctx.log().info("Copy configuration of security system '" + securitySystemName + "' to security system '" + app.name + "' in ivy.yaml");
          ivyYaml.copy(SECURITY_SYSTEMS.append(securitySystemName), SECURITY_SYSTEMS.append(app.name));
        }
      } else {
        ctx.log().info("Set provider of security system '" + app.name + "' to ivy Security System in ivy.yaml");
        ivyYaml.set(SECURITY_SYSTEMS.append(app.name).append("Provider"), "ivy Security System");
      }

      // create an own security system for each application
      ctx.log().info("Create security system '" + app.name + "' in ivy.yaml");
      // Runs for every application that is not skipped, so from here on app.yaml always refers to
      // the application's own name, even when the copy step above was skipped.
      app.yaml().set(SECURITY_SYSTEM, app.name);
      appSecSystems.add(app.name);

      var languageKey = SECURITY_SYSTEMS.append(app.name).append("Language");
      migrateLanguage(ctx.log, ivyYaml, app, languageKey, "Content");

      var mailKey = SECURITY_SYSTEMS.append(app.name).append("EMailNotification");
      migrateMailSettings(ctx.log, ivyYaml, app, mailKey, "OnNewTasks");
      migrateMailSettings(ctx.log, ivyYaml, app, mailKey, "DailySummaryOn");
      var key = ConfigKey.create("StandardProcess").append("MailNotification");
      String value = app.yaml().get(key).orElse("");
      if (StringUtils.isNotBlank(value)) {
        var k = mailKey.append("StandardProcess");
        ctx.log().info("Set " + k + " to '" + value + "' in ivy.yaml");
        ivyYaml.set(k, value);
        ctx.log().info("Remove " + key + " in app.yaml");
        app.yaml().remove(key);
      } else {
        ctx.log().info("Skip: " + key + " not found in app.yaml");
      }
    }

    for (var oldSecSystem : oldSecSystems) {
      // An old name that is also an application name now holds that application's own settings, so
      // it must be kept.
      if (!appSecSystems.contains(oldSecSystem)) {
        ivyYaml.remove(SECURITY_SYSTEMS.append(oldSecSystem));
      }
    }
  }

  private static void migrateLanguage(JobLogger log, IConfiguration ivyYaml, MigrationAppConfig app,
          ConfigKey languageKey, String key) {
    // Moves EMailNotification.Language from app.yaml to SecuritySystems.<app>.Language.<key>. The
    // old key is removed only after the value is set in ivy.yaml, and a blank value is left in
    // place.
    var oldKey = MAIL.append("Language");
    String value = app.yaml().get(oldKey).orElse("");
    if (StringUtils.isNotBlank(value)) {
      var k = languageKey.append(key);
      log.info("Set " + k + " to '" + value + "' in ivy.yaml");
      ivyYaml.set(k, value);
      log.info("Remove " + oldKey + " in app.yaml");
      app.yaml().remove(oldKey);
    } else {
      log.info("Skip: " + oldKey + " not found in app.yaml");
    }
  }

  private static void migrateMailSettings(JobLogger log, IConfiguration ivyYaml, MigrationAppConfig app, ConfigKey mailKey, String key) {
    // Moves EMailNotification.<key> from app.yaml to the same key below mailKey in ivy.yaml,
    // keeping the value as a string. A blank or absent value leaves both configurations unchanged.
    var newKey = MAIL.append(key);
    String value = app.yaml().get(newKey).orElse("");
    if (StringUtils.isNotBlank(value)) {
      var k = mailKey.append(key);
      log.info("Set " + k + " to '" + value + "' in ivy.yaml");
      ivyYaml.set(k, value);
      log.info("Remove " + newKey + " in app.yaml");
      app.yaml().remove(newKey);
    } else {
      log.info("Skip: " + newKey + " not found in app.yaml");
    }
  }

  /**
   * Each entry in applications is taken as an application named after its directory, and entries
   * without an app.yaml are ignored. A missing applications folder yields an empty list, so
   * migrate does nothing; an IOException is rethrown unchecked.
   */
  private static List<MigrationAppConfig> getAppYamls(Path config) {
    try {
      var appConfigsFolder = config.resolve("applications");
      if (!Files.exists(appConfigsFolder)) {
        return List.of();
      }
      var configs = new ArrayList<MigrationAppConfig>();
      try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(appConfigsFolder)) {
        for (Path appFolder : dirStream) {
          var appName = appFolder.getFileName().toString();
          var appYaml = appFolder.resolve("app.yaml");
          if (Files.exists(appYaml)) {
            configs.add(new MigrationAppConfig(appName, toConfig(appYaml)));
          }
        }
      }
      return configs;
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  private static IConfiguration toConfig(Path yaml) {
    return new ConfigurationBuilder().configSource(yaml).toConfiguration();
  }

  private static final ConfigKey SECURITY_SYSTEMS = ConfigKey.create("SecuritySystems");
  private static final ConfigKey MAIL = ConfigKey.create("EMailNotification");
  /**
   * Singular key used inside app.yaml to reference a security system, unlike the plural
   * SECURITY_SYSTEMS root of ivy.yaml.
   */
  private final static String SECURITY_SYSTEM = "SecuritySystem";
}
