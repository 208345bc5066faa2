/*
 * Wraps a resource data model event so that listeners see it as an event on the original
 * resource's parent, with the kind and transient change source passed through unchanged.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;

import org.eclipse.core.resources.IResource;

public class ParentResourceDataModelEvent implements IResourceDataModelEvent {

  private IResourceDataModelEvent originalEvent;

  public ParentResourceDataModelEvent(IResourceDataModelEvent originalEvent) {
    this.originalEvent = originalEvent;
  }

  @Override
  public IResource getDataModelResource() {
    // The parent is looked up on each call rather than stored, and is null when the original
    // resource is the workspace root.
    return originalEvent.getDataModelResource().getParent();
  }

  @Override
  public ResourceDataModelEventKind getKind() {
    return originalEvent.getKind();
  }

  @Override
  public Object getTransientChangeSource() {
    return originalEvent.getTransientChangeSource();
  }
}
