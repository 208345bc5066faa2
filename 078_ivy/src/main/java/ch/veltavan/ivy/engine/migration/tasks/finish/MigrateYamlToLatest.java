/*
 * Finish-stage migration task that brings ivy.yaml and every application's app.yaml up to the
 * latest configuration format. While it runs, a MigrationLogAppender is attached to the logger
 * used by the historic app yaml conversion, so messages logged during conversion reach the
 * migration log. The finally block detaches the appender again, even when a migration throws. Each
 * file goes through migrate, which skips files that are missing or already current.
 */
package ch.veltavan.ivy.engine.migration.tasks.finish;

import ch.veltavan.ivy.configuration.yaml.impl.YamlConfigIO;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;
import ch.veltavan.log.Logger;

import java.nio.file.Files;
import java.nio.file.Path;

public class MigrateYamlToLatest implements MigrationTask {

  private final static Logger APP_YAML_CONVERSION_LOGGER = Logger.getLogger("ch.veltavan.ivy.configuration.yaml.historic.impl.app");

  @Override
  public String name() {
    return "Migrate yaml configuration file to latest version";
  }

  @Override
  public String description() {
    return "Yaml configuration files (<code>ivy.yaml</code>, <code>app.yaml</code>) will be migrated to latest version.";
  }

  @Override
  public void run(MigrationContext ctx) {
    var appender = new MigrationLogAppender(ctx);
    // The logger is a shared static one, so the appender must be removed in finally to stop later
    // conversions from writing into this context's log.
    APP_YAML_CONVERSION_LOGGER.addAppender(appender);
    try {
      Path ivyYaml = ctx.configWriter().ivyYaml();
      migrate(ctx, ivyYaml);
      for (var app : ctx.apps().all()) {
        var appYaml = ctx.configWriter().appYaml(app.name());
        migrate(ctx, appYaml);
      }
    } finally {
      APP_YAML_CONVERSION_LOGGER.removeAppender(appender);
    }
  }

  /**
   * Checks run in order: existence first, then isUpToDate, and only then migrateToLatest.
   */
  private void migrate(MigrationContext ctx, Path file) {
    if (!Files.exists(file)) {
      ctx.log().skip(file + " does not exist. Nothing to migrate.");
      return;
    }
    var io = new YamlConfigIO(file);
    if (io.isUpToDate()) {
      ctx.log().skip(file + " is up to date. Nothing to migrate.");
      return;
    }
    ctx.log().info("Migrate " + file + " to latest version.");
    io.migrateToLatest();
  }

  @Override
  public Stage stage() {
    return Stage.FINISH;
  }

  @Override
  public int version() {
    return 1;
  }

}
