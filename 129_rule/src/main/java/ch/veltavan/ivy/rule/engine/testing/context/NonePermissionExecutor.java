/*
 * Permission context executor for tests that calls the task directly, passing its result and
 * exceptions straight through.
 */
package ch.veltavan.ivy.rule.engine.testing.context;

import ch.veltavan.ivy.rule.engine.internal.context.IPermissionContextExecutor;

import java.util.concurrent.Callable;

public class NonePermissionExecutor implements IPermissionContextExecutor
{
  @Override
  public <E> E execute(Callable<E> callable) throws Exception
  {
    return callable.call();
  }
}
