/*
 * Handles an error end event inside an HTML dialog process, choosing by the dialog runtime bound
 * to the current request. For a root runtime it builds the final BPM error from the error end's
 * config and the process data, then closes the runtime with that error. For a nested runtime it
 * hands the call to the ordinary error end executor, so the error is raised as it would be in any
 * process.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.end.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.event.end.error.ErrorEndConfig;
import ch.veltavan.ivy.bpm.exec.restricted.event.end.error.ErrorEndExecutor;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.request.IProcessRequest;

import jakarta.inject.Inject;

class DialogErrorExitExecutor implements IEndEventExecutor<ErrorEndConfig>
{

  @Inject
  private ErrorEndExecutor errorEndExecutor;
  @Inject
  private IProcessRequest processRequest;

  @Override
  public void execute(ErrorEndConfig config, Object in, IEndEventContext context)
  {
    DialogRuntime dialogRuntime = DialogRuntimeManager.getDialogRuntime(processRequest);
    if (dialogRuntime.isRootDialogRuntime())
    {
      handleErrorExit(config, in, dialogRuntime);
    }
    else
    {
      handleErrorEnd(config, in, context);
    }
  }

  private void handleErrorExit(ErrorEndConfig config, Object in, DialogRuntime dialogRuntime)
  {
    // The error is built from the same config and process data that the ordinary error end
    // executor receives in the nested case.
    DialogRuntimeManager.getInstance().closeDialogRuntimeWithError(
            dialogRuntime,
            processRequest,
            errorEndExecutor.createFinalBpmError(config, in));
  }

  private void handleErrorEnd(ErrorEndConfig config, Object in, IEndEventContext context)
  {
    errorEndExecutor.execute(config, in, context);
  }
}
