/*
 * A BPMN activity whose executor may suspend a script method call and later resume it at this
 * element. The constructor wraps the meta info in
 * SimpleActivityWithMethodSuspensionExecutorAdapter, so a normal run goes through the adapter's
 * execute and a resumption through its entry. The one entry path built here is what
 * SuspendedMethodCallSignalHandler searches for by entry name. If it is missing, that handler
 * throws IllegalStateException, so the element could not be suspended.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.Process;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.internal.suspension.SuspendedMethodCallSignalHandler;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityWithMethodSuspensionExecutor;

import java.util.Arrays;
import java.util.List;

/**
 * Simple activity whose {@link ISimpleActivityWithMethodSuspensionExecutor} may suspend a script method call.
 * 
 * A suspended method call is resumed at the "resumeSuspendedMethod" entry of this element.
 */
public class SimpleActivityWithMethodSuspension extends BpmnActivity
{
  private ConnectorPoints<ProcessElementInput, InputName> flowInputs;
  private ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;
  /**
   * Holds exactly one path, the resume entry; Arrays.asList gives a fixed-size list, so it cannot
   * be added to or shrunk.
   */
  private List<ProcessEntryPath> processEntryPaths;

  public <C, E extends ISimpleActivityWithMethodSuspensionExecutor<C>> SimpleActivityWithMethodSuspension(
    Process process,
    ProcessElementInfo info,
    IBpmnElementMetaInfo<C, E> metaInfo)
  {
    // The adapter lets the generic activity code drive the executor, covering both the first run
    // and the resume entry.
    super(process, info, new SimpleActivityWithMethodSuspensionExecutorAdapter<>(metaInfo));
    // Connectors are created once, with this element as owner, and the getters hand out the same
    // instances.
    this.flowInputs = ConnectorPointsCreator.createFlowInput(this);
    this.flowOutputs = ConnectorPointsCreator.createFlowOutput(this);

    // The path is the element's own id followed by one segment, "resumeSuspendedMethod", so the
    // return address set on the resume data leads back to this exact element.
    ProcessEntryPath resumeEntryPath = ProcessEntryPath.build()
            .withPid(info.getId())
            .appendSegment(SuspendedMethodCallSignalHandler.RESUME_SUSPENDED_METHOD_ENTRY_NAME)
            .toPath();
    
    this.processEntryPaths = Arrays.asList(resumeEntryPath);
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
