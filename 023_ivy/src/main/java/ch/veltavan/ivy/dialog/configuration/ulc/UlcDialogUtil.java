package ch.veltavan.ivy.dialog.configuration.ulc;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;

/**
 * Utility methods for ULC dialogs.
 *
 */
public class UlcDialogUtil {
  private UlcDialogUtil() {}

  /**
   * Checks if the given dialog is a dialog of view technology ULC.
   * 
   * @param dialog the dialog to be checked
   * @return true, if the dialog is a ULC dialog
   */
  public static boolean isUlcDialog(IUserDialog dialog) {
    // A null dialog yields false, and a null technology id also yields false because the constant
    // is the receiver of equals.
    if (dialog != null && UlcViewTechnologyConfiguration.TECHNOLOGY_IDENTIFIER.equals(dialog.getViewTechnologyId())) {
      return true;
    }
    return false;
  }
}
