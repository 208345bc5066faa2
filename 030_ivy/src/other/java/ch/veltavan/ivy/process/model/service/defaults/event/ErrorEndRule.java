/*
 * Makes an error end element throw the default thrown error code with an empty IvyScript
 * expression. The element's name is set to that code's raw text.
 */
package ch.veltavan.ivy.process.model.service.defaults.event;

import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class ErrorEndRule extends DefaultInscriptionService.TypedDefaultValueRule<ErrorEnd> {

  public ErrorEndRule() {
    super(ErrorEnd.class);
  }

  @Override
  public void setDefault(ErrorEnd element) {
    ErrorCode defaultErrorCode = ErrorCode.DEFAULT_THROWN_ERROR;
    element.setErrorDefinition(new ErrorDefinition(IvyScriptExpression.EMPTY, defaultErrorCode));
    // Any name the element already had is overwritten.
    element.setName(defaultErrorCode.getRawCode());
  }

}
