/*
 * Keeps the old per-application files directory on migrated engines by writing Data.FilesDirectory
 * into each app's config when neither the system config nor that app's config sets it. A non-blank
 * global value stops the whole task. Otherwise each app is checked on its own and skipped if it
 * already has a non-blank value.
 */
package ch.veltavan.ivy.engine.migration.tasks.v114.v00158.filepath;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.engine.migration.ConfigWriter;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.nio.file.Path;

public class ConfigureLegacyFilePath implements MigrationTask {

  /**
   * Data.FilesDirectory, looked up in both the system config and each app config.
   */
  private static final ConfigKey KEY = ConfigKey.create("Data").append("FilesDirectory");

  @Override
  public String name() {
    return "Configure Data.FilesDirectory in app.yaml if not set";
  }

  @Override
  public String description() {
    return """
        Files are now stored by default in the <code>/data</code> directory of the Axon Ivy Engine.
        To keep existing Axon Ivy Engines work, the <code>Data.FilesDirectory</code of each application
        will be set to the old place in the applications directory if <code>Data.FilesDirectory</code> is not specified.
        """;
  }

  @Override
  public void run(MigrationContext ctx) {
    new Converter(ctx).run();
  }

  @Override
  public int version() {
    return 158;
  }

  private static final class Converter {

    private final MigrationContext ctx;
    private final ConfigWriter configWriter;

    private Converter(MigrationContext ctx) {
      this.ctx = ctx;
      this.configWriter = ctx.configWriter();
    }

    private void run() {
      // A blank value counts as unset, the same as a missing key.
      var globalPath = configWriter.systemConfig().get(KEY).orElse(null);
      if (globalPath != null && !globalPath.isBlank()) {
        ctx.log().skip(KEY.unquoted() + " is set to " + globalPath + " in ivy.yaml. Nothing to convert.");
        return;
      }

      for (var app : ctx.apps().all()) {
        convert(app);
      }
    }

    private void convert(MigrationContext.App app) {
      var appConfig = configWriter.getAppConfig(app.name());
      var appPath = appConfig.get(KEY).orElse(null);
      if (appPath != null && !appPath.isBlank()) {
        ctx.log().skip(KEY.unquoted() + " is set to " + appPath + " in app.yaml of app " + app + ". Nothing to convert.");
        return;
      }

      // Example: with Data.AppDirectory = applications and app demo, the written value is
      // applications/demo/files, made absolute against the engine's current working directory.
      var appRootDir = configWriter.systemConfig().getOrDefault("Data.AppDirectory");
      var legacyPath = Path.of(appRootDir).resolve(app.name()).resolve("files").toAbsolutePath().toString();
      var write = ConfigWriter.Write.create()
              .app(app.name())
              .key(KEY)
              .value(legacyPath);
      configWriter.writeIfNotSet(write);
    }
  }
}
