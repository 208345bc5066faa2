/*
 * Gives each application its own security system in ivy.yaml and moves per-application mail and
 * language settings there. run loads the system configuration and each
 * applications/<name>/app.yaml, then migrate walks the applications in turn. For each one it
 * copies or creates the ivy.yaml security system named after the app, points the app's
 * SecuritySystem entry at that name, and moves notification keys from app.yaml to ivy.yaml. Shared
 * systems that were copied away are removed at the end, unless an application kept that name.
 */
package ch.veltavan.ivy.engine.migration.tasks.v100.v00110.appsecurity;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.ConfigurationBuilder;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationLog;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PerAppOneSecuritySystemMigrationTask implements MigrationTask {

  private static final String SECURITY_SYSTEM = "SecuritySystem";

  public record MigrationAppConfig(String name, IConfiguration yaml) {}
  /**
   * Bundles the system configuration, the loaded applications and the log, so migrate can be
   * called without a MigrationContext.
   */
  public record Context(IConfiguration ivyYaml, List<MigrationAppConfig> apps, MigrationLog log) {}

  private static final ConfigKey SECURITY_SYSTEMS = ConfigKey.create("SecuritySystems");
  private static final ConfigKey MAIL = ConfigKey.create("EMailNotification");

  @Override
  public String name() {
    return "Create unique security system per application";
  }

  @Override
  public String description() {
    return "A security system can have multiple applications. To preserve the current behavior a security system for each application will be created.";
  }

  @Override
  public int version() {
    return 110;
  }

  @Override
  public void run(MigrationContext ctx) {
    var ivyYaml = ctx.configWriter().systemConfig();
    var appYamls = getAppYamls(ctx.configWriter().configDir());
    var context = new Context(ivyYaml, appYamls, ctx.log());
    migrate(context);
  }

  public static void migrate(Context context) {
    var ivyYaml = context.ivyYaml;
    var oldSecSystems = new HashSet<String>();
    var appSecSystems = new HashSet<String>();
    for (var app : context.apps) {
      // Applications named exactly demo-portal or System (case-sensitive) are left unchanged and
      // are not added to the application security systems.
      if ("demo-portal".equals(app.name())) {
        context.log().info("Skip: Don't create a security system for demo-portal application");
        continue;
      }

      if ("System".equals(app.name())) {
        context.log().info("Skip: Don't create a security system for System application");
        continue;
      }

      var securitySystemName = app.yaml().get(SECURITY_SYSTEM).orElse("");
      if (StringUtils.isNotBlank(securitySystemName)) {
        // For example, an app crm whose SecuritySystem is default gets a copy of
        // SecuritySystems.default under SecuritySystems.crm, and default is remembered for later
        // removal; if the value already equals the app name, nothing is copied.
        if (!securitySystemName.equals(app.name())) {
          oldSecSystems.add(securitySystemName);
          context.log().info("Copy configuration of security system '" + securitySystemName + "' " +
                             "to security system '"+ app.name() + "' in ivy.yaml");
          ivyYaml.copy(SECURITY_SYSTEMS.append(securitySystemName), SECURITY_SYSTEMS.append(app.name()));
        }
      } else {
        context.log().info("Set provider of security system '"+ app.name() + "' to ivy Security System in ivy.yaml");
        // A blank or missing SecuritySystem creates a new system that has only the built-in
        // provider set.
        ivyYaml.set(SECURITY_SYSTEMS.append(app.name()).append("Provider"), "ivy Security System");
      }

      context.log().info("Create security system '"+ app.name() + "' in ivy.yaml");
      // Runs in all three branches, so afterwards each processed app names its own system.
      app.yaml().set(SECURITY_SYSTEM, app.name());
      appSecSystems.add(app.name());

      var languageKey = SECURITY_SYSTEMS.append(app.name()).append("Language");
      // Moves EMailNotification.Language from app.yaml to SecuritySystems.<app>.Language.Content
      // in ivy.yaml.
      migrateLanguage(context.log, ivyYaml, app, languageKey, "Content");

      var mailKey = SECURITY_SYSTEMS.append(app.name()).append("EMailNotification");
      migrateMailSettings(context.log, ivyYaml, app, mailKey, "OnNewTasks");
      migrateMailSettings(context.log, ivyYaml, app, mailKey, "DailySummaryOn");

      // StandardProcess.MailNotification is moved to
      // SecuritySystems.<app>.EMailNotification.StandardProcess, so the target name differs from
      // its source.
      var key = ConfigKey.create("StandardProcess").append("MailNotification");
      var value = app.yaml().get(key).orElse("");
      if (StringUtils.isNotBlank(value)) {
        var k = mailKey.append("StandardProcess");
        context.log().info("Set " + k + " to '" + value + "' in ivy.yaml");
        ivyYaml.set(k, value);
        context.log().info("Remove " + key + " in app.yaml");
        app.yaml().remove(key);
      } else {
        context.log().info("Skip: " + key + " not found in app.yaml");
      }
    }

    // Runs after all apps so that a system shared by several apps is first copied to each of them.
    // Example: apps a and b both on default get copies, then default is removed; had an app named
    // default existed, default would stay.
    for (var oldSecSystem : oldSecSystems) {
      if (!appSecSystems.contains(oldSecSystem)) {
        ivyYaml.remove(SECURITY_SYSTEMS.append(oldSecSystem));
      }
    }
  }

  /**
   * When EMailNotification.Language is non-blank, writes it under languageKey.<key> in ivy.yaml
   * and deletes it from app.yaml; a blank value is left in place and only logged.
   */
  private static void migrateLanguage(
          MigrationLog log,
          IConfiguration ivyYaml,
          MigrationAppConfig app,
          ConfigKey languageKey,
          String key) {
    var oldKey = MAIL.append("Language");
    var value = app.yaml().get(oldKey).orElse("");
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

  /**
   * Does the same move for EMailNotification.<key>, writing it to mailKey.<key>; for example,
   * OnNewTasks for app crm goes to SecuritySystems.crm.EMailNotification.OnNewTasks.
   */
  private static void migrateMailSettings(
          MigrationLog log,
          IConfiguration ivyYaml,
          MigrationAppConfig app,
          ConfigKey mailKey,
          String key) {
    var newKey = MAIL.append(key);
    var value = app.yaml().get(newKey).orElse("");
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
   * Returns an empty list when the applications folder is missing. Each direct entry holding an
   * app.yaml becomes one app named after that entry, and other entries are skipped; I/O failures
   * are rethrown unchecked.
   */
  private static List<MigrationAppConfig> getAppYamls(Path config) {
    try {
      var appConfigsFolder = config.resolve("applications");
      if (!Files.exists(appConfigsFolder)) {
        return List.of();
      }
      var configs = new ArrayList<MigrationAppConfig>();
      try(var dirStream = Files.newDirectoryStream(appConfigsFolder)) {
        for(Path appFolder : dirStream) {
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
}
