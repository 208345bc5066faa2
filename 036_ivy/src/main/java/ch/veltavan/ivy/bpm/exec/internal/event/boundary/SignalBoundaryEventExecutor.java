/*
 * Resumes a task that was waiting on a signal boundary event. The incoming process data and the
 * call stack are read from the injected task's stored process data. The received signal event is
 * taken from the workflow's signal history for that task. The parameter mapping script runs with
 * in and the signal event bound, and its out value plus the stored call stack form the ResumeData.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.boundary;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBoundaryEventTaskExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;

import jakarta.inject.Inject;

import java.util.Arrays;
import java.util.List;

class SignalBoundaryEventExecutor implements IBoundaryEventTaskExecutor<SignalBoundaryEventConfig> {

  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;

  @Inject
  private ITask task;

  @Inject
  private IWorkflowContext workflowContext;

  @Override
  public ResumeData resumeTask(SignalBoundaryEventConfig config, IBpmnExecutionContext context) {
    var in = getProcessData();
    var event = getSignalEvent();

    Object out = executeParameterMapping(in, event, config.parameterMapping());
    // The call stack is not changed by the mapping; the task's stored stack is returned along with
    // the new data.
    return new ResumeData(out, getCallStack());
  }

  private ISignalEvent getSignalEvent() {
    // Looks up the record for this task in the signal history and takes the event it received; a
    // null event is turned into an IllegalStateException naming the task.
    ISignalEvent signalEvent = workflowContext.signals().history()
            .getSignaledTask(task).getReceivedEvent();
    if (signalEvent == null) {
      throw new IllegalStateException("Creation of signal event should not return null for task " + task);
    }
    return signalEvent;
  }

  private Object getProcessData() {
    IProcessData processData = task.getInternalProcessData();
    // The in value is stored in the task's process data under the in variable's name.
    return processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
  }

  private ICallStack getCallStack() {
    IProcessData processData = task.getInternalProcessData();
    return processData.getCallStack();
  }

  /**
   * The signal event is bound under the signal event variable name, so the mapping script can read
   * it next to in.
   */
  private Object executeParameterMapping(Object processData, Object event, IvyScriptCode parameterMapping) {
    return parameterMappingExecutor.forScript(parameterMapping)
            .withValueForInVariable(processData)
            .withValueForVariable(event, IvyScriptProcessVariables.SIGNAL_EVENT)
            .execute()
            .getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateVariables(SignalBoundaryEventConfig config) {
    return Arrays.asList(new Variable(IvyScriptProcessVariables.SIGNAL_EVENT.getVariableName(), getSignalEvent()));
  }
}
