/*
 * Tells whether a dialog uses the plain JSF view technology; a null dialog and the offline JSF
 * identifier both yield false.
 */
package ch.veltavan.ivy.dialog.configuration.jsf;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;

public class JsfDialogUtil
{

  private JsfDialogUtil()
  {

  }

  public static boolean isJsfDialog(IUserDialog dialog)
  {
    if (dialog != null && JsfViewTechnologyConfiguration.TECHNOLOGY_IDENTIFIER.equals(dialog.getViewTechnologyId()))
    {
      return true;
    }
    return false;
  }

}
