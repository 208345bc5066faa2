/*
 * Chooses the storage implementation by the resource's runtime type. Files get a
 * FileDataModelStorage and folders get a FolderDataModelStorage. Any other resource type is
 * rejected with an IllegalArgumentException that names its class.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

public class DataModelStorageFactory
{
  
  public static IDataModelStorage createDataModelStorage(ProjectModel project, Resource resource)
  {
    if (resource instanceof FileResource file)
    {
      return new FileDataModelStorage(project, file);
    }
    else if (resource instanceof FolderResource folder)
    {
      return new FolderDataModelStorage(project, folder);
    }
    else
    {
      throw new IllegalArgumentException("Cannot create data model storage for resource of type " + resource.getClass());
    }
  }
}
