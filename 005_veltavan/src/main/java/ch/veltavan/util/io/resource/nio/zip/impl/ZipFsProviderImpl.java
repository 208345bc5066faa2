/*
 * Gives each caller its own closable handle onto the single zip FileSystem that a
 * ZipFsSharedProvider holds for one zip path. Each accessor first checks the closed flag. It then
 * reuses the cached FileSystem while that is open, or asks the shared provider again, which also
 * registers this handle as a user. close() drops the cache and deregisters the handle, and the
 * shared provider closes the zip once no handle remains.
 */
package ch.veltavan.util.io.resource.nio.zip.impl;

import ch.veltavan.util.io.resource.nio.zip.ZipFsExecutable;
import ch.veltavan.util.io.resource.nio.zip.ZipFsProvider;

import java.nio.file.FileSystem;
import java.nio.file.Path;

public final class ZipFsProviderImpl implements ZipFsProvider
{
  private final ZipFsSharedProvider sharedProvider;
  private final boolean readOnly;
  private volatile boolean closed = false;
  private volatile FileSystem fileSystem;
  
  public ZipFsProviderImpl(ZipFsSharedProvider sharedProvider, boolean readOnly)
  {
    this.sharedProvider = sharedProvider;
    this.readOnly = readOnly;
  }

  @Override
  public Path rootPath()
  {
    checkOpen();
    return path("/");
  }

  @Override
  public Path path(String path)
  {
    checkOpen();
    return fileSystem().getPath(path);
  }

  @Override
  public <T> T execute(ZipFsExecutable<T> executable)
  {
    checkOpen();
    return executable.execute(fileSystem().getPath("/"));
  }

  @Override
  public FileSystem fileSystem()
  {
    checkOpen();
    // A cached system that was closed elsewhere, for example by ZipFs.shutdown, is not reused but
    // fetched again.
    if (fileSystem != null && fileSystem.isOpen())
    {
      return fileSystem;
    }
    fileSystem = sharedProvider.fileSystem(this, readOnly);
    return fileSystem;
  }

  @Override
  public void close()
  {
    closed = true;
    fileSystem = null;
    sharedProvider.close(this);
  }

  /**
   * Creates the zip file and opens the zip file system accordingly.
   * <p>Throws an exception if the zip file already exists.</p>
   */
  public void createAndOpenZipFileSystem()
  {
    sharedProvider.createAndOpenZipFileSystem(this, readOnly);
  }

  private void checkOpen()
  {
    if (closed)
    {
      throw new IllegalStateException("ZipFs is closed");
    }
  }
}
