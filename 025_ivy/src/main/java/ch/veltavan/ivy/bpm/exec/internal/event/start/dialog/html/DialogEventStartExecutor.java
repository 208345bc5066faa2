/*
 * Runs a dialog event start. It looks up the dialog runtime for the current request and binds that
 * dialog's data as the in variable of the output mapping script. Whatever the script leaves in its
 * out variable becomes the process data. evaluateVariables makes the same in binding so the
 * variables can be inspected without running the script.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.request.IProcessRequest;

import java.util.List;

import javax.inject.Inject;

class DialogEventStartExecutor implements IStartEventExecutor<DialogEventStartConfig>
{
  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;

  @Inject
  private IProcessRequest processRequest;

  @Override
  public Object createProcessData(DialogEventStartConfig config, IBpmnExecutionContext context)
  {
    DialogRuntime dialogInstance = DialogRuntimeManager.getDialogRuntime(processRequest);
    // The factory declared the out variable ahead of the element's output statements, so the value
    // read here is what those statements assign.
    return ivyScriptExecutor.withValueForInVariable(dialogInstance.getData())
            .forScript(config.getOutputMappingCode())
            .execute().getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateVariables(DialogEventStartConfig config)
  {
    DialogRuntime dialogInstance = DialogRuntimeManager.getDialogRuntime(processRequest);
    return ivyScriptExecutor.withValueForInVariable(dialogInstance.getData())
            .evaluateVariables();
  }
}
