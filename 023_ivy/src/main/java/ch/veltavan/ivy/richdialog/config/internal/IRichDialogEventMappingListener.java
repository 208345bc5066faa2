package ch.veltavan.ivy.richdialog.config.internal;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;

/**
 * Callback for changes to a rich dialog's event mapping.
 */
public interface IRichDialogEventMappingListener
{
   /**
    * The event mapping of a rich dialog changed
    * 
    * @param event The event describing the change
    */
   void richDialogEventMappingChanged(IResourceDataModelEvent event);
}
