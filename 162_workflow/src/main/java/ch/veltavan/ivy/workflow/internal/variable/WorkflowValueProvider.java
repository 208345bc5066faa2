/*
 * Fills the script request context with the current workflow objects: the session's workflow
 * context as wf, the session itself, the current task, and that task's case. These are the same
 * four names that WorkflowVariablesProvider declares.
 */
package ch.veltavan.ivy.workflow.internal.variable;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.Optional;

public class WorkflowValueProvider implements RequestContextVariableValueProvider
{
  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    IWorkflowSession workflowSession = IWorkflowSession.current();
    factory.setIvyMember("wf", workflowSession.getWorkflowContext());
    factory.setIvyMember("session", workflowSession);
    ITask task = ITask.current();
    factory.setIvyMember("task", task);
    // With no current task, case is bound to null rather than calling getCase on null.
    factory.setIvyMember("case", Optional.ofNullable(task).map(ITask::getCase).orElse(null));
  }
}
