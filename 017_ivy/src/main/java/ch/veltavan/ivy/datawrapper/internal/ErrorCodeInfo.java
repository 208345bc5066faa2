/*
 * Exposes the error code of an error catcher event, reading it from and writing it to the wrapped
 * element directly, so no state is kept here. Validation runs the base checks first and then adds
 * one error when the code is not valid, quoting the code's own validation message. The info
 * answers only for the ERROR_CODE aspect.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperElementWithAction;
import ch.veltavan.ivy.datawrapper.IErrorCodeInfo;
import ch.veltavan.ivy.process.model.element.event.ErrorCatcherEvent;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

public class ErrorCodeInfo extends NodeInfo<DataWrapperElementWithAction<? extends ErrorCatcherEvent>> implements IErrorCodeInfo {

  public ErrorCodeInfo(DataWrapperElementWithAction<? extends ErrorCatcherEvent> dw) {
    super(dw);
  }

  @Override
  public ErrorCode getCode() {
    // Read fresh from the element on each call, so changes made elsewhere to the element are
    // visible at once.
    return getContainingDataWrapper().getElement().getErrorCode();
  }

  @Override
  public void setCode(ErrorCode errorCode) {
    getContainingDataWrapper().getElement().setErrorCode(errorCode);
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result) {
    super.validate(event, result);
    validateCode(getCode(), result);
  }

  @Override
  public void validateCode(ErrorCode errorCode, IvyValidationResult result) {
    // A valid code adds no message; an invalid one adds exactly one error.
    if (errorCode.isValid()) {
      return;
    }
    result.addValidationError(
            "Specified error code is not valid: {0}",
            errorCode.getValidationMessage());
  }

  @Override
  public boolean representsAspect(String aspect) {
    return Aspects.ERROR_CODE.equals(aspect);
  }
}
