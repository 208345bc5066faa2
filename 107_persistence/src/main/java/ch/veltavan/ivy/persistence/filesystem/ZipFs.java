package ch.veltavan.ivy.persistence.filesystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;

/**
 * A zip file, e.g. an ivy archive, opened as file system of its own. Close it to release the zip
 * file.
 */
public final class ZipFs implements AutoCloseable
{
  private final FileSystem fileSystem;

  private ZipFs(FileSystem fileSystem)
  {
    this.fileSystem = fileSystem;
  }

  /**
   * Opens an existing zip file.
   */
  public static ZipFs open(Path zipFile) throws IOException
  {
    return new ZipFs(FileSystems.newFileSystem(zipFile));
  }

  /**
   * Creates a new, empty zip file and opens it.
   */
  public static ZipFs create(Path zipFile) throws IOException
  {
    return new ZipFs(FileSystems.newFileSystem(zipFile, Map.of("create", "true")));
  }

  /**
   * Creates a new, empty zip file and opens it.
   */
  public static ZipFs create(File zipFile) throws IOException
  {
    return create(zipFile.toPath());
  }

  /**
   * Opens the zip file, runs the executable on its root and closes the zip file again.
   */
  public static <T> T executeInZipFs(File zipFile, FileSystemExecutable<T> executable) throws IOException
  {
    try (ZipFs zipFs = open(zipFile.toPath()))
    {
      return executable.execute(zipFs.rootPath());
    }
  }

  public Path rootPath()
  {
    return fileSystem.getPath("/");
  }

  /**
   * @param rootRelativePath path relative to the root of the zip file
   */
  public Path path(String rootRelativePath)
  {
    return rootPath().resolve(rootRelativePath);
  }

  public FileSystem fileSystem()
  {
    return fileSystem;
  }

  @Override
  public void close() throws IOException
  {
    fileSystem.close();
  }

  /**
   * Work done on the root of an open zip file.
   * @param <T> type of the result
   */
  @FunctionalInterface
  public interface FileSystemExecutable<T>
  {
    T execute(Path rootPath) throws IOException;
  }
}
