/*
 * Models the start event inside an embedded subprocess. Tokens arrive on its embedded-start inputs
 * and enter the embedded part through its flow outputs. `EmbeddedStartEventExecutorAdapter` does
 * the work. The connector points are created once in the constructor and returned by the getters.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedStartEventExecutor;

public class EmbeddedStartEvent extends BpmnProcessElement {

  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;
  private final ConnectorPoints<ProcessElementInput, InputName> embeddedStartInputs;

  public <C, E extends IEmbeddedStartEventExecutor<C>>
    EmbeddedStartEvent(ch.veltavan.ivy.bpm.engine.internal.model.Process parent, ProcessElementInfo info, IBpmnElementMetaInfo<C, E> metaInfo)
  {
    super(parent, info, new EmbeddedStartEventExecutorAdapter<>(metaInfo));
    flowOutputs = ConnectorPointsCreator.createFlowOutput(this);
    // These inputs mirror the embedded-end outputs of `EmbeddedEndEvent`: this element is where a
    // token enters the embedded part, and the end event is where it leaves.
    embeddedStartInputs = ConnectorPointsCreator.createEmbeddedStartInput(this);
  }

  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs()
  {
    return flowOutputs;
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getEmbeddedStartInputs()
  {
    return embeddedStartInputs;
  }

}
