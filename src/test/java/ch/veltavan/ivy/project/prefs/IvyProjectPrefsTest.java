/*
 * Writes a .ivyproject file into a temporary folder and opens that folder through
 * NioFileSystemProvider. It then reads and changes the version with IvyProjectPrefs. It checks
 * that a fresh IvyProjectPrefs reads the new version and that the name key is still in the file.
 */
package ch.veltavan.ivy.project.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IvyProjectPrefsTest
{
  @Test
  void storesVersionOfAnUnpackedProjectAndKeepsItsOtherKeys(@TempDir Path dir) throws Exception
  {
    Files.writeString(dir.resolve(".ivyproject"), "name=demo\nversion=120001\n");
    try (var fs = NioFileSystemProvider.create(dir))
    {
      var prefs = new IvyProjectPrefs(fs.root());
      assertEquals(120001, prefs.version());
      prefs.version(140023);
      // A new instance reads the stored file again, so this checks the written value and not the
      // state of the first object.
      assertEquals(140023, new IvyProjectPrefs(fs.root()).version());
    }
    // The file is read directly on disk, after try-with-resources has closed the file system.
    assertTrue(Files.readString(dir.resolve(".ivyproject")).contains("name=demo"));
  }
}
