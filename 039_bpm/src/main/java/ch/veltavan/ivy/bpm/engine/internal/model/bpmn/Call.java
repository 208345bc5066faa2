/*
 * A BPMN call activity that runs through a CallExecutorAdapter created from the given meta info.
 * It exposes four separate connector sets: flow input, flow output, call-return input and error
 * input. Each set is created once per instance and returned unchanged by its getter.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.Process;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallProcessElementExecutor;

public class Call extends BpmnActivity {

  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs =
          ConnectorPointsCreator.createFlowInput(this);
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs =
          ConnectorPointsCreator.createFlowOutput(this);
  /**
   * Kept apart from the flow inputs, so a token arriving here is on a different connector than one
   * arriving by normal flow.
   */
  private final ConnectorPoints<ProcessElementInput, InputName> callReturnInputs =
          ConnectorPointsCreator.createCallReturnInput(this);
  private final ConnectorPoints<ProcessElementInput, InputName> errorInputs =
          ConnectorPointsCreator.createErrorInput(this);

  public <C, E extends ICallProcessElementExecutor<C>> Call(Process parentProcess,
          ProcessElementInfo processElementInfo,
          IBpmnElementMetaInfo<C,E> info) {
    // The bound on E ties the meta info to an ICallProcessElementExecutor for the adapter.
    super(parentProcess, processElementInfo, new CallExecutorAdapter<>(info));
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
  public ConnectorPoints<ProcessElementInput, InputName> getCallReturnInputs() {
    return callReturnInputs;
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getErrorInputs() {
    return errorInputs;
  }

}
