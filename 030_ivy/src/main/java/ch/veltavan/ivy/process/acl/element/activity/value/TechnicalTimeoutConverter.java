/*
 * Converts a TechnicalTimeout to and from two aspects: the timeout in seconds, kept as script
 * text, and its exception handler. The static fromAspect builds the model value from both aspect
 * strings. An instance wraps an existing timeout and produces each aspect string separately.
 */
package ch.veltavan.ivy.process.acl.element.activity.value;

import ch.veltavan.ivy.process.acl.element.value.ExceptionConfigConverter;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class TechnicalTimeoutConverter {

  private final TechnicalTimeout timeout;

  public TechnicalTimeoutConverter(TechnicalTimeout timeout) {
    this.timeout = timeout;
  }

  public static TechnicalTimeout fromAspect(String timeoutAspect, String exceptionAspect, ErrorCode timeoutErrorCode) {
    IvyScriptExpression timeoutInSeconds = new IvyScriptExpression(timeoutAspect);
    // The caller supplies the error code, so each element type can use its own error when the
    // timeout is not ignored.
    IgnoreableExceptionConfig exception = new ExceptionConfigConverter(exceptionAspect).toIgnoreException(timeoutErrorCode);
    return new TechnicalTimeout(timeoutInSeconds, exception);
  }

  public String toTimeoutAspect() {
    // Seconds are stored as the raw script expression, not as a parsed number.
    return timeout.getSeconds().getRawExpression();
  }

  public String toTimeoutExceptionHandlerAspect() {
    // Uses the plain exception aspect format, which is the counterpart of toIgnoreException in
    // fromAspect.
    return ExceptionConfigConverter.toExceptionAspect(timeout.getException());
  }
}
