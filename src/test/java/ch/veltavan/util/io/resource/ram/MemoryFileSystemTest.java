/*
 * Checks that an in-memory file system survives deletion of its root and percent-encodes names
 * with spaces in its URIs.
 */
package ch.veltavan.util.io.resource.ram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MemoryFileSystemTest
{
  @Test
  void deletingRootRemovesContentAndAllowsNewFiles()
  {
    var root = MemoryFileSystemProvider.create().root();
    var old = root.file("dir", "old.txt").write().string("old");
    assertTrue(root.delete());
    assertFalse(old.exists());
    // A deleted file reads back as an empty string rather than failing.
    assertEquals("", old.read().string());
    var created = root.file("new.txt").write().string("new");
    assertTrue(created.exists());
  }

  @Test
  void uriOfNameWithSpace()
  {
    var file = MemoryFileSystemProvider.create().root().file("my dir", "a b.txt");
    // Each space becomes %20 within its own path segment.
    assertEquals("memory:///my%20dir/a%20b.txt", file.uri().toString());
  }
}
