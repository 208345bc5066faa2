package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;

/**
 * Process elements that calls a dialog element.
 */
public interface DialogCaller extends ProcessCaller {

  /**
   * The target dialog of this element
   * @return dialog
   */
  UserDialogStart getTargetDialog();
  
  /**
   * Sets the target dialog of this element
   * @param targetDialog new target dialog
   */
  void setTargetDialog(UserDialogStart targetDialog);

}
