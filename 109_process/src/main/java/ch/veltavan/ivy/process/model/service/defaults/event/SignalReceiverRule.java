/*
 * Gives signal receiver events one static default, an empty signal code. The constructor binds the
 * typed rule base to that element class.
 */
package ch.veltavan.ivy.process.model.service.defaults.event;

import ch.veltavan.ivy.process.model.element.event.SignalReceiverEvent;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.SignalCode;

public class SignalReceiverRule extends DefaultInscriptionService.TypedDefaultValueRule<SignalReceiverEvent>
{
  public SignalReceiverRule()
  {
    super(SignalReceiverEvent.class);
  }

  @Override
  public void setStaticDefaults(SignalReceiverEvent element)
  {
    element.setSignalCode(SignalCode.EMPTY);
  }
}
