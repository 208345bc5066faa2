/*
 * Class-loader context executor for tests that runs each task directly on the calling thread.
 */
package ch.veltavan.ivy.rule.engine.testing.context;

import ch.veltavan.ivy.rule.engine.internal.context.IClassLoaderContextExecutor;

public class DefaultClassLoaderContextExecutor implements IClassLoaderContextExecutor
{
  @Override
  public void execute(Runnable runnable)
  {
    runnable.run();
  }
}
