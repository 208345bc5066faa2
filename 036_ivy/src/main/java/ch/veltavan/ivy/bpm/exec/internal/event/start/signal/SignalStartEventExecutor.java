/*
 * Creates process data for a process started by a signal rather than by a request.
 * createProcessData rejects HTTP requests, creates the data and looks up the signal event the
 * current task received in the signal history. It then runs the output mapping with the data as in
 * variable and the event under the signal event variable name. evaluateVariables exposes that same
 * event for debugging.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.signal;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.ProcessDataCreator;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;

import jakarta.inject.Inject;

import java.util.Arrays;
import java.util.List;

public class SignalStartEventExecutor implements IStartEventExecutor<SignalStartEventConfig> {

  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;
  @Inject
  private ProcessDataCreator processDataCreator;
  @Inject
  private IProcessRequest request;
  @Inject
  private ITask task;
  @Inject
  private IWorkflowContext workflowContext;

  @Override
  public Object createProcessData(SignalStartEventConfig config, IBpmnExecutionContext context) {
    checkIfStartAllowed();
    var processData = processDataCreator.createProcessData(config.processDataType());
    var event = getSignalEvent();

    return executeParameterMapping(processData, event, config.parameterMapping());
  }

  private void checkIfStartAllowed() {
    // Any request implementing IHttpRequest is refused with an IllegalStateException before data
    // is created.
    if (request instanceof IHttpRequest) {
      throw new IllegalStateException("This signal start element cannot be started by an external HTTP request.");
    }
  }

  private ISignalEvent getSignalEvent() {
    // The event comes from the signal history entry for this task; a missing event is treated as
    // an illegal state.
    var signalEvent = workflowContext.signals().history().getSignaledTask(task).getReceivedEvent();
    if (signalEvent == null) {
      throw new IllegalStateException("Creation of signal event should not return null for task " + task);
    }
    return signalEvent;
  }

  private Object executeParameterMapping(Object processData, Object event, IvyScriptCode parameterMapping) {
    // processData is passed as the in variable while the result is read from out, which the
    // factory's script declares before its output mappings.
    var executionResult = parameterMappingExecutor
            .forScript(parameterMapping)
            .withValueForInVariable(processData)
            .withValueForVariable(event, IvyScriptProcessVariables.SIGNAL_EVENT)
            .execute();
    return executionResult.getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateVariables(SignalStartEventConfig config) {
    // Only the signal event is listed, and like createProcessData this throws if the task has no
    // received event.
    return Arrays.asList(new Variable(IvyScriptProcessVariables.SIGNAL_EVENT.getVariableName(), getSignalEvent()));
  }
}
