/*
 * Wraps another data-model event and redirects it to the parent of the original event's resource.
 * The kind and the transient change source are passed through unchanged from the wrapped event.
 * Nothing is copied, so each call reads the wrapped event again.
 */
package ch.veltavan.ivy.richdialog.config.internal;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;

import org.eclipse.core.resources.IResource;

public class ParentResourceDataModelEvent implements IResourceDataModelEvent
{
   private IResourceDataModelEvent originalEvent;
   
   public ParentResourceDataModelEvent(IResourceDataModelEvent _originalEvent)
   {
      // This check runs only when assertions are enabled. Otherwise a null is accepted and fails
      // later, with a NullPointerException on the first accessor call.
      assert _originalEvent != null : "Parameter _originalEvent must not be null";
      originalEvent = _originalEvent;
   }

   /**
    * @see ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent#getDataModelResource()
    */
   @Override
   public IResource getDataModelResource()
   {
      // The parent is computed on every call. For the workspace root, Eclipse's getParent returns
      // null.
      return originalEvent.getDataModelResource().getParent();
   }

   /**
    * @see ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent#getKind()
    */
   @Override
   public ResourceDataModelEventKind getKind()
   {
      return originalEvent.getKind();
   }

   /**
    * @see ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent#getTransientChangeSource()
    */
   @Override
   public Object getTransientChangeSource()
   {
      return originalEvent.getTransientChangeSource();
   }
}
