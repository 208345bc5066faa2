/*
 * Keeps a per-thread stack of SSL configurations so that code run through callInContext sees this
 * instance's configuration via current(). The push happens before the task runs and the pop in
 * finally, so nested contexts restore the outer configuration even on exceptions; direct callers
 * of the static push and pop must pair them the same way.
 */
package ch.veltavan.ivy.ssl.restricted;

import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.concurrent.Callable;

public final class SslConfigContext extends AbstractExecutionContext
{
  private static final IIvyThreadLocalStack<ISslConfig> currentSslConfig = IvyThreadContext.createNewIvyThreadLocalStack(ISslConfig.class.getSimpleName(), false);

  private final ISslConfig sslConfig;

  public SslConfigContext(ISslConfig sslConfig)
  {
    this.sslConfig = sslConfig;
  }

  @Override
  public <T> T callInContext(Callable<T> executable) throws Exception
  {
    pushContext();
    try
    {
      // Runs the task inside the base class's context handling, with the thread context class
      // loader set from the IvySslContext class.
      return super.callInContext(() -> new ThreadContextClassLoaderContext(IvySslContext.class).callInContext(executable::call));
    }
    finally
    {
      popContext();
    }
  }

  protected void pushContext()
  {
    SslConfigContext.push(sslConfig);
  }

  protected void popContext()
  {
    SslConfigContext.pop();
  }

  public static void push(ISslConfig sslConfig)
  {
    currentSslConfig.push(sslConfig);
  }

  public static void pop()
  {
    currentSslConfig.pop();
  }

  public static ISslConfig current()
  {
    var current = currentSslConfig.peek();
    // When nothing has been pushed on this thread, a new key-less config on the shared settings is
    // built on each call.
    if (current == null)
    {
      // fallback to global context
      return new SslConfig(false, "", SslClientSettings.instance());
    }
    return current;
  }

}
