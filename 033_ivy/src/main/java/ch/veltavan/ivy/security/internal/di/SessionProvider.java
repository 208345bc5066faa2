/*
 * Supplies Guice with the current scope's session, read from SessionContext on each get so the
 * singleton keeps no state; with none current it throws OutOfScopeException and never returns
 * null.
 */
package ch.veltavan.ivy.security.internal.di;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.di.SessionContext;

import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;

import javax.inject.Singleton;

@Singleton
public class SessionProvider implements Provider<ISession>
{
  @Override
  public ISession get()
  {
    var session = SessionContext.current();
    if (session == null)
    {
      throw new OutOfScopeException("No session available in the current scope/context");
    }
    return session;
  }
}
