/*
 * Base storage that ties a data model to one project resource. It answers name, existence, path
 * and identity queries from that resource and takes immutability from the project's file system,
 * while subclasses supply content access.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.Resource;

public abstract class ResourceDataModelStorage implements IDataModelStorage
{
  private final ProjectModel project;
  private final Resource resource;

  ResourceDataModelStorage(ProjectModel project, Resource resource)
  {
    this.project = project;
    this.resource = resource;
  }
  
  @Override
  public Resource resource()
  {
    return resource;
  }
  
  @Override
  public boolean isResource()
  {
    // Every subclass counts as a resource storage, which lets AbstractSavableResourceDataModel
    // fire transient change events for it.
    return true;
  }

  @Override
  public String getName()
  {
    return resource.name();
  }

  @Override
  public boolean exists()
  {
    return resource.exists();
  }

  @Override
  public boolean isImmutable()
  {
    return project.fs().isIar();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof ResourceDataModelStorage)
    {
      // Equality and hash code use only the resource, so storages of either subclass, or from
      // different projects, are equal when they wrap equal resources.
      return resource.equals(((ResourceDataModelStorage)obj).resource);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return resource.hashCode();
  }

  @Override
  public String toString()
  {
    return resource.toString();
  }

  @Override
  public FilePath projectRelativePath()
  {
    return resource.path();
  }

  @Override
  public ProjectModel project()
  {
    return project;
  }
}
