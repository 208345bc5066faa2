/*
 * Storage for a single workspace file: reads come from the file, while writes first prepare the
 * parent folders and then either replace the contents of an existing file or create it.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.eclipse.util.IFileOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * {@link IDataModelStorage} implementation for resources that are files
 * 
 */
class FileDataModelStorage extends ResourceDataModelStorage
{

  FileDataModelStorage(IFile file)
  {
    super(file);
  }

  @Override
  public boolean isFile()
  {
    return true;
  }

  @Override
  public InputStream getContents() throws CoreException
  {
    return getFile().getContents();
  }

  @Override
  public void setContents(InputStream source) throws CoreException
  {
    EclipseResourceUtil.createParents(getFile(), true, true);
    if (exists())
    {
      // FORCE writes even when the workspace is out of sync with the file system, and KEEP_HISTORY
      // keeps the previous contents in local history.
      getFile().setContents(source, IResource.FORCE | IResource.KEEP_HISTORY, new NullProgressMonitor());
    }
    else
    {
      // A new file has no earlier contents to keep, so only FORCE is passed.
      getFile().create(source, IResource.FORCE, new NullProgressMonitor());
    }
  }

  @Override
  public OutputStream getContentOutputStream() throws IOException, CoreException
  {
    return new IFileOutputStream(getFile(), true);
  }

  private IFile getFile()
  {
    // The cast holds because the only constructor takes an IFile.
    return (IFile)getResource();
  }
}
