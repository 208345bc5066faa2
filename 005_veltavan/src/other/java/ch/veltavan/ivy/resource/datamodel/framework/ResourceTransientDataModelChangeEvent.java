/*
 * Immutable event announcing that a resource's data model changed in memory without being saved.
 * It carries the project, the resource and the object that caused the change, and its kind is
 * always TRANSIENT_CHANGED.
 */
package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.util.io.resource.Resource;

public class ResourceTransientDataModelChangeEvent
  implements IResourceDataModelEvent
{
  private final ProjectModel project;
  private final Resource resource;
  /**
   * Whatever object was passed to setChanged, or the model itself when the event comes from
   * refresh.
   */
  private final Object transientChangeSource;

  public ResourceTransientDataModelChangeEvent(ProjectModel project, Resource resource, Object transientChangeSource)
  {
    this.project = project;
    this.resource = resource;
    this.transientChangeSource = transientChangeSource;
  }

  @Override
  public Resource getDataModelResource()
  {
    return resource;
  }

  @Override
  public ProjectModel project()
  {
    return project;
  }

  @Override
  public ResourceDataModelEventKind getKind()
  {
    return ResourceDataModelEventKind.TRANSIENT_CHANGED;
  }

  @Override
  public Object getTransientChangeSource()
  {
    return transientChangeSource;
  }
}
