package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * Executor for plain process elements. These activities just hand over the
 * control flow immediately to the next process element as soon as the activity
 * has been initiated, never to the end user.
 *
 */
public interface ISimpleActivityExecutor<C> extends IBpmnElementExecutor<C>
{

  /**
   * Execute the activity.
   *
   * @param element the element to be executed
   * @param processData the process data for the activity
   * @param bpmnContext the context of the current bpmn execution
   * @return the process data for the next node
   * @throws BpmError if anything went wrong during execution
   */
  Object execute(C element, Object processData, IBpmnExecutionContext bpmnContext)
          throws BpmError;
}
