/*
 * Resumes a task that waits on a signal boundary event. resumeTask reads the task's stored in
 * value and looks up the signal event the task received from the workflow signal history. It then
 * runs the configured parameter mapping with both values bound and returns the out value with the
 * task's call stack as ResumeData. evaluateVariables exposes only the received signal event for
 * debugging.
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

  /**
   * The task is injected rather than taken from the method arguments, and every lookup below reads
   * from it.
   */
  @Inject
  private ITask task;

  @Inject
  private IWorkflowContext workflowContext;

  @Override
  public ResumeData resumeTask(SignalBoundaryEventConfig config, IBpmnExecutionContext context) {
    Object in = getProcessData();
    ISignalEvent event = getSignalEvent();
    Object out = executeParameterMapping(in, event, config.parameterMapping());
    // The call stack comes from the same stored process data as the in value.
    return new ResumeData(out, getCallStack());
  }

  private ISignalEvent getSignalEvent() {
    ISignalEvent signalEvent = workflowContext.signals().history().getSignaledTask(task).getReceivedEvent();
    // A signaled task that has no received event fails here, so null is never bound to the
    // mapping's signal variable.
    if (signalEvent == null) {
      throw new IllegalStateException("Creation of signal event should not return null for task " + task);
    }
    return signalEvent;
  }

  private Object getProcessData() {
    IProcessData processData = task.getInternalProcessData();
    // The in value is stored in the task's process data under the IN variable's name.
    return processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
  }

  private ICallStack getCallStack() {
    IProcessData processData = task.getInternalProcessData();
    return processData.getCallStack();
  }

  private Object executeParameterMapping(Object processData, Object event, IvyScriptCode parameterMapping) {
    return parameterMappingExecutor.forScript(parameterMapping)
        .withValueForInVariable(processData)
        .withValueForVariable(event, IvyScriptProcessVariables.SIGNAL_EVENT)
        .execute()
        .getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateVariables(SignalBoundaryEventConfig config) {
    // Calls getSignalEvent, so it throws the same IllegalStateException when no event was
    // received.
    return Arrays.asList(new Variable(IvyScriptProcessVariables.SIGNAL_EVENT.getVariableName(), getSignalEvent()));
  }
}
