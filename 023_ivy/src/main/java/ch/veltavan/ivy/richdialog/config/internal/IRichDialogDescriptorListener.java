/*
 * Callback that receives the data-model event whenever a rich dialog descriptor changes.
 */
package ch.veltavan.ivy.richdialog.config.internal;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;

public interface IRichDialogDescriptorListener
{
  void richDialogDescriptorChanged(IResourceDataModelEvent event);
}
