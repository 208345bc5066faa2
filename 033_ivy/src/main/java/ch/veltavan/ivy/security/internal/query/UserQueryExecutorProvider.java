/*
 * Supplies injection with the current security context's user query executor, and fails when no
 * context exists.
 */
package ch.veltavan.ivy.security.internal.query;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.query.IUserQueryExecutor;
import ch.veltavan.util.IvyRuntimeException;

import javax.inject.Provider;

public class UserQueryExecutorProvider implements Provider<IUserQueryExecutor>
{
  /**
   * The context is captured once, when the provider is constructed, so get() uses the context that
   * was current then and not the one current at call time.
   */
  private final ISecurityContext securityContext = ISecurityContext.current();

  @Override
  public IUserQueryExecutor get()
  {
    if (securityContext == null)
    {
      throw new IvyRuntimeException("User Query can only be executed in ivy context.");
    }
    return securityContext.users().queryExecutor();
  }
}
