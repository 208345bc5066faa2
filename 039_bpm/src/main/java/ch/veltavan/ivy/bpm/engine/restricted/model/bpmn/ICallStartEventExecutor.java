package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.List;

/**
 * Executor for the process starting event so that we can pass data along the flow
 */
public interface ICallStartEventExecutor<C> extends IBpmnElementExecutor<C>
{

  /**
   * Create the process data for a call start event execution
   * 
   * @param element the element to be executed
   * @param data input data provided during call
   * @param bpmnContext the context of the current bpmn execution
   * @return the process data for the next node
   * @throws BpmError if anything went wrong during result handling
   */
  Object createProcessData(C element, Object data, IBpmnExecutionContext bpmnContext) throws BpmError;
  
  /**
   * Evaluates input variables from createProcessData
   * 
   * @param element the element to be executed
   * @param data input data provided during call
   * @param context bpm context
   * @return input variables
   */
  List<Variable> evaluateVariables(C element, Object data, IBpmnExecutionContext context);
}
