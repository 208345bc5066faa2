/*
 * Adapts an IRichDialog to IRichDialogPanelDescriptor; each adapter call builds a new
 * RichDialogPanelDescriptor, so its lazy caches are not shared between calls.
 */
package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogPanelDescriptor;

import org.eclipse.core.runtime.IAdapterFactory;

public class RichDialogPanelDescriptorAdapterFactory implements IAdapterFactory
{
  private Class<?>[] fAdapterTypes = new Class[] {IRichDialogPanelDescriptor.class};
  
  @SuppressWarnings("unchecked")
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    // Any other adapter type, or an object that is not an IRichDialog, yields null.
    if (adapterType.equals(IRichDialogPanelDescriptor.class) && adaptableObject instanceof IRichDialog)
    {
      return new RichDialogPanelDescriptor((IRichDialog)adaptableObject);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public Class[] getAdapterList()
  {
    return fAdapterTypes;
  }

}
