/*
 * Models a dialog call activity: an element with flow inputs, flow outputs and a list of process
 * entry paths, whose behaviour is supplied by a DialogCallActivityExecutorAdapter made from the
 * given meta info. The constructor's type parameters only tie the executor's config type to that
 * adapter; the element itself stores no generic state.
 */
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
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;

import java.util.List;

public class DialogCallActivity extends BpmnActivity
{
  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs = ConnectorPointsCreator.createFlowInput(this);
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;
  private final List<ProcessEntryPath> processEntryPaths;

  public <C, E extends IDialogCallActivityExecutor<C>> DialogCallActivity(ch.veltavan.ivy.bpm.engine.internal.model.Process process, ProcessElementInfo info, IBpmnElementMetaInfo<C, E> metaInfo, List<ProcessEntryPath> entryPaths)
  {
    super(process, info, new DialogCallActivityExecutorAdapter<C,E>(metaInfo));
    // The list is kept as given, not copied, and getProcessEntryPaths returns that same list
    // object.
    processEntryPaths = entryPaths;
    // Unlike flowInputs, which is made at field initialization, the outputs are created in the
    // constructor after the entry paths are stored.
    flowOutputs = ConnectorPointsCreator.createFlowOutput(this);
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

  @Override
  public List<ProcessEntryPath> getProcessEntryPaths()
  {
    return processEntryPaths;
  }

}
