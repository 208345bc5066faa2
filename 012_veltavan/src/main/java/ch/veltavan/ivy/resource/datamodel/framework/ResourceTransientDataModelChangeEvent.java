/*
 * Carries a resource whose data model changed only in memory, together with the object that caused
 * the change; its kind is always TRANSIENT_CHANGED.
 */
package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;

import org.eclipse.core.resources.IResource;

/**
 * Event for resources containing the transient changed source.
 * 
 */
public class ResourceTransientDataModelChangeEvent implements IResourceDataModelEvent
{
  private final IResource resource;
  private final Object transientChangeSource;

  public ResourceTransientDataModelChangeEvent(IResource resource, Object transientChangeSource)
  {
    this.resource = resource;
    // The source may be null when unknown, as setChanged permits.
    this.transientChangeSource = transientChangeSource;
  }

  @Override
  public IResource getDataModelResource()
  {
    return this.resource;
  }

  @Override
  public ResourceDataModelEventKind getKind()
  {
    return ResourceDataModelEventKind.TRANSIENT_CHANGED;
  }

  @Override
  public Object getTransientChangeSource()
  {
    return this.transientChangeSource;
  }

}
