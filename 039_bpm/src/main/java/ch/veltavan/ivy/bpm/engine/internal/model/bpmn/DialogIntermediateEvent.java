/*
 * Models a dialog intermediate event as an element with a flow input, flow outputs and a single
 * entry path for resuming. The constructor installs a `DialogIntermediateEventExecutorAdapter` and
 * builds the connector points from this element. Tokens arrive through the flow input and continue
 * later when the resume entry path is called. The getters return the instances created once in the
 * constructor.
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
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogIntermediateEventExecutor;

import java.util.Arrays;
import java.util.List;

public class DialogIntermediateEvent extends BpmnProcessElement {

  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs;
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;
  private final List<ProcessEntryPath> processEntryPaths;
  
  public <C, E extends IDialogIntermediateEventExecutor<C>>
  DialogIntermediateEvent(
      ch.veltavan.ivy.bpm.engine.internal.model.Process parent,
      ProcessElementInfo info,
      IBpmnElementMetaInfo<C, E> metaInfo) {

    super(parent, info, new DialogIntermediateEventExecutorAdapter<>(metaInfo));
    flowInputs = ConnectorPointsCreator.createFlowInput(this);
    flowOutputs = ConnectorPointsCreator.createFlowOutput(this);
    // The entry path is the element id followed by the segment "resume.ivp".
    // `DialogIntermediateEventExecutorAdapter.entry` accepts only that entry name, so the two
    // strings must stay identical.
    ProcessEntryPath resumePath =
        ProcessEntryPath.build()
          .withPid(info.getId())
          .appendSegment("resume.ivp")
          .toPath();
    // `Arrays.asList` returns a fixed-size list, so callers cannot add or remove entry paths.
    processEntryPaths = Arrays.asList(resumePath);
  }

  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs() {
    return flowOutputs;
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getFlowInputs() {
    return flowInputs;
  }

  @Override
  public List<ProcessEntryPath> getProcessEntryPaths() {

    return processEntryPaths;
  }
}
