/*
 * Authenticates one user twice through an AuthenticatedUserCache whose private httpSession field
 * holds a proxy that reports it is not new. The right password passes, and a wrong one afterwards
 * must throw SecurityException. The http session, session, user and security context are dynamic
 * proxies built by proxy, and each answers by method name through the Answer interface.
 */
package ch.veltavan.ivy.request.restricted.basic;

import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.security.Password;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/** Basic authentication of several requests of one http session. */
class AuthenticatedUserCacheTest
{
  @Test
  void aWrongPasswordIsRejectedAfterTheUserLoggedInOnce() throws Exception
  {
    var cache = new AuthenticatedUserCache();
    // The private field is set by reflection. Its proxy answers isNew with false, because a null
    // answer for the primitive boolean result would throw.
    Field httpSession = AuthenticatedUserCache.class.getDeclaredField("httpSession");
    httpSession.setAccessible(true);
    httpSession.set(cache, proxy(HttpSession.class, (method, args) -> method.equals("isNew") ? false : null));
    var session = session("alice", "secret");

    cache.authenticateUser(session, "alice", new Password("secret"), BasicAuthProvider.class);

    // The session proxy throws for any name or password other than those given to session, so this
    // passes only if the second call is checked again and not taken from the earlier login.
    assertThrows(SecurityException.class,
            () -> cache.authenticateUser(session, "alice", new Password("guess"), BasicAuthProvider.class));
  }

  /** A session that knows one user with one password. */
  private static ISessionInternal session(String name, String password)
  {
    IUser user = proxy(IUser.class, (method, args) -> null);
    // getId returns the boxed 1L, because a proxy that returns null for a primitive long result
    // throws NullPointerException.
    ISecurityContext securityContext = proxy(ISecurityContext.class, (method, args) -> method.equals("getId") ? 1L : null);
    return proxy(ISessionInternal.class, (method, args) -> switch (method)
    {
      case "getSecurityContext" -> securityContext;
      case "getSessionUser" -> user;
      case "authenticateSessionUser" -> {
        // Credentials are compared against the pair captured by session, and the password is
        // compared in clear text.
        if (!name.equals(args[0]) || !password.equals(((Password) args[1]).getClearTextPassword()))
        {
          throw new SecurityException("wrong credentials");
        }
        yield null;
      }
      default -> null;
    });
  }

  private interface Answer
  {
    Object answer(String method, Object[] args);
  }

  /**
   * The proxy uses the interface's own class loader and hands only the method name and arguments
   * to the answer.
   */
  private static <T> T proxy(Class<T> type, Answer answer)
  {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (p, method, args) -> answer.answer(method.getName(), args)));
  }
}
