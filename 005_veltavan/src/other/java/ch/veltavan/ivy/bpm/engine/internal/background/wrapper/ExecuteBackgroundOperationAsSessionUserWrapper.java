package ch.veltavan.ivy.bpm.engine.internal.background.wrapper;

import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

import jakarta.inject.Inject;

/**
 * Executes an {@link IBackgroundOperation} as a user in a specific session from the Ivy injection context.
 */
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
    // The wrapped operation runs with the injected session as the acting user. Both injected
    // fields must be set before execute is called.
    return securityContext.executeAs(() -> super.execute(), session);
  }
}
