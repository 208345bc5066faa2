/*
 * Adapts an already opened java.nio FileSystem to the path-based file system it extends, rooted at
 * that file system's "/", and ties it to the file that backs it. The existence checks answer false
 * once that nio file system is closed, without calling into it. Closing closes the nio file system
 * only when asked to at construction. Deleting the empty path closes everything and removes the
 * backing file.
 */
package ch.veltavan.util.io.resource.nio;

import ch.veltavan.util.io.resource.FilePath;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;

public class NioFileSystem extends NioPathFileSystem
{
  private final Path file;
  private final FileSystem nioFs;
  /**
   * When false, the nio file system belongs to the caller and close leaves it open.
   */
  private final boolean closeNioFs;

  public NioFileSystem(Path file, FileSystem nioFs, boolean closeNioFs)
  {
    super(nioFs.getPath("/"));
    this.file = file;
    this.nioFs = nioFs;
    this.closeNioFs = closeNioFs;
  }

  @Override
  public void close()
  {
    super.close();
    if (!this.closeNioFs)
    {
      return;
    }
    try
    {
      nioFs.close();
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  @Override
  public String toString()
  {
    var fsString = nioFs.toString();
    return "nio:jar:file://" +  fsString.substring(fsString.lastIndexOf('/') + 1);
  }

  @Override
  public boolean fileExists(FilePath path)
  {
    if (nioFs.isOpen())
    {
      return super.fileExists(path);
    }
    return false;
  }

  @Override
  public boolean folderExists(FilePath path)
  {
    if (nioFs.isOpen())
    {
      return super.folderExists(path);
    }
    return false;
  }

  @Override
  public boolean delete(FilePath path)
  {
    if (!path.isEmpty())
    {
      return super.delete(path);
    }

    // An empty path stands for the whole file system, so it is closed first and then the backing
    // file itself is deleted.
    try
    {
      this.close();
      Files.delete(file);
      return true;
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }
}
