/*
 * Ends an HTML dialog at an exit element. It looks up the dialog runtime bound to the current
 * process request and asks the DialogRuntimeManager singleton to close it, without using any
 * configuration or process data.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.end.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.request.IProcessRequest;

import jakarta.inject.Inject;

class DialogExitExecutor implements IEndEventExecutor<Void>
{

  @Inject
  private IProcessRequest processRequest;

  @Override
  public void execute(Void config, Object in, IEndEventContext context)
  {
    DialogRuntime dialogRuntime = DialogRuntimeManager.getDialogRuntime(processRequest);
    DialogRuntimeManager.getInstance().closeDialogRuntime(dialogRuntime, processRequest);
  }
}
