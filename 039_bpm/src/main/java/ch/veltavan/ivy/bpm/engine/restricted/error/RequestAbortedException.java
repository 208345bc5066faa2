/*
 * Signals an aborted request; rethrowIfAbort detects one anywhere in a BpmError's cause chain.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error;

import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.IvyRuntimeException;

/**
 * Exception thrown if a request is aborted.
 */
public class RequestAbortedException extends IvyRuntimeException {

  public static final String MESSAGE = "Request aborted";

  public RequestAbortedException() {
    super(MESSAGE);
  }

  public RequestAbortedException(Exception ex) {
    super(MESSAGE, ex);
  }

  /**
   * When an abort is nested inside, the wrapping BpmError itself is thrown, not the nested abort
   * exception.
   */
  public static void rethrowIfAbort(BpmError error) {
    RequestAbortedException abortedException = ExceptionUtil.getCause(error, RequestAbortedException.class);
    if (abortedException != null) {
      throw error;
    }
  }

}
