package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * Executor for the process starting event so that we can pass data along the flow
 */
public interface IEmbeddedStartEventExecutor<C> extends IBpmnElementExecutor<C>
{

  /**
   * Create the process data for a process start execution
   * 
   * @param element the element to be executed
   * @param processData the process data for the activity
   * @param bpmnContext the context of the current bpmn execution
   * @return the process data for the next node
   * @throws BpmError if anything went wrong during result handling
   */
  Object createProcessData(C element, Object processData, IBpmnExecutionContext bpmnContext) throws BpmError;
}
