/*
 * Turns one ExecutionResult into the list of ExecutionStep objects that run next. Steps are added
 * in a fixed order: first those for the output tokens in map order, then at most one call or
 * continue-at-caller step, then at most one background start step.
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

class ExecutionStepCreator {

  /**
   * A new list replaces this one on each createSteps call, and the returned list is this field
   * itself.
   */
  private List<ExecutionStep> executionSteps;
  private final ExecutionResult result;

  ExecutionStepCreator(ExecutionResult result) {
    this.result = result;
  }

  List<ExecutionStep> createSteps() {
    executionSteps = new ArrayList<>();
    Map<ConnectorPoint<?>, ProcessToken> outputTokens = result.getOutputTokens();
    for (Map.Entry<ConnectorPoint<?>, ProcessToken> entry : outputTokens.entrySet()) {
      addExecutionStepsFor(entry.getKey(), entry.getValue());
    }
    addProcessCallExecutionSteps();
    addBackgroundOperationStartStep();
    return executionSteps;
  }

  private void addExecutionStepsFor(ConnectorPoint<?> connectorPoint, ProcessToken token) {
    // An output connected to two inputs yields two steps that share the same token object; an
    // output with no connections yields none.
    if (connectorPoint instanceof ProcessElementOutput output) {
      for (ProcessElementInput input : output.getConnectedTo()) {
        executionSteps.add(new ProcessElementExecution(input, output, token));
      }
    } else {
      // Any key that is not an output is treated as an input and started directly with no source
      // output; any other ConnectorPoint subtype would throw ClassCastException here.
      ProcessElementInput input = (ProcessElementInput) connectorPoint;
      executionSteps.add(new ProcessElementExecution(input, null, token));
    }
  }

  private void addProcessCallExecutionSteps() {
    ProcessToken token = result.getFirstToken();
    if (token == null) {
      return;
    }

    ProcessCallTarget processCallTarget = result.getProcessCallTarget();
    // A call target takes precedence over the interrupt flag, so at most one of these two steps is
    // added.
    if (processCallTarget != null) {
      executionSteps.add(new ProcessCallExecution(processCallTarget, token));
      return;
    }

    boolean callCallerAfterInterruption = result.callCallerAfterInterruption();
    if (callCallerAfterInterruption) {
      executionSteps.add(new ContinueAtCallerAfterInterruptExecution(token));
      return;
    }
  }

  private void addBackgroundOperationStartStep() {
    BackgroundTask backgroundTask = result.getBackgroundTask();
    if (backgroundTask == null) {
      return;
    }
    executionSteps.add(new StartBackgroundOperation(backgroundTask));
  }
}
