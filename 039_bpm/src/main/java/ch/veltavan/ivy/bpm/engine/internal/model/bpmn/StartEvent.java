package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;

import java.util.List;

/**
 * Process element for a BPMN start event, executed through an {@link IStartEventExecutor}
 * described by the given {@link IBpmnElementMetaInfo}.
 * In addition, this class provides a flow output for the StartEvent, which is filled with data on
 * entry.
 *
 */
public class StartEvent extends BpmnProcessElement
{
  /**
   * Outputs only. A start event has no flow input, and tokens begin here through entry.
   */
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;
  private final List<ProcessEntryPath> entryPaths;

  public <C, E extends IStartEventExecutor<C>> StartEvent(ch.veltavan.ivy.bpm.engine.internal.model.Process process, ProcessElementInfo info,
          IBpmnElementMetaInfo<C, E> metaInfo, List<ProcessEntryPath> entryPaths)
  {
    super(process, info, new StartEventExecutorAdapter<>(metaInfo));
    // Runs after super, so construction fails when entryPaths is empty. Such an element could
    // never be entered.
    API.checkParameterNotEmpty(entryPaths, "entryPaths");
    this.flowOutputs = ConnectorPointsCreator.createFlowOutput(this);
    // The list is stored as given, not copied, so later changes by the caller show through
    // getProcessEntryPaths.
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
