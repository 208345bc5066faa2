package ch.veltavan.ivy.bpm.engine.restricted.background;

import ch.veltavan.ivy.bpm.engine.restricted.error.ErrorAttributes;

/**
 * This is the internal interface for a background operation.
 *
 * @param <R> type of the operation result
 */
public interface IBackgroundOperation<R> {

  /**
   * The internal form for an empty background task.
   */
  IBackgroundOperation<Object> EMPTY = new AbstractBackgroundOperation<Object>() {
    // A single shared instance. Because execute() always returns null, it fits any result type.
    @Override
    public Object execute() throws Exception {
      return null; // no operation
    }
  };

  /**
   * Get the empty background operation
   * @param <T> type of the operation result
   * @return empty background operation
   */
  @SuppressWarnings("unchecked")
  static <T> IBackgroundOperation<T> empty() {
    // This unchecked cast holds because EMPTY never produces a value other than null.
    return (IBackgroundOperation<T>) EMPTY;
  }

  /**
   * Executes the operation.
   * @return the result value
   * @throws Exception any checked exception in case of problems
   */
  R execute() throws Exception;

  /**
   * Gets the ErrorConfig for this operation.
   *
   * @return the configured errorConfig object
   */
  ErrorConfig getError();

  /**
   * Gets time period for this operation.
   *
   * @return the configured timeout object
   */
  Timeout getTimeout();

  /**
   * Gets the attributes that are used for error handling.
   * @return an unmodifiable error attributes object
   */
  ErrorAttributes getAttributes();

  /**
   * Aborts the operation. The execution can span a long time and can be branched
   * into several background operations. It is best practice to check this flag
   * at regular intervals while performing the task.
   */
  void abort();

}
