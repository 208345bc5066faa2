/*
 * Exercises the migration config writer on a temporary configuration directory. The first test
 * writes one key for an application with and without an environment, and checks that each value
 * lands only in its own app.yaml. The second test points the app directory in ivy.yaml at a
 * separate folder and checks that each app's configuration is read from its own config/app.yaml
 * there.
 */
package ch.veltavan.ivy.engine.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigWriterTest
{
  @Test
  void valueOfAnEnvironmentGoesToTheAppYamlOfThatEnvironment(@TempDir Path configDir) throws Exception
  {
    var writer = new ConfigWriter(new MigrationLog(event -> {}), configDir);
    // With env dev the target is applications/hr/_dev/app.yaml; without env it is
    // applications/hr/app.yaml, as the reads below show.
    writer.writeIfNotSet(ConfigWriter.Write.create().app("hr").env("dev").key("BusinessCalendar").value("devCalendar"));
    // Must not count the dev value as already set, since the two targets are different files.
    writer.writeIfNotSet(ConfigWriter.Write.create().app("hr").key("BusinessCalendar").value("appCalendar"));

    String devYaml = Files.readString(configDir.resolve("applications/hr/_dev/app.yaml"));
    String appYaml = Files.readString(configDir.resolve("applications/hr/app.yaml"));
    assertTrue(devYaml.contains("devCalendar"), devYaml);
    assertFalse(devYaml.contains("appCalendar"), devYaml);
    assertTrue(appYaml.contains("appCalendar"), appYaml);
  }

  @Test
  void appConfigReadsTheAppYamlInTheFolderOfThatApp(@TempDir Path configDir) throws Exception
  {
    var appDir = configDir.resolve("apps");
    // configDir is absolute, so the writer finds the apps folder through this absolute path.
    Files.writeString(configDir.resolve("ivy.yaml"), "Data:\n  AppDirectory: " + appDir + "\n");
    Files.createDirectories(appDir.resolve("hr/config"));
    Files.writeString(appDir.resolve("hr/config/app.yaml"), "BusinessCalendar: hrCalendar\n");
    Files.createDirectories(appDir.resolve("sales/config"));
    Files.writeString(appDir.resolve("sales/config/app.yaml"), "BusinessCalendar: salesCalendar\n");

    var writer = new ConfigWriter(new MigrationLog(event -> {}), configDir);
    assertEquals("hrCalendar", writer.getAppConfig("hr").getOrDefault("BusinessCalendar"));
    assertEquals("salesCalendar", writer.getAppConfig("sales").getOrDefault("BusinessCalendar"));
  }
}
