/*
 * Prepares a new error end element with fixed starting values. It pairs an empty script expression
 * with the default thrown error code, names the element after that code's raw text and clears its
 * script code.
 */
package ch.veltavan.ivy.process.model.service.defaults.event;

import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class ErrorEndRule extends DefaultInscriptionService.TypedDefaultValueRule<ErrorEnd>
{
  public ErrorEndRule()
  {
    super(ErrorEnd.class);
  }

  @Override
  public void setStaticDefaults(ErrorEnd element)
  {
    ErrorCode defaultErrorCode = ErrorCode.DEFAULT_THROWN_ERROR;
    element.setErrorDefinition(new ErrorDefinition(IvyScriptExpression.EMPTY, defaultErrorCode));
    // The name and the error definition both come from the same code, so they start out matching.
    element.setName(defaultErrorCode.getRawCode());
    element.setScriptCode("");
  }
}
