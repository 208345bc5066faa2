package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

/**
 * Default implementation of {@link IDialogDescriptorChanger} for unlinked dialogs without further tasks if a change
 * occurs.
 */
public class UnlinkedUserDialogDescriptorChanger implements IDialogDescriptorChanger {

  /**
   * This changer is not null, so parts that use it count as writable, but change notifications are
   * dropped.
   */
  @Override
  public void setChanged(Object changedObject) {
    // do nothing
  }
}
