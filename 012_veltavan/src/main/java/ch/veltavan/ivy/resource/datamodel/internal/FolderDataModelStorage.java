/*
 * Storage for a workspace folder, which has no contents of its own: it reports itself as not a
 * file, and any attempt to read or write contents throws IvyRuntimeException.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.util.IvyRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * {@link IDataModelStorage} implementation for resources that are folders
 * 
 */
class FolderDataModelStorage extends ResourceDataModelStorage
{

  FolderDataModelStorage(IFolder folder)
  {
    super(folder);
  }

  @Override
  public InputStream getContents() throws CoreException
  {
    // Callers must check isFile before asking for contents, because a folder fails here rather
    // than returning an empty stream.
    throw new IvyRuntimeException("Not implemented for FolderDataModelStorage");
  }

  @Override
  public boolean isFile()
  {
    return false;
  }

  @Override
  public void setContents(InputStream source) throws CoreException
  {
    throw new IvyRuntimeException("Cannot set content of a folder");
  }

  @Override
  public OutputStream getContentOutputStream() throws IOException
  {
    throw new IvyRuntimeException("Cannot set content of a folder");
  }

}
