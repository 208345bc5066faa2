/*
 * Builds a minimal project of an older version on disk: project file, pom, designer preferences
 * and one process JSON. It runs the migrate-project command and checks what the conversions wrote
 * back into those files. The stored project version must be raised, the pom and resource
 * preferences must be changed, and the process must be rewritten in the current format while
 * keeping its element settings.
 */
package ch.veltavan.ivy.engine.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrateProjectCommandTest
{
  @TempDir
  Path project;

  @Test
  void migratesAProjectOfAnOlderVersion() throws Exception
  {
    // the in-memory engine of the command runs in engine/ (the tests' working directory)
    System.setProperty("IVY_WEBAPPS_ROOT", Path.of("webapps").toAbsolutePath().toString());
    Files.writeString(project.resolve(".project"), """
        <?xml version="1.0" encoding="UTF-8"?>
        <projectDescription><name>old</name><natures><nature>ch.veltavan.ivy.project.IvyProjectNature</nature></natures></projectDescription>
        """);
    Files.writeString(project.resolve("pom.xml"), """
        <?xml version="1.0" encoding="UTF-8"?>
        <project xmlns="http://maven.apache.org/POM/4.0.0">
          <modelVersion>4.0.0</modelVersion>
          <groupId>old</groupId><artifactId>old</artifactId><version>1.0.0-SNAPSHOT</version><packaging>iar</packaging>
        </project>
        """);
    Path settings = Files.createDirectories(project.resolve(".settings"));
    // The colon in the key is escaped because this is a Java properties file. The stored version
    // is where the migration starts, so later conversions run.
    Files.writeString(settings.resolve("ch.veltavan.ivy.designer.prefs"),
        "ch.veltavan.ivy.project.preferences\\:PROJECT_VERSION=120000\neclipse.preferences.version=1\n");
    // a process of the time, without a format field
    Path process = Files.createDirectories(project.resolve("processes")).resolve("Old.p.json");
    // Two elements joined by one connection; the start's signature is checked later to prove that
    // content survives the rewrite.
    Files.writeString(process, """
        {
          "id" : "19A0B0C0D0E0F0A1",
          "config" : { "data" : "old.Data" },
          "elements" : [ {
              "id" : "f0", "type" : "RequestStart", "name" : "start",
              "config" : { "signature" : "start" },
              "visual" : { "at" : { "x" : 96, "y" : 64 } },
              "connect" : [ { "id" : "f2", "to" : "f1" } ]
            }, {
              "id" : "f1", "type" : "TaskEnd",
              "visual" : { "at" : { "x" : 224, "y" : 64 } }
            } ]
        }
        """);

    // The command takes just the project path, and exit code 0 is required.
    assertEquals(0, EngineConfigCli.execute("migrate-project", project.toString()));

    String prefs = Files.readString(settings.resolve("ch.veltavan.ivy.designer.prefs"));
    assertTrue(prefs.contains("PROJECT_VERSION=132003"), prefs);
    // conversions of 12.0.1 and 13.1 ran: the project encoding and the project parent in the pom
    assertTrue(Files.readString(settings.resolve("org.eclipse.core.resources.prefs")).contains("encoding/<project>=UTF-8"));
    String pom = Files.readString(project.resolve("pom.xml"));
    assertTrue(pom.contains("<parent>"), pom);
    // the process is saved in the latest process format
    String json = Files.readString(process);
    // Both must hold: the new format marker and the unchanged start signature.
    assertTrue(json.contains("/process/13.2.0/process.json") && json.contains("\"signature\" : \"start\""), json);
  }
}
