package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.ivy.dialog.configuration.internal.descriptor.model.ObjectFactory;

/**
 * Is notified if the User Dialog interface has changed.
 */
public interface IDialogDescriptorChanger {

  /**
   * Called after each mutation, with the modified part as the argument.
   */
  void setChanged(Object changedObject);

  /**
   * @return the manager of the changed descriptor; a changer of unlinked parts has none
   */
  default UserDialogDescriptorManager getManager()
  {
    return null;
  }

  /**
   * @return the factory of the descriptor's model objects
   */
  default ObjectFactory getObjectFactory()
  {
    return new ObjectFactory();
  }

}
