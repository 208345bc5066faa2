/*
 * A BPMN element that is reached only through a process entry path, not through a flow input. Its
 * single entry path combines the element id with the segment "inject.ivp". It declares flow
 * outputs for the resumed token. The BoundaryEventTaskExecutorAdapter handles resuming on entry.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.Process;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBoundaryEventTaskExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;

import java.util.Arrays;
import java.util.List;

public class BoundaryEventTask extends BpmnProcessElement {

  /**
   * Built with Arrays.asList from one element, so the list has a fixed size and rejects add or
   * remove.
   */
  private final List<ProcessEntryPath> entryPaths;
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs =
          ConnectorPointsCreator.createFlowOutput(this);

  public <C, E extends IBoundaryEventTaskExecutor<C>> BoundaryEventTask(
          Process process,
          ProcessElementInfo processElementInfo,
          IBpmnElementMetaInfo<C,E> info) {
    super(process, processElementInfo, new BoundaryEventTaskExecutorAdapter<>(info));

    // The path is keyed by this element's id, so each boundary event task gets its own
    // "inject.ivp" path.
    var resumePath = ProcessEntryPath.build()
            .withPid(processElementInfo.getId())
            .appendSegment("inject.ivp")
            .toPath();
    entryPaths = Arrays.asList(resumePath);
  }

  @Override
  public List<ProcessEntryPath> getProcessEntryPaths() {
    return entryPaths;
  }

  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs() {
    return flowOutputs;
  }

}
