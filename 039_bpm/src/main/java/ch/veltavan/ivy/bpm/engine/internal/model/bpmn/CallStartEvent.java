/*
 * Models a call start event: the element where a called process begins, with a call-start input
 * through which a caller's token enters and a flow output on which the callee continues. Unlike
 * the other elements here, it passes the adapter class CallStartEventExecutorAdapter to the base
 * constructor instead of an adapter instance.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.params.CallStartEventParams;

public class CallStartEvent extends BpmnProcessElement
{
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs = ConnectorPointsCreator.createFlowOutput(this);
  /**
   * CallExecutorAdapter pushes the element of this input as the callee start in its stack frame,
   * which the call end later uses to read this start's config.
   */
  private final ConnectorPoints<ProcessElementInput, InputName> callStartInputs = ConnectorPointsCreator.createCallStartInput(this);

  public CallStartEvent(CallStartEventParams params)
  {
    super(params, CallStartEventExecutorAdapter.class);
  }

  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs()
  {
    return flowOutputs;
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getCallStartInputs()
  {
    return callStartInputs;
  }
}
