package ch.veltavan.ivy.security.di;

import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.restricted.di.SessionContext;

import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;

import javax.inject.Singleton;

/**
 * Provides the user token of the current context, which is its session.
 */
@Singleton
public class UserTokenProvider implements Provider<IUserToken>
{
  @Override
  public IUserToken get()
  {
    var session = SessionContext.current();
    if (session == null)
    {
      throw new OutOfScopeException("No session available in the current scope/context");
    }
    return session;
  }
}
