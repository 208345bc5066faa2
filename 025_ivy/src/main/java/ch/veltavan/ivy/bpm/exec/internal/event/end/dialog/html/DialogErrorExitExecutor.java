/*
 * Handles an error end inside an HTML dialog process. In the root dialog runtime, the runtime is
 * closed with a final error built from the config and the in data. In a nested runtime, the
 * standard error end handling runs instead.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.event.end.error.ErrorEndConfig;
import ch.veltavan.ivy.bpm.exec.restricted.event.end.error.ErrorEndExecutor;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.request.IProcessRequest;

import javax.inject.Inject;

class DialogErrorExitExecutor implements IEndEventExecutor<ErrorEndConfig> {
  @Inject private ErrorEndExecutor errorEndExecutor;
  @Inject private IProcessRequest processRequest;
  @Inject private DialogRuntimeManager dialogRuntimeManager;
  
  public DialogErrorExitExecutor() {
    super();
  }

  @Override
  public void execute(ErrorEndConfig config, Object in, IEndEventContext context) {
    DialogRuntime dialogRuntime = DialogRuntimeManager.getDialogRuntime(processRequest);
    // The root check is made on the runtime found for the current request.
    if (dialogRuntime.isRootDialogRuntime()) {
      handleErrorExit(config, in, dialogRuntime);
    }
    else {
      handleErrorEnd(config, in, context);
    }
  }

  private void handleErrorExit(ErrorEndConfig config, Object in, DialogRuntime dialogRuntime) {
    // The error is built from the same config and in data that the nested branch uses, and is
    // handed to the runtime manager together with the request.
    dialogRuntimeManager.closeDialogRuntimeWithError(dialogRuntime, processRequest, errorEndExecutor.createFinalBpmError(config, in));
  }

  private void handleErrorEnd(ErrorEndConfig config, Object in, IEndEventContext context) {
    errorEndExecutor.execute(config, in, context);
  }
}
