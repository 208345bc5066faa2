/*
 * Storage for a folder resource that offers no content access. Both reading and writing throw
 * IvyRuntimeException, so only the inherited name, existence, path and project queries can be
 * used.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.io.resource.FolderResource;

import java.io.InputStream;
import java.io.OutputStream;

class FolderDataModelStorage extends ResourceDataModelStorage
{
  FolderDataModelStorage(ProjectModel project, FolderResource folder)
  {
    super(project, folder);
  }

  @Override
  public InputStream getContents()
  {
    throw new IvyRuntimeException("Not implemented for FolderDataModelStorage");
  }

  @Override
  public OutputStream getContentOutputStream()
  {
    throw new IvyRuntimeException("Cannot set content of a folder");
  }
  
}
