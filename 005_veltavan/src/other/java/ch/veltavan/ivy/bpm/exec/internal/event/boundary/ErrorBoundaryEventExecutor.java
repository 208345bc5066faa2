/*
 * Runs the parameter mapping of an error boundary event when a BPM error is caught. handleError
 * binds the process data as the in variable and the error under the ERROR name in the injected
 * script executor, runs the configured mapping, and returns the resulting out value. Expiry
 * handling is not supported and throws IllegalStateException.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.boundary;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IErrorStartEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import jakarta.inject.Inject;

import java.util.List;

class ErrorBoundaryEventExecutor implements IErrorStartEventExecutor<ErrorBoundaryEventConfig> {

  /**
   * The same injected executor serves both the mapping run and the variable evaluation, with its
   * builder-style calls chained.
   */
  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;

  @Override
  public ResumeData handleExpiry(ErrorBoundaryEventConfig config, IBpmnExecutionContext context) {
    throw new IllegalStateException(getClass().getSimpleName() + " does not support handleExpiry");
  }

  @Override
  public Object handleError(ErrorContext<ErrorBoundaryEventConfig> errorContext) {
    BpmError error = errorContext.getError();
    return executeParameterMapping(errorContext.getIn(), error, errorContext.getConfig().parameterMapping());
  }

  /**
   * The script is set first, then the two bindings, then execute. The returned value is whatever
   * the mapping assigned to out.
   */
  private Object executeParameterMapping(Object processData, BpmError error, IvyScriptCode parameterMapping) {
    return parameterMappingExecutor
      .forScript(parameterMapping)
      .withValueForInVariable(processData)
      .withValueForVariable(error, IvyScriptProcessVariables.ERROR)
      .execute()
      .getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateExpiryVariables(ErrorBoundaryEventConfig config) {
    throw new IllegalStateException(getClass().getSimpleName() + " does not support handleExpiry");
  }

  @Override
  public List<Variable> evaluateErrorVariables(ErrorContext<ErrorBoundaryEventConfig> errorContext) {
    // Binds the same in and error values as handleError but evaluates variables instead of running
    // the mapping, so the debugger sees what the mapping would receive.
    return parameterMappingExecutor.withValueForInVariable(errorContext.getIn())
        .withValueForVariable(errorContext.getError(), IvyScriptProcessVariables.ERROR)
        .evaluateVariables();
  }
}
