package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityExecutor;

/**
 * Process element for a simple BPMN activity, executed through an {@link ISimpleActivityExecutor}
 * described by the given {@link IBpmnElementMetaInfo}.
 * 
 * In addition, this class provides a flow input and a flow output for the activity.
 *
 */
public class SimpleActivity extends BpmnActivity
{
  /**
   * One flow input and one flow output, created once per element and never replaced.
   */
  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs;
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;

  /**
   * This element declares no process entry paths of its own, and its adapter's entry throws.
   */
  public <C, E extends ISimpleActivityExecutor<C>> SimpleActivity(ch.veltavan.ivy.bpm.engine.internal.model.Process process,
          ProcessElementInfo info, IBpmnElementMetaInfo<C, E> metaInfo)
  {
    super(process, info, new SimpleActivityExecutorAdapter<>(metaInfo));
    // Connector points are built from this element, so they can only be created after super has
    // run.
    this.flowInputs = ConnectorPointsCreator.createFlowInput(this);
    this.flowOutputs = ConnectorPointsCreator.createFlowOutput(this);
  }

  /**
   * Returns the flow inputs of this element
   *
   * @return Flow inputs of this element
   *
   */
  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getFlowInputs()
  {
    return this.flowInputs;
  }

  /**
   * Returns the flow outputs of this element
   *
   * @return Flow outputs of this element
   *
   */
  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs()
  {
    return this.flowOutputs;
  }
}
