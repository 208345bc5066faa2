/*
 * Provides the security context repository by asking ISecurityManager.instance() for
 * securityContexts on each get, keeping no state of its own.
 */
package ch.veltavan.ivy.security.internal.di;

import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISecurityManager;

import javax.inject.Provider;

public class SecurityContextRepositoryProvider implements Provider<ISecurityContextRepository>
{
  @Override
  public ISecurityContextRepository get()
  {
    return ISecurityManager.instance().securityContexts();
  }
}
