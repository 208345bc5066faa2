/*
 * Guice provider that returns the security context bound to the current scope, throwing
 * OutOfScopeException when no context is bound there instead of returning null.
 */
package ch.veltavan.ivy.security.internal.context;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.di.SecurityContextContext;

import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;

import jakarta.inject.Singleton;

@Singleton
public class SecurityContextProvider implements Provider<ISecurityContext> {

  @Override
  public ISecurityContext get() {
    var securityContext = SecurityContextContext.current();
    if (securityContext == null) {
      throw new OutOfScopeException("No security context available in the current scope/context");
    }
    return securityContext;
  }
}
