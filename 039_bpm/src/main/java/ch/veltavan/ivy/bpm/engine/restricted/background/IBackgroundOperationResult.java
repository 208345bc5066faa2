package ch.veltavan.ivy.bpm.engine.restricted.background;

/**
 * Result of a background operation execution
 *
 * @param <R> type of the operation result
 */
public interface IBackgroundOperationResult<R> {

  /**
   * Returns if the background operation execution was successful
   *
   * @return returns true if background operation was successful
   */
  boolean isSuccessful();

  /**
   * Returns the result of the background operation
   *
   * @return the result
   */
  R getResult();

}
