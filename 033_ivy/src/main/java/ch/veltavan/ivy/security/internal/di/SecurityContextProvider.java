/*
 * Supplies Guice with the security context of the current scope, looked up anew on each get so one
 * singleton fits every scope; with no context it throws OutOfScopeException and never returns
 * null.
 */
package ch.veltavan.ivy.security.internal.di;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.di.SecurityContextContext;

import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;

import javax.inject.Singleton;

@Singleton
public class SecurityContextProvider implements Provider<ISecurityContext>
{
  @Override
  public ISecurityContext get()
  {
    var securityContext = SecurityContextContext.current();
    if (securityContext == null)
    {
      throw new OutOfScopeException("No security context available in the current scope/context");
    }
    return securityContext;
  }
}
