/*
 * Turns one ExecutionResult into the next ExecutionSteps to run. createSteps starts a fresh list
 * on each call, adds steps for every output token, then adds at most one process-call or
 * continue-at-caller step, and finally an optional background-operation start step.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundTask;
import ch.veltavan.ivy.bpm.engine.internal.background.StartBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoint;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ExecutionStepCreator
{
  
  private final ExecutionResult result;
  /**
   * Created anew by createSteps; the private add methods append to it and so work only during that
   * call.
   */
  private List<ExecutionStep> executionSteps;

  ExecutionStepCreator(ExecutionResult result)
  {
    this.result = result;
  }
  
  List<ExecutionStep> createSteps()
  {
    executionSteps = new ArrayList<>();
    Map<ConnectorPoint<?>, ProcessToken> outputTokens = result.getOutputTokens();
    for (Map.Entry<ConnectorPoint<?>, ProcessToken> entry : outputTokens.entrySet())
    {
      addExecutionStepsFor(entry.getKey(), entry.getValue());
    }
    
    addProcessCallExecutionSteps();
    addBackgroundOperationStartStep();
    return executionSteps;
  }

  private void addExecutionStepsFor(ConnectorPoint<?> connectorPoint, ProcessToken token)
  {
    // An output fans out to one step per connected input, each carrying the same token. For
    // example, an output wired to two inputs with token T yields two ProcessElementExecution steps
    // holding T; an output with no connections yields none.
    if (connectorPoint instanceof ProcessElementOutput)
    {
      ProcessElementOutput output = (ProcessElementOutput)connectorPoint;
      for (ProcessElementInput input : output.getConnectedTo())
      {
        executionSteps.add(new ProcessElementExecution(input, output, token));
      }
      return;
    }
    // Any connector point that is not an output is cast to an input and gets a step with no
    // originating output; another ConnectorPoint type would raise ClassCastException here.
    ProcessElementInput input = (ProcessElementInput)connectorPoint;
    executionSteps.add(new ProcessElementExecution(input, null, token));
  }

  private void addProcessCallExecutionSteps()
  {
    ProcessToken token = result.getFirstToken();
    // With no first token, neither a call step nor a continuation step is added.
    if (token == null)
    {
      return;
    }

    ProcessCallTarget processCallTarget = result.getProcessCallTarget();
    // A call target takes precedence: the continue-after-interruption flag is checked only when no
    // call target is set.
    if (processCallTarget != null)
    {
      executionSteps.add(new ProcessCallExecution(processCallTarget, token));
      return;
    }
    
    boolean callCallerAfterInterruption = result.callCallerAfterInterruption();
    if (callCallerAfterInterruption)
    {
      executionSteps.add(new ContinueAtCallerAfterInterruptExecution(token));
    }
    
  }
  
  private void addBackgroundOperationStartStep()
  {
    BackgroundTask backgroundTask = result.getBackgroundTask();
    if (backgroundTask == null)
    {
      return;
    }
    executionSteps.add(new StartBackgroundOperation(backgroundTask));
  }

}
