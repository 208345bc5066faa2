/*
 * Creates the process data for a signal start event. HTTP requests are refused first. The data
 * object is then created, and the event this task received is looked up in the workflow's signal
 * history. The mapping script runs with the data as its in variable and the event as the signal
 * variable, and its out value becomes the process data. evaluateVariables exposes only that signal
 * event.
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

/**
 * The executor for a signal start event.
 */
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
    Object processData = processDataCreator.createProcessData(config.processDataType());
    ISignalEvent event = getSignalEvent();
    return executeParameterMapping(processData, event, config.parameterMapping());
  }  

  private void checkIfStartAllowed() {
    // Any HTTP request is rejected, and as an IllegalStateException rather than an HTTP status
    // error.
    if (request instanceof IHttpRequest) {
      throw new IllegalStateException("This signal start element cannot be started by an external HTTP request.");
    }
  }

  private ISignalEvent getSignalEvent() {
    var signalEvent = workflowContext.signals().history()
            .getSignaledTask(task)
            .getReceivedEvent();
    // A signaled task without a received event is treated as an error and reported with the task.
    if(signalEvent == null) {
      throw new IllegalStateException("Creation of signal event should not return null for task " + task);
    }
    return signalEvent;
  }
  
  /**
   * Unlike the request start, the data is bound as the in variable, the result is read from out,
   * and the script is not run as system.
   */
  private Object executeParameterMapping(Object processData, Object event, IvyScriptCode parameterMapping) {
    return parameterMappingExecutor
      .forScript(parameterMapping)
      .withValueForInVariable(processData)
      .withValueForVariable(event, IvyScriptProcessVariables.SIGNAL_EVENT)
      .execute()
      .getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateVariables(SignalStartEventConfig config) {
    // Looks up the signal event again on each call, so it throws under the same conditions as
    // process data creation.
    var signalVariable = new Variable(IvyScriptProcessVariables.SIGNAL_EVENT.getVariableName(), getSignalEvent());
    return Arrays.asList( signalVariable );
  }

}
