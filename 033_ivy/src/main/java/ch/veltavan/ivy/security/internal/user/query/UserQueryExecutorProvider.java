/*
 * Supplies the user query executor of the security context that was current when this provider was
 * constructed, not when get() is called.
 */
package ch.veltavan.ivy.security.internal.user.query;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.query.IUserQueryExecutor;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Provider;

public class UserQueryExecutorProvider implements Provider<IUserQueryExecutor>
{
  private final ISecurityContext securityContext;

  public UserQueryExecutorProvider()
  {
    securityContext = ISecurityContext.current();
  }

  @Override
  public IUserQueryExecutor get()
  {
    // No security context existed at construction time.
    if (securityContext == null)
    {
      throw new IvyRuntimeException("User Query can only be executed in ivy context.");
    }
    return securityContext.users().queryExecutor();
  }
}
