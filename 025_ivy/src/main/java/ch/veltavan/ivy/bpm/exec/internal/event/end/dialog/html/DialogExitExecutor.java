/*
 * Ends an HTML dialog by closing the dialog runtime tied to the current request; the config and in
 * data are ignored.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.request.IProcessRequest;

import javax.inject.Inject;

class DialogExitExecutor implements IEndEventExecutor<Void> {
  
  @Inject
  private IProcessRequest processRequest;
  @Inject
  private DialogRuntimeManager dialogRuntimeManager;
  
  public DialogExitExecutor() {
    super();
  }

  @Override
  public void execute(Void config, Object ignoredIn, IEndEventContext context) {
    // The runtime is looked up statically from the request, then closed through the injected
    // manager with that same request.
    DialogRuntime dialogRuntime = DialogRuntimeManager.getDialogRuntime(processRequest);
    dialogRuntimeManager.closeDialogRuntime(dialogRuntime, processRequest);
  }
}
