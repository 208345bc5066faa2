package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.List;

/**
 * Executor for the process starting event so that we can pass data along the flow
 */
public interface IStartEventExecutor<C> extends IBpmnElementExecutor<C>
{

  /**
   * Create the process data for a process start execution
   * 
   * @param element the element to be executed
   * @param context the context of the current bpmn execution
   * @return the process data for the next node
   * @throws BpmError if anything went wrong during result handling
   */
  Object createProcessData(C element, IBpmnExecutionContext context) throws BpmError;
  
  /**
   * Evaluates input variables from createProcessData
   * 
   * @param element the element to be executed
   * @return input variables
   */
  List<Variable> evaluateVariables(C element);
}
