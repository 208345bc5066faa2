/*
 * Asks an injector built from SecurityModule for IUser while different sessions are pushed on
 * SessionContext. The two lookups must each return their own session's user, so the first answer
 * is not kept for the second.
 */
package ch.veltavan.ivy.security.internal.di;

import static org.junit.jupiter.api.Assertions.assertSame;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.di.SecurityModule;
import ch.veltavan.ivy.security.restricted.di.SessionContext;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class SessionUserProviderTest
{
  @Test
  void givesTheUserOfTheCurrentSession()
  {
    Injector injector = Guice.createInjector(new SecurityModule());
    IUser first = proxy(IUser.class, null);
    IUser second = proxy(IUser.class, null);
    assertSame(first, userIn(injector, proxy(ISession.class, first)));
    assertSame(second, userIn(injector, proxy(ISession.class, second)));
  }

  private static IUser userIn(Injector injector, ISession session)
  {
    // Pop runs in finally, which keeps the context stack balanced even if getInstance throws.
    SessionContext.push(session);
    try
    {
      return injector.getInstance(IUser.class);
    }
    finally
    {
      SessionContext.pop();
    }
  }

  /**
   * getSessionUser answers the given user. equals and hashCode work by identity so they never
   * return null for a primitive result. Everything else returns null.
   */
  private static <T> T proxy(Class<T> type, IUser sessionUser)
  {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> switch (method.getName())
    {
      case "getSessionUser" -> sessionUser;
      case "equals" -> p == args[0];
      case "hashCode" -> System.identityHashCode(p);
      default -> null;
    }));
  }
}
