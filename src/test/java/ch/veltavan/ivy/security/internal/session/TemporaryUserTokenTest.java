/*
 * Verifies that building a TemporaryUserToken for a user whose role lookup fails passes on the
 * very PersistencyException thrown, rather than swallowing it or wrapping it in another exception.
 */
package ch.veltavan.ivy.security.internal.session;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IUser;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class TemporaryUserTokenTest
{
  @Test
  void failingRoleLoadIsNotDropped()
  {
    var failure = new PersistencyException("roles not readable");
    // A dynamic proxy acts as the user: getAllRoles throws the prepared exception, toString gives
    // a non-null name, and every other method returns null.
    IUser user = (IUser) Proxy.newProxyInstance(IUser.class.getClassLoader(), new Class<?>[] {IUser.class},
            (p, method, args) -> {
              if (method.getName().equals("getAllRoles"))
              {
                throw failure;
              }
              return method.getName().equals("toString") ? "jdoe" : null;
            });
    // assertSame checks identity, so a wrapped or newly created exception fails the test.
    assertSame(failure, assertThrows(PersistencyException.class, () -> new TemporaryUserToken(user)));
  }
}
