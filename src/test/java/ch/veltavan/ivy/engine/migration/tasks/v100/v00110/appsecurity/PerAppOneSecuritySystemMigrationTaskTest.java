/*
 * Calls the per-app security migration directly. Its input is an ivy.yaml defining one security
 * system and two apps that both refer to it. The test checks that the original system keeps its
 * provider and that a second system named after the other app is added with the same provider.
 */
package ch.veltavan.ivy.engine.migration.tasks.v100.v00110.appsecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.configuration.restricted.ConfigurationBuilder;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.migration.MigrationLog;
import ch.veltavan.ivy.engine.migration.tasks.v100.v00110.appsecurity.PerAppOneSecuritySystemMigrationTask.Context;
import ch.veltavan.ivy.engine.migration.tasks.v100.v00110.appsecurity.PerAppOneSecuritySystemMigrationTask.MigrationAppConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PerAppOneSecuritySystemMigrationTaskTest
{
  @Test
  void systemOfAnAppThatAnotherAppSharedIsKept(@TempDir Path dir) throws Exception
  {
    var ivyYaml = config(dir.resolve("ivy.yaml"), "SecuritySystems:\n  hr:\n    Provider: Microsoft Active Directory\n");
    var hr = new MigrationAppConfig("hr", config(dir.resolve("hr.yaml"), "SecuritySystem: hr\n"));
    // sales refers to the hr system rather than a system of its own.
    var sales = new MigrationAppConfig("sales", config(dir.resolve("sales.yaml"), "SecuritySystem: hr\n"));

    PerAppOneSecuritySystemMigrationTask.migrate(new Context(ivyYaml, List.of(hr, sales), new MigrationLog(event -> {})));

    assertEquals("Microsoft Active Directory", ivyYaml.get("SecuritySystems.hr.Provider").orElse(""));
    assertEquals("Microsoft Active Directory", ivyYaml.get("SecuritySystems.sales.Provider").orElse(""));
  }

  private static IConfiguration config(Path file, String yaml) throws Exception
  {
    Files.writeString(file, yaml);
    // The YAML is written first, so the builder reads it as the configuration source.
    return new ConfigurationBuilder().configSource(file).toConfiguration();
  }
}
