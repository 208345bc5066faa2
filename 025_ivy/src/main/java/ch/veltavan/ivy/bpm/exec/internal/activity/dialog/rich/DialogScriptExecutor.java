/*
 * Runs a rich-dialog script element through an executor that supports method suspension, and uses
 * the out variable's value as the element's result. When execution is suspended, the engine later
 * calls resume, which continues through the same injected executor and wraps the out value in
 * ResumeData.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityWithMethodSuspensionExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.suspension.IvyScriptWithMethodSuspensionExecutor;

import javax.inject.Inject;

class DialogScriptExecutor implements ISimpleActivityWithMethodSuspensionExecutor<DialogScriptConfig>
{

  @Inject
  private IvyScriptWithMethodSuspensionExecutor ivyScriptExecutor;

  @Override
  public Object execute(DialogScriptConfig config, Object in, IBpmnExecutionContext context)
  {
    // Unlike the fire-event executor, the result is taken from out rather than in.
    return ivyScriptExecutor
      .forScript(config.getScript())
      .withValueForInVariable(in)
      .execute()
      .getValueOfOutVariable();
  }

  @Override
  public ResumeData resume(DialogScriptConfig config, IBpmnExecutionContext context)
  {
    // No script or input is passed here; the continuation comes from the injected executor itself.
    Object out = ivyScriptExecutor.resumeExecution().getValueOfOutVariable();
    return new ResumeData(out);
  }

}
