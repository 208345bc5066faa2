/*
 * Gives error catcher events one static default, an empty error code, through the typed rule base
 * bound to that element class.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start;

import ch.veltavan.ivy.process.model.element.event.ErrorCatcherEvent;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class ErrorCatcherRule extends DefaultInscriptionService.TypedDefaultValueRule<ErrorCatcherEvent>
{
  public ErrorCatcherRule()
  {
    super(ErrorCatcherEvent.class);
  }

  @Override
  public void setStaticDefaults(ErrorCatcherEvent element)
  {
    element.setErrorCode(ErrorCode.EMPTY);
  }
}
