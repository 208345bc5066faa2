/*
 * Implements the changer without any manager: change notifications are dropped, asking for the
 * manager throws, and each call returns a new ObjectFactory.
 */
package ch.veltavan.ivy.richdialog.config.internal.descriptor;

import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.ObjectFactory;

public class UnlinkedRichDialogDescriptorChanger implements IRichDialogDescriptorChanger
{
  @Override
  public RichDialogDescriptorManager getManager()
  {
    throw new UnsupportedOperationException("This RichDialogDescriptorChanger is not linked: no manager available");
  }

  @Override
  public void setChanged(Object changedObject)
  {
    //Changer must ignore this event
  }

  @Override
  public ObjectFactory getObjectFactory()
  {
    return new ObjectFactory();
  }
}
