package ch.veltavan.eclipse.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * An output stream into a workspace file. The bytes are collected in memory and written to the file
 * in one piece on {@link #close()}; a missing file and its missing parent folders are created then.
 * Nothing is written if the stream is never closed.
 */
public class IFileOutputStream extends ByteArrayOutputStream
{
  private final IFile file;
  private final boolean force;
  private boolean closed;

  /**
   * @param file the file to write
   * @param force whether the file is written even if the workspace is out of sync with the file
   *          system
   */
  public IFileOutputStream(IFile file, boolean force)
  {
    this.file = file;
    this.force = force;
  }

  @Override
  public void close() throws IOException
  {
    if (closed)
    {
      return;
    }
    closed = true;
    int forceFlag = force ? IResource.FORCE : IResource.NONE;
    try
    {
      if (file.exists())
      {
        file.setContents(new ByteArrayInputStream(toByteArray()), forceFlag | IResource.KEEP_HISTORY, null);
      }
      else
      {
        EclipseResourceUtil.createParents(file, force, true);
        file.create(new ByteArrayInputStream(toByteArray()), forceFlag, null);
      }
    }
    catch (CoreException ex)
    {
      throw new IOException("Could not write " + file.getFullPath(), ex);
    }
  }
}
