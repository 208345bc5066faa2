/*
 * A BPMN activity whose work runs as a background operation. Execution goes through a
 * BackgroundActivityExecutorAdapter built from the supplied meta info. The element exposes three
 * connector sets: flow input, flow output and a background-return input. The adapter starts the
 * operation when a token arrives on the flow input and treats a token on any other input as the
 * returning result. Start and stop are delegated to a ProcessElementLifecycleSupport bound to this
 * element.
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
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;

public class BackgroundActivity extends BpmnActivity implements ILifecycleSupport {

  /**
   * Field initializers run only after the super constructor returns, so these connector sets exist
   * once construction has passed the super call.
   */
  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs =
          ConnectorPointsCreator.createFlowInput(this);
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs =
          ConnectorPointsCreator.createFlowOutput(this);
  /**
   * Tokens arriving here are not FLOW inputs, so the adapter routes them to result handling rather
   * than starting a new operation.
   */
  private final ConnectorPoints<ProcessElementInput, InputName> backgroundInputs =
          ConnectorPointsCreator.createBackgroundReturnInput(this);

  private final ProcessElementLifecycleSupport lifecycleSupport;

  public <C, T, E extends IBackgroundActivityExecutor<C,T>> BackgroundActivity(Process parentProcess, ProcessElementInfo info,
          IBpmnElementMetaInfo<C, E> metaInfo) {
    // The bound on E ties the meta info to an IBackgroundActivityExecutor, which keeps the
    // adapter's cast of its executor valid.
    super(parentProcess, info, new BackgroundActivityExecutorAdapter<>(metaInfo));
    // Created after the super call because it needs a reference to this fully constructed element.
    lifecycleSupport = new ProcessElementLifecycleSupport(this);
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
  public void start() throws Exception {
    lifecycleSupport.start();
  }

  @Override
  public void stop() throws Exception {
    lifecycleSupport.stop();
  }

}
