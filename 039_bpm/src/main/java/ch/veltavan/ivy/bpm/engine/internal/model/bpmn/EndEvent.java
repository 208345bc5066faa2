/*
 * Models an end event: it has one flow input and a flag, fixed at construction, for throwing
 * errors one level up. The meta info is wrapped in an EndEventExecutorAdapter and given to the
 * superclass, so running this element runs the configured end event executor.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.Process;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;

public class EndEvent extends BpmnProcessElement
{
  /**
   * Field initializers run after the superclass constructor returns, so the input is created with
   * a fully constructed element as its owner.
   */
  private final ConnectorPoints<ProcessElementInput,InputName> flowInputs = ConnectorPointsCreator.createFlowInput(this);
  /**
   * Set only by the constructor and read through isThrowErrorOneLevelUp; this class does not act
   * on it.
   */
  private final boolean isThrowErrorOneLevelUp;

  public <C, E extends IEndEventExecutor<C>> EndEvent(Process process,
          ProcessElementInfo params,
          IBpmnElementMetaInfo<C,E> bpmnElementMetaInfo,
          boolean isThrowErrorOneLevelUp)
  {
    super(process, params, new EndEventExecutorAdapter<>(bpmnElementMetaInfo));
    this.isThrowErrorOneLevelUp = isThrowErrorOneLevelUp;
  }

    @Override
  public ConnectorPoints<ProcessElementInput, InputName> getFlowInputs()
  {
    return flowInputs;
  }

  public boolean isThrowErrorOneLevelUp()
  {
    return isThrowErrorOneLevelUp;
  }
}
