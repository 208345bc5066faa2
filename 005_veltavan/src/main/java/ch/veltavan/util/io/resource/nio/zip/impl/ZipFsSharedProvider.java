/*
 * Holds the one zip FileSystem for a zip path together with the set of provider handles using it,
 * and ZipFsImpl keeps one instance per path. Opening through fileSystem() or
 * createAndOpenZipFileSystem() registers a handle. close() deregisters it and, once no handle
 * remains, closes the FileSystem and drops this instance from ZipFsImpl. Whoever opens the system
 * first fixes its access mode; a later request for the other mode only logs a warning.
 */
package ch.veltavan.util.io.resource.nio.zip.impl;

import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.nio.zip.ZipFs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Access and open one zip file system per zip file for all modifications.
 */
public final class ZipFsSharedProvider
{
  private static final Logger LOGGER = Logger.getPackageLogger(ZipFsSharedProvider.class);

  private final Path zipPath;
  private final URI uri;
  private final Set<ZipFsProviderImpl> usedBy = ConcurrentHashMap.newKeySet();
  private FileSystem fileSystem;

  public ZipFsSharedProvider(Path zipPath)
  {
    this.zipPath = zipPath;
    // The URI is computed once, and ZipFs.toUri resolves the real path only if the zip already
    // exists at this moment.
    this.uri = ZipFs.toUri(zipPath);
  }

  public synchronized FileSystem fileSystem(ZipFsProviderImpl provider, boolean readOnly)
  {
    if (fileSystem != null && fileSystem.isOpen())
    {
      if (fileSystem.isReadOnly() != readOnly)
      {
        String currentAccessMode = fileSystem.isReadOnly() ? "readOnly" : "readWrite";
        String requestedAccessMode = readOnly ? "readOnly" : "readWrite";
        LOGGER.warn("Existing shared file system " + zipPath + " has access mode " + currentAccessMode + ", but you requested "
            + requestedAccessMode + ". Zip file is returned in access mode " + currentAccessMode + ".");
      }
      usedBy.add(provider);
      return fileSystem;
    }
    // Reaching this point means no system is open, so any registered handles refer to a closed
    // one; they are forgotten and re-register on their next fileSystem() call.
    usedBy.clear();
    fileSystem = openFileSystem(uri, readOnly);
    usedBy.add(provider);
    return fileSystem;
  }

  private static FileSystem openFileSystem(URI zipFileUri, boolean readOnly)
  {
    try
    {
      // try to create a new zip file system (throws an exception if it already exists)
      return createFileSystem(zipFileUri, readOnly);
    }
    catch (FileSystemAlreadyExistsException ex)
    {
      // reuse the existing one
      var existingFileSystem = FileSystems.getFileSystem(zipFileUri);
      // The JDK zip provider keeps one system per URI, possibly opened outside this class, so its
      // mode can differ from the requested one.
      if (existingFileSystem.isReadOnly() != readOnly)
      {
        String currentAccessMode = existingFileSystem.isReadOnly() ? "readOnly" : "readWrite";
        String requestedAccessMode = readOnly ? "readOnly" : "readWrite";
        LOGGER.warn("Tried to create new file system " + zipFileUri + " with access mode " + requestedAccessMode
            + ". File system already exists with access mode " + currentAccessMode + ". Returning existing file system with access mode " + currentAccessMode + ".");
      }
      return existingFileSystem;
    }
  }

  private static FileSystem createFileSystem(URI zipFileUri, boolean readOnly)
  {
    try
    {
      var accessModeOption = readOnly ? "readOnly" : "readWrite";
      return FileSystems.newFileSystem(zipFileUri, Map.of("accessMode", accessModeOption));
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Creates the zip file and opens the zip file system accordingly.
   * <p>Throws an exception if the zip file already exists.</p>
   */
  public synchronized void createAndOpenZipFileSystem(ZipFsProviderImpl provider, boolean readOnly)
  {
    try
    {
      // An existing zip is refused with an IOException, which the catch below wraps in
      // UncheckedIOException.
      if (Files.exists(zipPath))
      {
        throw new IOException("Zip file " + zipPath + " already exists");
      }

      // create parent directory if not exists
      Path parent = zipPath.toAbsolutePath().getParent();
      if (parent != null)
      {
        Files.createDirectories(parent);
      }

      // create new zip file by open/close-ing it with create=true
      try (var fileSystem = FileSystems.newFileSystem(uri, Map.of("create", Boolean.TRUE.toString()))){}

      // The archive is opened a second time because the create=true system was just closed; this
      // one uses the requested access mode and becomes the shared system.
      this.fileSystem = createFileSystem(uri, readOnly);
      usedBy.add(provider);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  public void close(ZipFsProviderImpl provider)
  {
    // last is set inside the lock before closeFileSystem runs, so the finally block still removes
    // this instance from ZipFsImpl when closing throws. The removal runs outside this object's
    // lock because ZipFsImpl.shutdown holds ZipFsImpl's lock while it takes this one.
    boolean last = false;
    try
    {
      synchronized (this)
      {
        usedBy.remove(provider);
        last = usedBy.isEmpty();
        if (last)
        {
          closeFileSystem();
        }
      }
    }
    finally
    {
      if (last)
      {
        ZipFsImpl.remove(zipPath);
      }
    }
  }

  private synchronized void closeFileSystem()
  {
    if (fileSystem != null)
    {
      try
      {
        // An IOException on close is rethrown unchecked, so callers see close failures.
        fileSystem.close();
      }
      catch (IOException ex)
      {
        // The field is cleared before rethrowing, so after a failed close fileSystem() opens a new
        // system instead of returning the old one.
        fileSystem = null;
        throw new UncheckedIOException(ex);
      }
    }
    fileSystem = null;
  }

  /**
   * Called by ZipFsImpl.shutdown for each registered zip; failures, including the unchecked one
   * from closeFileSystem, are logged instead of thrown, so the loop goes on to the remaining zips.
   */
  public void closeFileSystemQuietly()
  {
    try
    {
      closeFileSystem();
    }
    catch (Exception ex)
    {
      LOGGER.warn("Could not close zip file system for zip file " + zipPath, ex);
    }
  }

}
