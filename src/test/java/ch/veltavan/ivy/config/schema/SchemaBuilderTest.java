/*
 * Runs SchemaBuilder's main for ivy.yaml into a temporary directory and checks the JSON schemas it
 * writes. Output goes into a subdirectory named after the latest ivy.yaml version. The root
 * ivy.json must mention SystemDb, and system-db.json must mention Url.
 */
package ch.veltavan.ivy.config.schema;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.config.schema.collector.SchemaBuilder;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.LatestYaml;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchemaBuilderTest
{
  @TempDir
  Path out;

  @Test
  void writesTheSchemasOfIvyYaml() throws Exception
  {
    SchemaBuilder.main(new String[] {"ivy.yaml", out.toString()});

    Path schemas = out.resolve(LatestYaml.of(YamlFile.IVY).version());
    String root = Files.readString(schemas.resolve("ivy.json"));
    // The schema text is passed as the failure message, so a failed check shows what was written.
    assertTrue(root.contains("\"SystemDb\""), root);
    assertTrue(Files.readString(schemas.resolve("system-db.json")).contains("\"Url\""));
  }
}
