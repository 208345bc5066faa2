/*
 * Models a gateway with one flow input and several named flow outputs. The output names passed to
 * the constructor decide which outputs exist. The meta info is wrapped in a
 * OneInMultipleOutGatewayExecutorAdapter that the superclass receives, and that adapter creates
 * one outgoing token per output the executor fills.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.Process;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IOneInMultipleOutGatewayExecutor;

import java.util.List;

public class OneInMultipleOutGateway extends BpmnProcessElement
{
  private final ConnectorPoints<ProcessElementInput,InputName> flowInputs = ConnectorPointsCreator.createFlowInput(this);
  /**
   * Assigned in the constructor rather than inline, because it depends on the outputNames
   * argument.
   */
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;

  public<C, E extends IOneInMultipleOutGatewayExecutor<C>> OneInMultipleOutGateway(Process process,
          ProcessElementInfo params,
          IBpmnElementMetaInfo<C,E> bpmnElementMetaInfo,
          List<OutputName> outputNames)
  {
    super(process, params, new OneInMultipleOutGatewayExecutorAdapter<>(bpmnElementMetaInfo));
    // These outputs are the ones the adapter later looks up by the names the executor returns.
    this.flowOutputs = ConnectorPointsCreator.createFlowOutputs(this, outputNames);
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getFlowInputs()
  {
    return flowInputs;
  }

  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs()
  {
    return flowOutputs;
  }
}
