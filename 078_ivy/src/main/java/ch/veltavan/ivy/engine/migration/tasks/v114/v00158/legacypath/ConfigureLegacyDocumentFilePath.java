/*
 * Turns on the legacy document directory layout for every security system. It adds Name set to
 * local and Config.UseLegacyPath set to true under SecuritySystems.<name>.DocumentStorage. Each
 * system is handled on its own, and each of the two keys is written only if it is not already set.
 */
package ch.veltavan.ivy.engine.migration.tasks.v114.v00158.legacypath;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.engine.migration.ConfigWriter;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

public class ConfigureLegacyDocumentFilePath implements MigrationTask {

  @Override
  public String name() {
    return "Configure UseLegacyPath in every security context in ivy.yaml";
  }

  @Override
  public String description() {
    return """
        The directory structure of uploaded documents looks different now.
        To keep back-ward compatibilty the legacy mode will be activated.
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
      for (var system : ctx.systems()) {
        convert(system);
      }
    }
/**
 * <pre>
 * SecuritySystems:
 *   demo:
 *     DocumentStorage:
 *       Name: local
 *       Config:
 *         UseLegacyPath: FALSE/TRUE
 * </pre>
 */
    private void convert(MigrationContext.System system) {
      var rootKey = ConfigKey.create("SecuritySystems").append(system.name()).append("DocumentStorage");
      var nameKey = rootKey.append("Name");
      var legacyKey = rootKey.append("Config").append("UseLegacyPath");

      var write = ConfigWriter.Write.create()
              .key(nameKey)
              .value("local");
      configWriter.writeIfNotSet(write);

      // The two writes are independent: a system that already names another storage still gets
      // UseLegacyPath true if that key is absent, and an existing UseLegacyPath value, true or
      // false, is kept.
      write = ConfigWriter.Write.create()
              .key(legacyKey)
              .value(true);
      configWriter.writeIfNotSet(write);
    }

  }
}
