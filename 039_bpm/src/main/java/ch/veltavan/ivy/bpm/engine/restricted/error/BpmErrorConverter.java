/*
 * Turns any throwable into a BpmError. A BpmError found in the cause chain is returned unchanged;
 * otherwise a new error is built with the throwable as its cause.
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

  public BpmError toBpmError(ErrorCode errorCode) {
      BpmError bpmError = getErrorCause();
      if(bpmError != null) {
        return bpmError;
      }
      return BpmError.create(errorCode.getRawCode())
              .withCause(exception)
              .build();
  }

  /**
   * For a background task, the system error builder is used, and the task's error code and
   * attributes are copied onto the new error.
   */
  public BpmError toBpmError(BackgroundTaskResult<?> backgroundOperationResult) {

    BpmError bpmError = getErrorCause();
    if(bpmError != null){
      //already converted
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
