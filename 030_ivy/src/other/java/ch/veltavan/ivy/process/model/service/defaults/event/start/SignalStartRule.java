/*
 * Defaults a new signal start event to attach to the business case; this is the only value the
 * rule sets.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start;

import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

public class SignalStartRule extends DefaultInscriptionService.TypedDefaultValueRule<SignalStartEvent>
{

  public SignalStartRule()
  {
    super(SignalStartEvent.class);
  }

  @Override
  public void setDefault(SignalStartEvent element)
  {
    element.setAttachToBusinessCase(true);
  }

}
