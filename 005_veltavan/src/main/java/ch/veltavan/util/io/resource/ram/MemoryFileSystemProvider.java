/*
 * A singleton provider that memory file systems report, whose create() builds a new, empty
 * MemoryFileSystem with only its root entry.
 */
package ch.veltavan.util.io.resource.ram;

import ch.veltavan.util.io.resource.FileSystemProvider;

public class MemoryFileSystemProvider implements FileSystemProvider
{
  public static final FileSystemProvider INSTANCE = new MemoryFileSystemProvider();

  private MemoryFileSystemProvider()
  {
    // intentional empty
  }
  
  public static MemoryFileSystem create()
  {
    return new MemoryFileSystem();
  }

}
