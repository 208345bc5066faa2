package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * End event inside an embedded subprocess; unlike IEndEventExecutor it returns process data for
 * the next node.
 */
public interface IEmbeddedEndEventExecutor<C>  extends IBpmnElementExecutor<C>
{

  /**
   * @param element the element to be executed
   * @param processData the process data for the activity
   * @param bpmnContext the context of the current bpmn execution
   * @return the process data for the next node
   * @throws BpmError if anything went wrong during result handling
   */
  Object execute(C element, Object processData, IBpmnExecutionContext bpmnContext) throws BpmError;
}
