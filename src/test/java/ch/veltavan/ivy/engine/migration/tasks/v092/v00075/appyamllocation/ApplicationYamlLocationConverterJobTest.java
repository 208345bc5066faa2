/*
 * Writes an ivy.yaml with an app directory and an app-demo.yaml into the new engine's
 * configuration folder, then runs the location converter job. The job must write
 * applications/demo/app.yaml below the configuration folder, with GlobalVariables renamed to
 * Variables even when its value sits on the same line. The expected text has no trailing newline.
 */
package ch.veltavan.ivy.engine.migration.tasks.v092.v00075.appyamllocation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationEngines;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationYamlLocationConverterJobTest
{
  @Test
  void globalVariablesKeyWithValueOnItsLineIsRenamed(@TempDir Path dir) throws Exception
  {
    var config = dir.resolve("new/configuration");
    Files.createDirectories(config);
    Files.writeString(config.resolve("ivy.yaml"), "Data:\n  AppDirectory: " + dir.resolve("new/applications") + "\n");
    Files.writeString(config.resolve("app-demo.yaml"), "GlobalVariables: {}\n");

    new ApplicationYamlLocationConverterJob().run(MigrationContext.of(MigrationEngines.of(dir.resolve("old"), dir.resolve("new")), event -> {}, null));

    assertEquals("Variables: {}", Files.readString(config.resolve("applications/demo/app.yaml")));
  }
}
