/*
 * Guice provider that asks the security manager for its security context repository again on every
 * get call.
 */
package ch.veltavan.ivy.security.internal.context;

import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISecurityManager;

import com.google.inject.Provider;

public class SecurityContextRepositoryProvider implements Provider<ISecurityContextRepository> {

  @Override
  public ISecurityContextRepository get() {
    return ISecurityManager.instance().securityContexts();
  }

}
