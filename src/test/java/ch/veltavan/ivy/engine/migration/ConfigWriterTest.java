package ch.veltavan.ivy.engine.migration;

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
    writer.writeIfNotSet(ConfigWriter.Write.create().app("hr").env("dev").key("BusinessCalendar").value("devCalendar"));
    writer.writeIfNotSet(ConfigWriter.Write.create().app("hr").key("BusinessCalendar").value("appCalendar"));

    String devYaml = Files.readString(configDir.resolve("applications/hr/_dev/app.yaml"));
    String appYaml = Files.readString(configDir.resolve("applications/hr/app.yaml"));
    assertTrue(devYaml.contains("devCalendar"), devYaml);
    assertFalse(devYaml.contains("appCalendar"), devYaml);
    assertTrue(appYaml.contains("appCalendar"), appYaml);
  }
}
