/*
 * Immutable outcome of a background operation in one of three states. A success holds a value, an
 * error holds the thrown exception, and a timeout holds a TimeoutException. The factory methods
 * fill only the fields that fit their state. Accessors throw IllegalStateException when asked for
 * the result of a failed task or the error of a successful one. Error and timeout results carry an
 * ErrorConfig that supplies the error code and decides whether the failure is ignored.
 */
package ch.veltavan.ivy.bpm.engine.internal.background;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperationResult;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.bpm.engine.restricted.error.ErrorAttributes;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.concurrent.TimeoutException;

public class BackgroundTaskResult<T> implements IBackgroundOperationResult<T>
{
  private final T result;
  private final Throwable error;
  private final State state;
  private final ErrorConfig errorConfig;
  private final ErrorAttributes attributes;

  private enum State
  {
    SUCCESSFUL, ERROR, TIMEOUT
  }

  private BackgroundTaskResult(State state, T result, Throwable error,
          ErrorConfig errorConfig, ErrorAttributes attributes)
  {
    this.result = result;
    this.error = error;
    this.state = state;
    this.errorConfig = errorConfig;
    this.attributes = attributes;
  }

  public static <T> BackgroundTaskResult<T> createSuccessfulResult(T result)
  {
    // A success has no error config and no attributes, so getAttributes returns null for it.
    return new BackgroundTaskResult<>(State.SUCCESSFUL, result, null, null, null);
  }

  public static <T> BackgroundTaskResult<T> createErrorResult(Throwable error, ErrorConfig errorConfig,
          ErrorAttributes attributes)
  {
    return new BackgroundTaskResult<>(State.ERROR, null, error, errorConfig, attributes);
  }

  public static <T> BackgroundTaskResult<T> createTimeoutResult(Timeout timeout, ErrorAttributes attributes)
  {
    // The error config comes from the timeout, not from the operation's error setting, and a new
    // TimeoutException is recorded as the error.
    return new BackgroundTaskResult<>(State.TIMEOUT, null, new TimeoutException("Timeout exception"),
            timeout.getError(), attributes);
  }

  public boolean isTimeout()
  {
    if (state == State.TIMEOUT) {
      return true;
    }
    return false;
  }

  public boolean isError()
  {
    if (state == State.ERROR) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isSuccessful()
  {
    if (state == State.SUCCESSFUL) {
      return true;
    }
    return false;
  }

  public boolean isIgnore()
  {
    // A success has no error config, so this is checked first. For errors and timeouts the config
    // decides.
    if (isSuccessful()) {
      return false;
    }
    return errorConfig.shouldIgnore();
  }

  @Override
  public T getResult()
  {
    // A null value is still a valid result when the operation returned null.
    if (!isSuccessful()) {
      throw new IllegalStateException("No result available");
    }
    return result;
  }

  public Throwable getError()
  {
    // Timeouts count as errors here: getError returns the TimeoutException, and getErrorCode
    // returns the timeout's code.
    if (isSuccessful()) {
      throw new IllegalStateException("No error available");
    }
    return error;
  }

  public ErrorCode getErrorCode()
  {
    if (isSuccessful()) {
      throw new IllegalStateException("No error available");
    }
    return errorConfig.getErrorCode();
  }

  public ErrorAttributes getAttributes()
  {
    return attributes;
  }
}
