/*
 * Declares the script members wf, session, task and case with their types and help texts for the
 * scripting layer. The names and types match the values that WorkflowValueProvider binds for each
 * request.
 */
package ch.veltavan.ivy.workflow.internal.variable;

import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.stream.Stream;

public class WorkflowVariablesProvider implements IvyMemberVariableProvider {

  @Override
  public Stream<ScriptVar> ivyMembers() {
    ScriptVar wf = ScriptVar.create("wf", IWorkflowContext.class)
            .helpText("Provides access to runtime information of the workflow subsystem (with respect to the current session).");
    ScriptVar session = ScriptVar.create("session", IWorkflowSession.class)
            .helpText("Provides information about the currently active session.");
    ScriptVar task = ScriptVar.create("task", ITask.class)
            .helpText("The currently executed task.");
    // The local is named caze because case is a Java keyword; the script-visible name stays case.
    ScriptVar caze = ScriptVar.create("case", ICase.class)
            .helpText("The currently executed case.");
    return Stream.of(wf, session, task, caze);
  }

}
