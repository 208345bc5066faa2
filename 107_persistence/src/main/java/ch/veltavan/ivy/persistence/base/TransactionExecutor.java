/*
 * Runs a unit of work inside a transaction obtained from the supplied starter, committing on
 * success and rolling back on any throwable. All four public entry points lead into execWithRetry.
 * It either runs the work once, or, with Retry.yes(), repeats it after a PersistencyException
 * while the transaction reports needing retry and is the outermost one. Each attempt starts a
 * fresh transaction. Retry carries the remaining attempt count, the current transaction and the
 * first failure across attempts, and sleeps a randomized backoff between them.
 */
package ch.veltavan.ivy.persistence.base;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

import java.util.Random;
import java.util.function.Supplier;

class TransactionExecutor implements ITransactionExecutor
{
  private static final Logger LOGGER = Logger.getPackageLogger(Retry.class);
  private final Supplier<AbstractPersistentTransaction> transactionStarter;

  public TransactionExecutor(Supplier<AbstractPersistentTransaction> transactionStarter)
  {
    this.transactionStarter = transactionStarter;
  }

  @Override
  public void execute(ITransactionExecutableWithoutResult executable)
  {
    API.checkParameterNotNull(executable, "executable");
    execWithRetry(withoutResult(executable), Retry.no());
  }

  @Override
  public <E> E executeAndGet(ITransactionExecutable<E> executable)
  {
    API.checkParameterNotNull(executable, "executable");
    return execWithRetry(executable, Retry.no());
  }

  @Override
  public void executeWithRetry(ITransactionExecutableWithoutResult executable)
  {
    API.checkParameterNotNull(executable, "executable");
    execWithRetry(withoutResult(executable), Retry.yes());
  }

  @Override
  public <E> E executeAndGetWithRetry(ITransactionExecutable<E> executable)
  {
    API.checkParameterNotNull(executable, "executable");
    return execWithRetry(executable, Retry.yes());
  }

  private static ITransactionExecutable<Void> withoutResult(ITransactionExecutableWithoutResult executable)
  {
    // Adapts a void executable to the result-returning form so that both can share execWithRetry;
    // the result is always null.
    return tx -> {
      executable.execute(tx);
      return null;
    };
  }

  private <E> E execWithRetry(ITransactionExecutable<E> executable, Retry retry)
  {
    while (retry.shouldExecuteAgain())
    {
      try
      {
        return exec(executable, retry);
      }
      catch(PersistencyException ex)
      {
        // The failure is rethrown at once unless this attempt's transaction needs retry and is not
        // nested in another transaction.
        if (retry.notActiveOrInnerTransaction())
        {
          throw ex;
        }
        retry.logAndSleep(ex);
        retry.executed();
      }
    }
    // Reached only after all four attempts have failed; it throws the first recorded failure
    // rather than the latest one.
    throw retry.getFirstException();
  }

  private <E> E exec(ITransactionExecutable<E> executable, Retry retry)
  {
    // The transaction is started outside the try, so a failure to start it triggers no rollback.
    AbstractPersistentTransaction tx = startTransaction();
    try
    {
      // This must happen before the work runs, so that the retry decision sees this attempt's
      // transaction and, when retrying is requested, the transaction is marked for retry.
      retry.setTransaction(tx);
      E result = executable.execute(tx);
      tx.commitTransaction();
      return result;
    }
    catch(RuntimeException | Error ex)
    {
      // Unchecked exceptions and errors are rethrown unchanged after rollback.
      rollbackTransactionWithoutException(tx);
      throw ex;
    }
    catch(Throwable th)
    {
      rollbackTransactionWithoutException(tx);
      // Checked throwables are wrapped in a PersistencyException, which makes them eligible for
      // retry in execWithRetry.
      throw new PersistencyException(th);
    }
  }

  private AbstractPersistentTransaction startTransaction()
  {
    return transactionStarter.get();
  }

  /**
   * Rollback failures other than Errors are only logged, so the exception from exec still
   * propagates; an Error is logged as fatal and rethrown in its place.
   */
  private static void rollbackTransactionWithoutException(AbstractPersistentTransaction transaction)
  {
    try
    {
      transaction.rollbackTransaction();
    }
    catch(Error error)
    {
      logPanicMessage(error);
      throw error;
    }
    catch(Throwable th)
    {
      logRollbackErrorMessage(th);
    }
  }

  private static void logRollbackErrorMessage(Throwable th)
  {
    LOGGER.error("Could not rollback transaction", th);
  }

  private static void logPanicMessage(Error error)
  {
    // Logging is guarded so that a failure while logging cannot replace the Error the caller
    // rethrows.
    try
    {
      LOGGER.fatal("Severe fatal error during database transaction rollback.\n"
              + "The transaction may not be rollbacked on the system database.\n"
              + "The current connection may not be given back correctly to the connection pool\n"
              + "which may lead to blocked threads waiting for free connections.", error);
    }
    catch(Throwable e) { /* Ignored!!!*/}
  }

  private static final class Retry
  {
    /**
     * Base backoff in milliseconds per attempt, indexed by SLEEP.length - retries; its length also
     * sets the number of attempts.
     */
    private static final int[] SLEEP =
    { 100, 500, 1500, 4500 };
    private static final Random RANDOM = new Random();
    private int retries = SLEEP.length;
    private final boolean doRetry;
    private AbstractPersistentTransaction transaction;
    private boolean isInnerTransaction;
    private PersistencyException firstException;

    private Retry(boolean doRetry)
    {
      this.doRetry = doRetry;
    }

    public PersistencyException getFirstException()
    {
      return firstException;
    }

    static Retry yes()
    {
      return new Retry(true);
    }

    static Retry no()
    {
      return new Retry(false);
    }

    boolean notActiveOrInnerTransaction()
    {
      // Retry is allowed (false) only for a transaction marked as needing retry that is the
      // outermost one.
      if (transaction.needsRetry() && !isInnerTransaction)
      {
        return false;
      }
      return true;
    }

    boolean shouldExecuteAgain()
    {
      if (retries > 0)
      {
        return true;
      }
      return false;
    }

    void setTransaction(AbstractPersistentTransaction transaction)
    {
      if (doRetry)
      {
        transaction.setNeedsRetry();
      }
      this.transaction = transaction;
      isInnerTransaction = !transaction.isMostOuter();
    }

    void executed()
    {
      retries--;
    }

    void logAndSleep(PersistencyException ex)
    {
      if (!shouldExecuteAgain())
      {
        return;
      }
      if (firstException == null)
      {
        firstException = ex;
      }
      int sleep = SLEEP[SLEEP.length - retries];
      // The sleep is randomized between half the base value and just under the base value: on the
      // first failure retries is 4, the base is SLEEP[0]=100, and the sleep falls in 50..99 ms; on
      // the fourth failure it falls in 2250..4499 ms.
      int sleepTime = RANDOM.nextInt(sleep / 2) + (sleep / 2);
      LOGGER.debug("Failed to execute transaction. Retry to execute transaction in {0} ms. Transaction will be retried {1} times if necessary.", ex, sleepTime, retries);
      try
      {
        Thread.sleep(sleepTime);
      }
      catch(InterruptedException interrupted)
      {
        // Restores the interrupt flag and stops retrying by throwing the first failure.
        Thread.currentThread().interrupt();
        throw firstException;
      }
    }
  }
}
