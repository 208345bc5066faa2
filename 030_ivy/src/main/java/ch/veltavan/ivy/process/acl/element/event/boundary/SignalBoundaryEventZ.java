/*
 * A boundary event that reacts to signals, keeping its signal code as a raw string in the signal
 * code aspect of the underlying ZObject.
 */
package ch.veltavan.ivy.process.acl.element.event.boundary;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.process.model.value.SignalCode;

public class SignalBoundaryEventZ extends BoundaryEventZ implements SignalBoundaryEvent {

  public SignalBoundaryEventZ(ZObject object) {
    super(object);
  }

  @Override
  public SignalCode getSignalCode() {
    // The stored value is wrapped as found; no default code is put in its place when the aspect is
    // missing.
    return new SignalCode(findAspect(Aspects.SIGNAL_CODE));
  }

  @Override
  public void setSignalCode(SignalCode signalCode) {
    // A null signal code is rejected before anything is written.
    API.checkParameterNotNull(signalCode, "signalCode");
    setAspect(Aspects.SIGNAL_CODE, signalCode.getRawCode());
  }

}
