/*
 * Models the end event inside an embedded subprocess. Tokens arrive on its flow input and leave
 * through the embedded-end outputs, which carry them out of the embedded part.
 * `EmbeddedEndEventExecutorAdapter` does the work. The connector points are created once in the
 * constructor from this element and returned by the getters.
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
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedEndEventExecutor;

public class EmbeddedEndEvent extends BpmnProcessElement {

  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs;
  private final ConnectorPoints<ProcessElementOutput, OutputName> embeddedEndOutputs;

  public <C, E extends IEmbeddedEndEventExecutor<C>>//
    EmbeddedEndEvent(ch.veltavan.ivy.bpm.engine.internal.model.Process parent, ProcessElementInfo info, IBpmnElementMetaInfo<C, E> metaInfo)
  {
    super(parent, info, new EmbeddedEndEventExecutorAdapter<>(metaInfo));
    flowInputs = ConnectorPointsCreator.createFlowInput(this);
    // `EmbeddedEndEventExecutorAdapter.execute` sends the token to the default of these outputs
    // after the executor has produced the new process data.
    embeddedEndOutputs = ConnectorPointsCreator.createEmbeddedEndOutput(this);
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getFlowInputs()
  {
    return flowInputs;
  }

  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getEmbeddedEndOutputs()
  {
    return embeddedEndOutputs;
  }

}
