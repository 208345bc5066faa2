package ch.veltavan.util.io.resource.nio;

import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FileSystemProvider;

import java.nio.file.Path;

/**
 * Uses Java's {@link java.nio.file.Path nio} API to implement the file based access.
 */
public class NioFileSystemProvider implements FileSystemProvider
{
  /**
   * Single shared instance. The constructor is private, so every file system reports this
   * provider.
   */
  public static final NioFileSystemProvider INSTANCE = new NioFileSystemProvider();

  private NioFileSystemProvider()
  {
  }

  public static FileSystem create(Path basePath)
  {
    return new NioPathFileSystem(basePath);
  }

  /**
   * Wraps a zip file system that the caller opened and also closes; closing the returned file
   * system leaves it open.
   */
  public static FileSystem createZipBased(java.nio.file.FileSystem zipFileSystem)
  {
    return create(zipFileSystem.getPath("/"));
  }

  /**
   * Zip-based file systems are read-only unless requested otherwise.
   */
  public static FileSystem createZipBased(Path pathToZip)
  {
    return createZipBased(pathToZip, true);
  }

  public static FileSystem createZipBased(Path pathToZip, boolean readOnly)
  {
    return new ZipFileSystem(pathToZip, readOnly);
  }

  /**
   * rootPath selects a folder inside the archive as the root. If it is absent, the archive root is
   * used.
   */
  public static FileSystem createZipBased(Path pathToZip, String rootPath)
  {
    return createZipBased(pathToZip, rootPath, true);
  }

  public static FileSystem createZipBased(Path pathToZip, String rootPath, boolean readOnly)
  {
    return new ZipFileSystem(pathToZip, rootPath, readOnly);
  }

}
