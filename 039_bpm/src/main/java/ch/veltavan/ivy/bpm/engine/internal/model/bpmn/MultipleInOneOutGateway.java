/*
 * Models a gateway with several named flow inputs and one flow output. The input names passed to
 * the constructor decide which inputs exist, while the single output is created in the field
 * initializer. The meta info is wrapped in a MultipleInOneOutGatewayExecutorAdapter that the
 * superclass receives, and that adapter tells the executor which input a token arrived on.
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
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IMultipleInOneOutGatewayExecutor;

import java.util.List;

public class MultipleInOneOutGateway extends BpmnProcessElement
{
  /**
   * Assigned in the constructor rather than inline, because it depends on the inputNames argument.
   */
  private final ConnectorPoints<ProcessElementInput,InputName> flowInputs;
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs = ConnectorPointsCreator.createFlowOutput(this);

  public<C, E extends IMultipleInOneOutGatewayExecutor<C>> MultipleInOneOutGateway(Process process,
          ProcessElementInfo params,
          IBpmnElementMetaInfo<C,E> bpmnElementMetaInfo,
          List<InputName> inputNames)
  {
    super(process, params, new MultipleInOneOutGatewayExecutorAdapter<>(bpmnElementMetaInfo));
    // The inputs come from the caller's list of names; the constructor adds none of its own.
    this.flowInputs = ConnectorPointsCreator.createFlowInputs(this, inputNames);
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
