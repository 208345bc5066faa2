/*
 * Builds a data bean browser for the user dialog that owns a page element and fills it with that
 * dialog's variables. canBuild and buildDialog run the same two lookups, so a true from canBuild
 * means buildDialog finds a dialog and variables when called on the same element.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.util;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data.DataBeanBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public final class DataClassBrowserBuilder {

  private DataClassBrowserBuilder() {}

  public static boolean canBuild(Element srcElement) {
    IUserDialog userDialog = DataBindingUtil.getUserDialog(srcElement);
    if (userDialog != null && DataBindingUtil.getVariables(userDialog) != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns null when the element has no owning user dialog or when that dialog has no variable
   * list.
   */
  public static DataBeanBrowser buildDialog(Element sourceElement, Shell shell) {
    IUserDialog userDialog = DataBindingUtil.getUserDialog(sourceElement);
    if (userDialog == null) {
      return null;
    }
    List<IVariable> variables = DataBindingUtil.getVariables(userDialog);
    if (variables != null) {
      DataBeanBrowser dataBrowser = new DataBeanBrowser(shell, userDialog.getProcessModelVersion().project());
      commonSetting(variables, dataBrowser);
      return dataBrowser;
    }
    return null;
  }

  /**
   * Help is turned off before create, and create runs before setInput, so the variables are handed
   * to a browser that has already been created.
   */
  private static void commonSetting(List<IVariable> variables, DataBeanBrowser dataBrowser) {
    dataBrowser.setHelpAvailable(false);
    dataBrowser.create();
    dataBrowser.setInput(variables);
  }
}
