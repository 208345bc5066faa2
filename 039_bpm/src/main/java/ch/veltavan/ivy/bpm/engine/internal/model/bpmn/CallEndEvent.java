/*
 * Models a call end event: an element with only a flow input, whose behaviour is supplied by a
 * CallEndEventExecutorAdapter built from the given meta info. The type parameters C, S and E exist
 * only on the constructor, where they tie the executor's config types to the adapter; the element
 * itself keeps no generic state.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallEndEventExecutor;

public class CallEndEvent extends BpmnProcessElement
{
  /**
   * Made at field initialization with this element as owner, and returned unchanged by
   * getFlowInputs.
   */
  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs = ConnectorPointsCreator.createFlowInput(this);

  public <C, S, E extends ICallEndEventExecutor<C, S>> CallEndEvent(ch.veltavan.ivy.bpm.engine.internal.model.Process process, ProcessElementInfo info, IBpmnElementMetaInfo<C, E> metaInfo)
  {
    super(process, info, new CallEndEventExecutorAdapter<>(metaInfo));
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getFlowInputs()
  {
    return this.flowInputs;
  }

}
