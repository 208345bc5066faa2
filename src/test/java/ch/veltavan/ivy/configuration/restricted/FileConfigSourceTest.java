/*
 * Checks that writing through a file source with the prefix ivy removes only the leading ivy, not
 * the ivy inside ivyMain. The file therefore gets the key Db.ivyMain.Url.
 */
package ch.veltavan.ivy.configuration.restricted;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.configuration.internal.io.ConfigurationPropertiesIO;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A writable configuration file source. */
class FileConfigSourceTest
{
  @Test
  void writeRemovesOnlyTheLeadingPrefix(@TempDir Path tmp)
  {
    var file = tmp.resolve("ivy.properties");
    var source = FileConfigSource.create().file(file).prefix("ivy").toFileConfigSource();
    source.write("ivy.Db.ivyMain.Url", "jdbc:x", "");
    assertEquals(Set.of("Db.ivyMain.Url"), ConfigurationPropertiesIO.read(file).stringPropertyNames());
  }
}
