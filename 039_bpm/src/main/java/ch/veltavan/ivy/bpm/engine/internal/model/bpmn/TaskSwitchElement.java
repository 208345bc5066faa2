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
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Process element for a BPMN task switch, executed through an {@link ITaskSwitchElementExecutor}
 * described by the given {@link IBpmnElementMetaInfo}.
 * 
 * In addition, this class provides the flow inputs, flow outputs and process entry paths of the TaskSwitchElement.
 *
 */
public class TaskSwitchElement extends BpmnProcessElement
{
  /**
   * Several named inputs and outputs, taken from the lists given to the constructor.
   */
  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs;
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;
  /**
   * The empty list is always overwritten by the constructor with the caller's list, which is
   * stored without copying and without a null or empty check.
   */
  private List<ProcessEntryPath> entryPaths = new ArrayList<>();

  public <C, E extends ITaskSwitchElementExecutor<C>> TaskSwitchElement(ch.veltavan.ivy.bpm.engine.internal.model.Process process,
          ProcessElementInfo info, IBpmnElementMetaInfo<C, E> metaInfo, List<InputName> inputs,
          List<OutputName> outputs, List<ProcessEntryPath> entryPaths)
  {
    super(process, info, new TaskSwitchElementExecutorAdapter<>(metaInfo));
    // Unlike the single-flow activities, inputs and outputs are built from name lists. This lets
    // execute pass input.getName() on, and lets a resume pick the output by name.
    this.flowInputs = ConnectorPointsCreator.createFlowInputs(this, inputs);
    this.flowOutputs = ConnectorPointsCreator.createFlowOutputs(this, outputs);
    this.entryPaths = entryPaths;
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
   * Returns the process entry paths to enter this process element.
   * One element may have multiple process entry paths from outside the process (eventually with different names).
   * 
   * @return list of process entry paths
   * 
   */
  @Override
  public List<ProcessEntryPath> getProcessEntryPaths()
  {
    return entryPaths;
  }
}
