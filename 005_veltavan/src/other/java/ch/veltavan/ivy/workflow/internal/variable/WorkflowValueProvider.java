/*
 * Binds the current workflow session, its workflow context, the current task and that task's case
 * as the script members wf, session, task and case of a request context.
 */
package ch.veltavan.ivy.workflow.internal.variable;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.Optional;

public class WorkflowValueProvider implements RequestContextVariableValueProvider {

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException {
    IWorkflowSession workflowSession = IWorkflowSession.current();
    factory.setIvyMember("wf", workflowSession.getWorkflowContext());
    factory.setIvyMember("session", workflowSession);
    // When ITask.current() returns null, task is bound as null and the Optional chain binds case
    // as null too, so no getCase call is made on a null task.
    ITask task = ITask.current();
    factory.setIvyMember("task", task);
    factory.setIvyMember("case", Optional.ofNullable(task).map(ITask::getCase).orElse(null));
  }

}
