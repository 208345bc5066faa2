/*
 * Turns an Eclipse resource delta into a data model event, exposing the delta's resource and a
 * simplified kind.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;

public class ResourceDataModelEvent implements IResourceDataModelEvent
{

  private final IResourceDelta resourceDelta;

  public ResourceDataModelEvent(IResourceDelta resourceDelta)
  {
    this.resourceDelta = resourceDelta;
  }

  @Override
  public IResource getDataModelResource()
  {
    return resourceDelta.getResource();
  }

  @Override
  public ResourceDataModelEventKind getKind()
  {
    // Only ADDED and REMOVED map to their own kinds; every other delta kind, such as CHANGED or
    // the phantom kinds, is reported as CHANGED.
    if (resourceDelta.getKind() == IResourceDelta.ADDED)
    {
      return ResourceDataModelEventKind.ADDED;
    }
    else if (resourceDelta.getKind() == IResourceDelta.REMOVED)
    {
      return ResourceDataModelEventKind.REMOVED;
    }
    return ResourceDataModelEventKind.CHANGED;
  }

  @Override
  public Object getTransientChangeSource()
  {
    // Events built from deltas carry no transient source, so this is always null.
    return null;
  }
}
