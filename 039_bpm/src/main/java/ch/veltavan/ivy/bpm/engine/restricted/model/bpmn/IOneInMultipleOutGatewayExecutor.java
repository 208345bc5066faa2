package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.model.OutputProcessDataSet;
import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * Gateway with one input and several outputs; the returned OutputProcessDataSet carries the
 * process data for the next node or nodes.
 */
public interface IOneInMultipleOutGatewayExecutor<C> extends IBpmnElementExecutor<C>
{

  /**
   * Execute the gateway.
   *
   * @param element the elementConfig to be executed
   * @param processData the process data for the activity
   * @param context the context of the current bpmn execution
   * @return the OutputProcessDataSet for the next node(s)
   * @throws BpmError if anything went wrong during execution
   */
  OutputProcessDataSet execute(C element,
          Object processData, IBpmnExecutionContext context)
          throws BpmError;
}
