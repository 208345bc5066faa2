/*
 * Boundary event variant that carries a signal code in the node config under "signalCode". Holder
 * tracking, schema moves and the output mapping come from BoundaryEventS.
 */
package ch.veltavan.ivy.process.model.simpl.event.boundary;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.process.model.value.SignalCode;

public class SignalBoundaryEventS extends BoundaryEventS implements SignalBoundaryEvent
{

  public SignalBoundaryEventS(ProcessNode parent, NodeElement holder)
  {
    super(parent, holder);
  }

  @Override
  public SignalCode getSignalCode()
  {
    return config().read("signalCode");
  }

  @Override
  public void setSignalCode(SignalCode signalCode)
  {
    config().write("signalCode", signalCode);
  }

}
