package ch.veltavan.ivy.persistence;

/**
 * Runs work in a transaction: commits when the work returns and rolls back when it throws. Inside
 * a running transaction the work joins it.
 */
public interface ITransactionExecutor
{
  void execute(ITransactionExecutableWithoutResult executable);

  <E> E executeAndGet(ITransactionExecutable<E> executable);

  /**
   * Like {@link #execute(ITransactionExecutableWithoutResult)}, but runs the work again a few times
   * if the outermost transaction fails with a {@link PersistencyException}.
   */
  void executeWithRetry(ITransactionExecutableWithoutResult executable);

  <E> E executeAndGetWithRetry(ITransactionExecutable<E> executable);
}
