/*
 * Generates the app.yaml JSON schemas into the test class output directory and then renders the
 * app.yaml reference from them. The reference must contain no unresolved ${config. placeholders.
 * It must also show the example Database and AppWsClient entries under Databases and
 * WebServiceClients, whose dictionaries come from sub-schemas.
 */
package ch.veltavan.ivy.config.schema;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.config.schema.collector.SchemaBuilder;
import ch.veltavan.ivy.config.schema.renderer.YamlRefBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YamlRefBuilderTest
{
  @TempDir
  Path out;

  @Test
  void rendersTheReferenceOfAppYamlWithTheDictionariesOfItsSubSchemas() throws Exception
  {
    // the reference reads the schemas as class path resources /app/<version>/*.json
    Path classPath = Path.of(YamlRefBuilderTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    // This has to run before YamlRefBuilder.main, which reads the schemas written here.
    SchemaBuilder.main(new String[] {"app.yaml", classPath.resolve("app").toString()});

    YamlRefBuilder.main(new String[] {"app.yaml", out.toString()});

    String reference = Files.readString(out.resolve("app.yaml"));
    // Any ${config. left in the output would be a placeholder the renderer did not resolve.
    assertFalse(reference.contains("${config."), reference);
    assertTrue(reference.contains("Databases:\n#  # example Database\n"), reference);
    assertTrue(reference.contains("WebServiceClients:\n#  # example AppWsClient\n"), reference);
  }
}
