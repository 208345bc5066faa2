/*
 * Runtime exception that always carries the fixed message "Request aborted", either alone or with
 * a wrapped cause.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error;

import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.IvyRuntimeException;

public class RequestAbortedException extends IvyRuntimeException {

  public static final String MESSAGE = "Request aborted";

  public RequestAbortedException() {
    super(MESSAGE);
  }

  public RequestAbortedException(Exception ex) {
    super(MESSAGE, ex);
  }

  /**
   * Throws the given BpmError itself, not the abort that was found, and returns normally when
   * ExceptionUtil.getCause finds none.
   */
  public static void rethrowIfAbort(BpmError error) {
    var requestAborted = ExceptionUtil.getCause(error, RequestAbortedException.class);
    if (requestAborted != null) {
      throw error;
    }
  }

}
