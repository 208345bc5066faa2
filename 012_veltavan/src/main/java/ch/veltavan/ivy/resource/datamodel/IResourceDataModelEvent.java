/*
 * Change notification about a data model resource, naming that resource and the kind of change.
 */
package ch.veltavan.ivy.resource.datamodel;

import org.eclipse.core.resources.IResource;

public interface IResourceDataModelEvent
{

  IResource getDataModelResource();

  ResourceDataModelEventKind getKind();

  Object getTransientChangeSource();

  public enum ResourceDataModelEventKind
  {
    ADDED, REMOVED, CHANGED, TRANSIENT_CHANGED
  }
}
