package ch.veltavan.ivy.persistence.restricted;

import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.log.Logger;

/**
 * Runs work again if it fails because an object it works on was deleted in the meantime, e.g. by
 * another cluster node. After the last attempt the exception is thrown.
 */
public class RetryOnPersistentObjectDeletedException
{
  private static final Logger LOGGER = Logger.getPackageLogger(RetryOnPersistentObjectDeletedException.class);
  private static final int MAX_ATTEMPTS = 3;

  private Runnable cleanup = () -> {};

  /**
   * @param onException runs after each failed attempt, e.g. to drop what refers to the deleted
   *          object, before the work runs again
   */
  public RetryOnPersistentObjectDeletedException onExceptionCleanup(Runnable onException)
  {
    this.cleanup = onException;
    return this;
  }

  public void tryToRun(Runnable work)
  {
    for (int attempt = 1; ; attempt++)
    {
      try
      {
        work.run();
        return;
      }
      catch (PersistentObjectDeletedException ex)
      {
        cleanup.run();
        if (attempt >= MAX_ATTEMPTS)
        {
          throw ex;
        }
        LOGGER.debug("Object deleted while working on it. Try again (attempt {0} of {1})", ex, attempt + 1,
                MAX_ATTEMPTS);
      }
    }
  }
}
