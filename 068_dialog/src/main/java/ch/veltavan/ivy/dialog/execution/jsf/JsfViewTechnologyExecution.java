/*
 * Registers the "JSF" view technology, which creates a JsfViewHandle per dialog instance and
 * resolves instance URLs through DialogRuntimeInstance.forUri.
 */
package ch.veltavan.ivy.dialog.execution.jsf;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.IViewHandle;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecution;
import ch.veltavan.ivy.dialog.execution.api.DialogInstance;

public class JsfViewTechnologyExecution implements IViewTechnologyExecution {

  @Override
  public String getIdentifier() {
    return "JSF";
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
