/*
 * Registers the "Form" view technology, which reuses the JSF view handle and the JSF instance-URL
 * lookup, so form dialogs run like JSF ones.
 */
package ch.veltavan.ivy.dialog.execution.jsf;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.IViewHandle;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecution;
import ch.veltavan.ivy.dialog.execution.api.DialogInstance;

public class FormViewExecution implements IViewTechnologyExecution {

  @Override
  public String getIdentifier() {
    return "Form";
  }

  @Override
  public IViewHandle createViewHandle(IUserDialog userDialog, String instanceId) {
    return new JsfViewHandle(userDialog, instanceId);
  }

  @Override
  public DialogInstance getDialogInstance(String url) {
    return DialogRuntimeInstance.forUri(url);
  }
}
