/*
 * Runs the wrapped background operation as the injected session's user by passing the delegating
 * call to the injected security context's executeAs. Both fields are filled only by injection, so
 * the wrapper must pass through the injector before execute is called.
 */
package ch.veltavan.ivy.bpm.engine.internal.background.wrapper;

import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

import jakarta.inject.Inject;

public class ExecuteBackgroundOperationAsSessionUserWrapper<T> extends BackgroundOperationWrapper<T>
{
  @Inject
  private ISession session;
  
  @Inject
  private ISecurityContext securityContext;

  public ExecuteBackgroundOperationAsSessionUserWrapper(IBackgroundOperation<T> wrappedOperation)
  {
    super(wrappedOperation);
  }

  @Override
  public T execute() throws Exception
  {
    return securityContext.executeAs(() -> super.execute(), session);
  }
}
