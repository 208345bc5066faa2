/*
 * Handles an error boundary event once an error is caught. The parameter mapping script built by
 * the factory runs with the incoming process data as the in variable and the BpmError bound under
 * the error variable name. Its out variable becomes the continuing process data. Expiry is not
 * supported, and both expiry methods always throw.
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

  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;

  @Override
  public ResumeData handleExpiry(ErrorBoundaryEventConfig config, IBpmnExecutionContext context) {
    throw new IllegalStateException(getClass().getSimpleName() + " does not support handleExpiry");
  }

  @Override
  public Object handleError(ErrorContext<ErrorBoundaryEventConfig> errorContext) {
    var error = errorContext.getError();
    return executeParameterMapping(errorContext.getIn(), error, errorContext.getConfig().parameterMapping());
  }
  
  /**
   * The error is bound next to in before execution, so the mapping script can read both when
   * assigning out.
   */
  private Object executeParameterMapping(Object processData, BpmError error, IvyScriptCode parameterMapping) {
    return parameterMappingExecutor.forScript(parameterMapping)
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
    return parameterMappingExecutor
            .withValueForInVariable(errorContext.getIn())
            .withValueForVariable(errorContext.getError(), IvyScriptProcessVariables.ERROR)
            .evaluateVariables();
  }
}
