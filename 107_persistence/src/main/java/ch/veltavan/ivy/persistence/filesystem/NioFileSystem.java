package ch.veltavan.ivy.persistence.filesystem;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveConstants;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the file system path of a project location. A directory is used as it is; a zip file,
 * e.g. an ivy archive, is opened as zip file system, whose root is the path of the project. A zip
 * file system can be closed and reopened, and reopened read-only or writable; paths of an earlier
 * instance are mapped to the current one by {@link #current(Path)}.
 */
public final class NioFileSystem
{
  private static final String ZIP_SCHEME = "jar";

  /** Zip file systems by their zip file. */
  private static final Map<File, ZipState> ZIPS = new ConcurrentHashMap<>();
  /** Every zip file system that was opened, also closed ones, to find the zip file of a path. */
  private static final Map<FileSystem, File> ZIP_FILES = new ConcurrentHashMap<>();

  private NioFileSystem()
  {
  }

  private static final class ZipState
  {
    private FileSystem fileSystem;
    private boolean readOnly;
  }

  /**
   * @return the URI to open the zip file as zip file system with {@link FileSystems}
   */
  public static URI toZipFsUri(File zipFile)
  {
    return URI.create(ZIP_SCHEME + ":" + zipFile.getAbsoluteFile().toPath().toUri());
  }

  /**
   * @return the path of the location: the root of its zip file system if it is a zip file, else
   *         the location itself
   */
  public static Path toPath(File location)
  {
    if (!isZipFile(location))
    {
      return location.toPath();
    }
    File zipFile = location.getAbsoluteFile();
    ZipState state = ZIPS.computeIfAbsent(zipFile, file -> new ZipState());
    synchronized (state)
    {
      if (state.fileSystem == null || !state.fileSystem.isOpen())
      {
        open(zipFile, state, state.readOnly);
      }
      return state.fileSystem.getPath("/");
    }
  }

  private static boolean isZipFile(File location)
  {
    String name = location.getName().toLowerCase();
    return location.isFile() && (name.endsWith(IvyArchiveConstants.FILE_SUFFIX) || name.endsWith(".zip"));
  }

  private static void open(File zipFile, ZipState state, boolean readOnly)
  {
    try
    {
      FileSystem fileSystem = FileSystems.newFileSystem(toZipFsUri(zipFile),
              Map.of("accessMode", readOnly ? "readOnly" : "readWrite"));
      state.fileSystem = fileSystem;
      state.readOnly = readOnly;
      ZIP_FILES.put(fileSystem, zipFile);
    }
    catch (IOException ex)
    {
      throw new PersistencyException("Could not open zip file " + zipFile, ex);
    }
  }

  /**
   * @return true if the path belongs to a zip file system
   */
  public static boolean isZipFs(Path path)
  {
    return ZIP_FILES.containsKey(path.getFileSystem()) || ZIP_SCHEME.equals(path.getFileSystem().provider().getScheme());
  }

  /**
   * @return the zip file whose file system the path belongs to
   * @throws PersistencyException if the path belongs to no zip file system opened here
   */
  public static File toZipFile(Path path)
  {
    File zipFile = ZIP_FILES.get(path.getFileSystem());
    if (zipFile == null)
    {
      throw new PersistencyException("Path " + path + " belongs to no known zip file");
    }
    return zipFile;
  }

  /**
   * @return the same path in the current file system of its zip file, or the path itself if it is
   *         no zip path or its file system is the current one
   */
  public static Path current(Path path)
  {
    File zipFile = ZIP_FILES.get(path.getFileSystem());
    if (zipFile == null)
    {
      return path;
    }
    ZipState state = ZIPS.get(zipFile);
    if (state == null || state.fileSystem == null || state.fileSystem == path.getFileSystem())
    {
      return path;
    }
    return state.fileSystem.getPath(path.toString());
  }

  /**
   * @return true if the path can be used: its zip file system is open, or the path exists
   */
  public static boolean isOpen(Path path)
  {
    if (isZipFs(path))
    {
      return current(path).getFileSystem().isOpen();
    }
    return Files.exists(path);
  }

  /**
   * @return true if the path belongs to a zip file system that is closed
   */
  public static boolean isClosed(Path path)
  {
    return isZipFs(path) && !current(path).getFileSystem().isOpen();
  }

  /**
   * Closes the zip file system of the path, so the zip file is not locked anymore. Does nothing
   * for paths of the default file system.
   */
  public static void close(Path path) throws IOException
  {
    if (isZipFs(path))
    {
      FileSystem fileSystem = current(path).getFileSystem();
      if (fileSystem.isOpen())
      {
        fileSystem.close();
      }
    }
  }

  /**
   * Reopens the zip file system of the path read-only or writable. For a path of the default file
   * system the write permission of the file or directory is changed.
   */
  public static void makeReadOnly(Path path, boolean readOnly)
  {
    if (!isZipFs(path))
    {
      path.toFile().setWritable(!readOnly);
      return;
    }
    File zipFile = toZipFile(path);
    ZipState state = ZIPS.computeIfAbsent(zipFile, file -> new ZipState());
    synchronized (state)
    {
      if (state.readOnly == readOnly && state.fileSystem != null && state.fileSystem.isOpen())
      {
        return;
      }
      try
      {
        if (state.fileSystem != null && state.fileSystem.isOpen())
        {
          state.fileSystem.close();
        }
      }
      catch (IOException ex)
      {
        throw new PersistencyException("Could not close zip file " + zipFile, ex);
      }
      open(zipFile, state, readOnly);
    }
  }

  /**
   * @return true if nothing can be written at the path
   */
  public static boolean isReadOnly(Path path)
  {
    if (isZipFs(path))
    {
      ZipState state = ZIPS.get(toZipFile(path));
      return state != null && state.readOnly;
    }
    return Files.exists(path) && !Files.isWritable(path);
  }
}
