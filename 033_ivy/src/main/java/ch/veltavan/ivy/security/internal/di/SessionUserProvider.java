package ch.veltavan.ivy.security.internal.di;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;

import com.google.inject.Provider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SessionUserProvider implements Provider<IUser>
{
  @Inject
  private Provider<ISession> sessionProvider;

  @Override
  public IUser get()
  {
    // Returns null instead of failing when the current session is null.
    ISession current = sessionProvider.get();
    if (current == null)
    {
      return null;
    }
    return current.getSessionUser();
  }
}
