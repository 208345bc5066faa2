package ch.veltavan.ivy.bpm.engine.restricted.background;

import ch.veltavan.ivy.bpm.engine.restricted.error.ErrorAttributes;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is an abstract base class that implements the interface IBackgroundOperation.
 *
 * @param <T> type of the operation result
 */
public abstract class AbstractBackgroundOperation<T> implements IBackgroundOperation<T> {

  private ErrorConfig error;
  private Timeout timeout;
  /**
   * AtomicBoolean so that abort() called from another thread is seen by the thread running
   * execute().
   */
  private final AtomicBoolean isAborted = new AtomicBoolean(false);
  private final ErrorAttributes attributes = new ErrorAttributes();

  /**
   * Creates a new background operation.
   * @param error determines how the process responds to background task errors
   * @param timeout the timeout how long the process will wait for the background task
   */
  protected AbstractBackgroundOperation(ErrorConfig error, Timeout timeout) {
    this.error = error;
    this.timeout = timeout;
  }

  /**
   * Creates a new background operation with the given error configuration and no timeout
   * @param error determines how the process responds to errors
   */
  protected AbstractBackgroundOperation(ErrorConfig error) {
    this(error, Timeout.NO_TIMEOUT);
  }

  /**
   * Creates a new background operation with the default error configuration
   * and no timeout
   */
  protected AbstractBackgroundOperation() {
    // ErrorConfig.DEFAULT with no timeout.
    this(ErrorConfig.DEFAULT, Timeout.NO_TIMEOUT);
  }

  @Override
  public ErrorConfig getError() {
    return error;
  }

  @Override
  public Timeout getTimeout() {
    return timeout;
  }

  @Override
  public ErrorAttributes getAttributes() {
    // A read-only view rather than a snapshot: later addAttribute calls still show through it, but
    // callers cannot add.
    return this.attributes.getUnmodifiableCopy();
  }

  /**
   * Adds a new attribute to the background operation that can be used for BPM error
   * handling.
   * @param name name of the attribute
   * @param value value of the attribute
   */
  protected void addAttribute(String name, Object value) {
    attributes.add(name, value);
  }

  @Override
  public void abort() {
    // Only raises the flag. Execution stops only where a subclass checks isAborted().
    isAborted.set(true);
  }

  /**
   * Indicates whether the operation was flagged for an abort. Extensions of
   * this class can utilize the flag in the valid checkpoints of their
   * implementations.
   *
   * @return true if the operation was aborted.
   */
  public boolean isAborted() {
    return isAborted.get();
  }
}
