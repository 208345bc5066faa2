package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputProcessDataSet;
import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * Gateway with several inputs and one output; execute receives the InputName the flow entered
 * through, so implementations can tell the incoming branches apart.
 */
public interface IMultipleInOneOutGatewayExecutor<C> extends IBpmnElementExecutor<C>
{

  /**
   * Execute the gateway.
   *
   * @param element the elementConfig to be executed
   * @param inputName the name of the input through which the bpmn execution enters this node
   * @param processData the process data for the activity
   * @param context the context of the current bpmn execution
   * @return the OutputProcessDataSet for the next node(s)
   * @throws BpmError if anything went wrong during execution
   */
  OutputProcessDataSet execute(C element, 
          InputName inputName, Object processData,
          IBpmnExecutionContext context) throws BpmError;
}
