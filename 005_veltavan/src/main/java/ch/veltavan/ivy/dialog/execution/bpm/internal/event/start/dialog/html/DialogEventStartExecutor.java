/*
 * Starts the process of an HTML dialog event. createProcessData runs the configured output mapping
 * with the dialog runtime's data bound as the in variable, and returns the out variable as the new
 * process data. evaluateVariables binds the same in value without running the script, and lists
 * the variables for debugging.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.start.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.request.IProcessRequest;

import jakarta.inject.Inject;

import java.util.List;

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
    // Unlike the method and dialog start executors, this one binds the dialog data as in, not as
    // out. The out variable is declared by the script that DialogEventStartFactory builds.
    return ivyScriptExecutor
            .withValueForInVariable(dialogInstance.getData())
            .forScript(config.getOutputMappingCode())
            .execute()
            .getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateVariables(DialogEventStartConfig config)
  {
    DialogRuntime dialogInstance = DialogRuntimeManager.getDialogRuntime(processRequest);
    BpmIvyScriptExecutor params = ivyScriptExecutor
            .withValueForInVariable(dialogInstance.getData());
    return params.evaluateVariables();
  }
}
