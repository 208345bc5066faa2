/*
 * A BPMN intermediate event that connects to flows and also waits for a background return. It has
 * flow input, flow output and background-return connector sets. It publishes two process entry
 * paths keyed by its element id. Execution goes through a
 * CallAndWaitIntermediateEventExecutionAdapter created from the meta info. Start and stop are
 * delegated to a ProcessElementLifecycleSupport bound to this element.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.lifecycle.ProcessElementLifecycleSupport;
import ch.veltavan.ivy.bpm.engine.internal.model.Process;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallAndWaitIntermediateEventExecutor;

import java.util.ArrayList;
import java.util.List;

public class CallAndWaitIntermediateEvent extends BpmnProcessElement implements ILifecycleSupport {

  /**
   * Shared by all instances; it supplies the name from which the second entry path's segment is
   * derived.
   */
  private static final InputName IN_1 = new InputName("in", 1);

  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs =
          ConnectorPointsCreator.createFlowInput(this);
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs =
          ConnectorPointsCreator.createFlowOutput(this);
  private final ConnectorPoints<ProcessElementInput, InputName> backgroundInputs =
          ConnectorPointsCreator.createBackgroundReturnInput(this);

  /**
   * Filled in the constructor and returned directly by the getter, so callers see this same list
   * rather than a copy.
   */
  private final List<ProcessEntryPath> entryPaths = new ArrayList<>();

  private final ProcessElementLifecycleSupport lifecycleSupport;

  public <C, R, E extends ICallAndWaitIntermediateEventExecutor<C,R>> CallAndWaitIntermediateEvent(
          Process process,
          ProcessElementInfo processElementInfo,
          IBpmnElementMetaInfo<C,E> info) {
    super(process, processElementInfo, new CallAndWaitIntermediateEventExecutionAdapter(info));
    // Created after the super call because it needs a reference to this element.
    lifecycleSupport = new ProcessElementLifecycleSupport(this);

    // First path: this element's id with the fixed segment "TaskA.ivp".
    entryPaths.add(ProcessEntryPath.build().withPid(processElementInfo.getId()).appendSegment("TaskA.ivp").toPath());
    // Second path: the same id with a segment derived from IN_1, so this element has exactly two
    // entry paths after construction.
    entryPaths.add(ProcessEntryPath.build().withPid(processElementInfo.getId()).appendSegmentFor(IN_1).toPath());
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getFlowInputs() {
    return flowInputs;
  }

  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs() {
    return flowOutputs;
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getBackgroundReturnInput() {
    return backgroundInputs;
  }

  @Override
  public List<ProcessEntryPath> getProcessEntryPaths() {
    // Returns the live list; changes made through it would change this element's entry paths.
    return entryPaths;
  }

  @Override
  public void start() throws Exception {
    lifecycleSupport.start();
  }

  @Override
  public void stop() throws Exception {
    lifecycleSupport.stop();
  }

}
