package ch.veltavan.ivy.process.model.service.defaults.event.start;

import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class SignalStartRule extends DefaultInscriptionService.TypedDefaultValueRule<SignalStartEvent>
{
  public SignalStartRule()
  {
    super(SignalStartEvent.class);
  }

  @Override
  public void setStaticDefaults(SignalStartEvent element)
  {
    // New signal starts attach to the business case, with an empty output mapping.
    element.setAttachToBusinessCase(true);
    element.setOutput(MappingCode.EMPTY);
  }
}
