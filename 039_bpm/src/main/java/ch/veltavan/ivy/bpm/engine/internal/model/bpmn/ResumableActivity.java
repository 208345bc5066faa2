package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IResumableActivityExecutor;

import java.util.List;

/**
 * Process element for a resumable BPMN activity, executed through an {@link IResumableActivityExecutor}
 * described by the given {@link IBpmnElementMetaInfo}.
 * 
 * In addition, this class provides a flow input, a flow output and a single resume entry path.
 *
 */
public class ResumableActivity extends BpmnActivity
{
  /**
   * One flow input and one flow output, created once per element and never replaced.
   */
  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs;
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;
  private final List<ProcessEntryPath> processEntryPaths;

  /**
   * Unlike SimpleActivity, this element can be entered from outside the process, through exactly
   * one resume path.
   */
  public <C, E extends IResumableActivityExecutor<C>> ResumableActivity(ch.veltavan.ivy.bpm.engine.internal.model.Process process, ProcessElementInfo info,
          IBpmnElementMetaInfo<C, E> metaInfo, ProcessEntryPath resumePath)
  {
    super(process, info, new ResumableActivityExecutorAdapter<>(metaInfo));
    // Connector points are built from this element, so they can only be created after the super
    // constructor has run.
    this.flowInputs = ConnectorPointsCreator.createFlowInput(this);
    this.flowOutputs = ConnectorPointsCreator.createFlowOutput(this);
    // List.of gives a fixed one-element list and throws NullPointerException on a null resumePath,
    // so a resume path is required.
    this.processEntryPaths = List.of(resumePath);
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

  /**
   * Returns the list of process entry paths.
   * 
   * @return list of process entry paths
   */
  @Override
  public List<ProcessEntryPath> getProcessEntryPaths()
  {
    // The returned list is unmodifiable, so callers cannot add entry paths.
    return this.processEntryPaths;
  }
}
