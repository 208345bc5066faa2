package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.List;

/**
 * Executor around a subprocess call: callEntry yields the ProcessCall to perform, which may be
 * empty or a mock, and callExit gets the call's input and output.
 */
public interface ICallProcessElementExecutor<C> extends IBpmnElementExecutor<C>
{
  /**
   * Executed before a subprocess is started.
   */
  ProcessCall callEntry(C element, Object processData,
          IBpmnExecutionContext bpmnContext) throws BpmError;

  /**
   * Executed when a CallSubProcess flow is continued.
   */
  Object callExit(C element, Object input, Object output,
          IBpmnExecutionContext bpmnContext) throws BpmError;
  
  /**
   * Evaluates input variables from callEntry
   * 
   * @param element the element to be executed
   * @return input variables
   */
  List<Variable> evaluateCallEntryVariables(C element, Object processData, IBpmnExecutionContext bpmnContext);
  
  /**
   * Evaluates output variables from callExit
   * 
   * @param element the element to be executed
   * @return output variables
   */
  List<Variable> evaluateCallExitVariables(C element, Object input, Object output, IBpmnExecutionContext bpmnContext);
}
