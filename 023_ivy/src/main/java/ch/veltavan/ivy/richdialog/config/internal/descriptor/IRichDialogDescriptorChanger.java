package ch.veltavan.ivy.richdialog.config.internal.descriptor;

import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.ObjectFactory;

/**
 * The class responsible to write changes back to the rich-dialog descriptor.
 */
public interface IRichDialogDescriptorChanger
{
  /** @return the factory to create jaxb entity objects */
  ObjectFactory getObjectFactory();

  /**
   * This method should be called if the descriptor has changed.<br/>
   * For instance if the rich dialog interface has changed or if the <code>caller</code> is a rich dialog start interface
   * (e.g. the rich dialog description or hierarchy item has changed).
   * 
   * @param changedTo the changed object
   */
  void setChanged(Object changedTo);

  /**
   * @return the rich dialog descriptor manager
   */
  RichDialogDescriptorManager getManager();

}
