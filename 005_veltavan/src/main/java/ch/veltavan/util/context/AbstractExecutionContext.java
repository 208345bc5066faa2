/*
 * Runs a callable between pushContext and popContext, so subclasses only define how their context
 * is opened and closed.
 */
package ch.veltavan.util.context;

import java.util.concurrent.Callable;

public abstract class AbstractExecutionContext implements IExecutionContext
{
  @Override
  public <T> T callInContext(Callable<T> executable) throws Exception
  {
    pushContext();
    try
    {
      return executable.call();
    }
    finally
    {
      // Runs in finally, so the context is closed even when the callable throws.
      popContext();
    }
  }

  protected abstract void pushContext();

  protected abstract void popContext();
}
