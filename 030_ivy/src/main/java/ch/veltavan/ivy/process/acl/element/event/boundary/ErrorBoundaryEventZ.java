/*
 * A boundary event that catches errors, keeping its error code as a raw string in the error code
 * aspect of the underlying ZObject.
 */
package ch.veltavan.ivy.process.acl.element.event.boundary;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class ErrorBoundaryEventZ extends BoundaryEventZ implements ErrorBoundaryEvent{

  public ErrorBoundaryEventZ(ZObject object) {
    super(object);
  }

  @Override
  public ErrorCode getErrorCode() {
    // The stored value is wrapped as found; no default code is put in its place when the aspect is
    // missing.
    return new ErrorCode(findAspect(Aspects.ERROR_CODE));
  }

  @Override
  public void setErrorCode(ErrorCode errorCode) {
    // A null error code is rejected before anything is written.
    API.checkParameterNotNull(errorCode, "errorCode");
    setAspect(Aspects.ERROR_CODE, errorCode.getRawCode());
  }
}
