/*
 * Runs a callable in another permission context and returns its result; the default binding is
 * SystemUserExecutor.
 */
package ch.veltavan.ivy.rule.engine.internal.context;

import com.google.inject.ImplementedBy;

import java.util.concurrent.Callable;

@ImplementedBy(SystemUserExecutor.class)
public interface IPermissionContextExecutor
{
  <E> E execute(Callable<E> callable) throws Exception;
}
