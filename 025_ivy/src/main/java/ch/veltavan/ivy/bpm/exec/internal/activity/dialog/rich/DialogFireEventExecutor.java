/*
 * Runs a rich-dialog fire-event script with the incoming process data bound as the in variable,
 * and returns that variable's value afterwards.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;

import javax.inject.Inject;

class DialogFireEventExecutor implements ISimpleActivityExecutor<DialogFireEventConfig>
{

  @Inject
  BpmIvyScriptExecutor ivyScriptExecutor;

  @Override
  public Object execute(DialogFireEventConfig config, Object in,
      IBpmnExecutionContext context)
  {
    // An empty script, such as the one the factory stores when no target event is set, skips the
    // script executor and passes in through unchanged.
    if(config.getScript().isEmpty())
    {
      return in;
    }
    return ivyScriptExecutor
            .forScript(config.getScript())
            .withValueForInVariable(in).execute()
            .getValueOfInVariable();
  }

}
