/*
 * Writes the same properties twice over a file that starts with a comment line. The comment must
 * appear once, followed by the new value A=2 in place of A=1.
 */
package ch.veltavan.ivy.configuration.internal.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Properties files keep their leading comment lines when they are written again. */
class ConfigurationPropertiesIOTest
{
  @Test
  void headerStaysTheSameOverRepeatedWrites(@TempDir Path tmp) throws Exception
  {
    Path file = Files.writeString(tmp.resolve("app.properties"), "# managed by the engine\nA=1\n");
    var properties = new Properties();
    properties.setProperty("A", "2");
    ConfigurationPropertiesIO.write(file, properties);
    // The second write reads a file that already carries the header, so this step shows the header
    // is not added a second time.
    ConfigurationPropertiesIO.write(file, properties);
    assertEquals(List.of("# managed by the engine", "A=2"), Files.readAllLines(file));
  }
}
