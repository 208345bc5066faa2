package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

/**
 * Is notified if the User Dialog interface has changed.
 */
public interface IDialogDescriptorChanger {

  /**
   * Called after each mutation, with the modified part as the argument.
   */
  void setChanged(Object changedObject);

}
