/*
 * Runs the engine configuration command line four times in order against an in-memory HSQLDB
 * database. The steps are: configure the system database, create it, create an administrator, then
 * set a property. Each call must return exit code 0. Afterwards it reads the version row of the
 * created schema and searches the YAML file written under the engine root.
 */
package ch.veltavan.ivy.engine.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EngineConfigCliTest
{
  @TempDir
  Path engineDir;

  @Test
  void configuresAndCreatesSystemDbAndWritesAdminAndProperty() throws Exception
  {
    // the engine's root (and its configuration/ivy.yaml) is the user.dir
    System.setProperty("user.dir", engineDir.toString());
    // The same URL is reused below to open a second connection and read what create-db wrote.
    String url = "jdbc:hsqldb:mem:EngineConfigCliTest";
    assertEquals(0, EngineConfigCli.execute("config-db", "org.hsqldb.jdbc.JDBCDriver", url, "sa", ""));
    assertEquals(0, EngineConfigCli.execute("create-db"));
    assertEquals(0, EngineConfigCli.execute("create-admin", "ada", "secret", "Ada Admin", "ada@example.org"));
    assertEquals(0, EngineConfigCli.execute("set-property", "Connector.HTTP.Port=8095"));

    try (var connection = DriverManager.getConnection(url, "sa", "");
         ResultSet version = connection.createStatement().executeQuery("SELECT Version FROM IWA_Version"))
    {
      // Only the first row of the version table is read.
      assertTrue(version.next());
      assertEquals(172, version.getInt(1));
    }
    // config-db, create-admin and set-property all end up in this one file, so its text is
    // searched for a value of each.
    String ivyYaml = Files.readString(engineDir.resolve("configuration/ivy.yaml"));
    assertTrue(ivyYaml.contains("Url: " + url), ivyYaml);
    assertTrue(ivyYaml.contains("FullName: Ada Admin"), ivyYaml);
    assertTrue(ivyYaml.contains("Port: 8095"), ivyYaml);
  }
}
