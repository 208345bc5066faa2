/*
 * Turns any Throwable into a BpmError. If ExceptionUtil.getCause finds a BpmError for the wrapped
 * exception, that error is returned unchanged by both conversions, and a new error is built only
 * when none is found.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error;

import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundTaskResult;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.util.ExceptionUtil;

public class BpmErrorConverter {

  private final Throwable exception;

  public BpmErrorConverter(Throwable exception) {
    this.exception = exception;
  }

  /**
   * Builds a plain BpmError whose code is the raw code of errorCode and whose cause is the wrapped
   * exception.
   */
  public BpmError toBpmError(ErrorCode errorCode) {
    BpmError bpmError = getErrorCause();
    if (bpmError != null) {
      return bpmError;
    }
    return BpmError.create(errorCode.getRawCode())
            .withCause(exception)
            .build();
  }

  /**
   * Unlike the ErrorCode variant, this one builds through BpmSystemErrorBuilder and copies the
   * error code and attributes from the background task result.
   */
  public BpmError toBpmError(BackgroundTaskResult<?> backgroundOperationResult) {
    BpmError bpmError = getErrorCause();
    if (bpmError != null) {
      return bpmError;
    }
    return BpmSystemErrorBuilder.create(backgroundOperationResult.getErrorCode())
              .withCause(exception)
              .withAttributes(backgroundOperationResult.getAttributes())
              .build();
  }

  private BpmError getErrorCause() {
    return ExceptionUtil.getCause(exception, BpmError.class);
  }

}
