package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * Executed when a CallSubProcess flow is continued after a waiting call end event.
 */
public interface ICallEndEventExecutor<C, S>  extends IBpmnElementExecutor<C>
{

  /**
   * @param element the element to be executed
   * @param callData input data provided during call
   * @param processData the process data for the activity
   * @param bpmnContext the context of the current bpmn execution
   * @return the process data for the next node
   * @throws BpmError if anything went wrong during result handling
   */
  Object execute(C element, S callData, Object processData,
          IBpmnExecutionContext bpmnContext) throws BpmError;
}
