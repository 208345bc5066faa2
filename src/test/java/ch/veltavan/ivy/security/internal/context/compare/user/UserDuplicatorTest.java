/*
 * Calls the private createSubstitutes of UserDuplicator by reflection, for a source user whose one
 * substitute has a role but a null user, and asserts that nothing is thrown. Every collaborator is
 * a dynamic proxy that answers by method name. Every call on the target returns the security
 * context, and every call on that context returns an empty user repository proxy.
 */
package ch.veltavan.ivy.security.internal.context.compare.user;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.user.IUserRepository;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class UserDuplicatorTest
{
  @Test
  void aSubstituteWithARoleButNoUserIsSkipped() throws Exception
  {
    IRole role = proxy(IRole.class, null);
    IUserSubstitute substitute =
            proxy(IUserSubstitute.class, method -> method.equals("getSubstitutionRole") ? role : null);
    IUser source = proxy(IUser.class, method -> method.equals("getSubstitutes") ? List.of(substitute) : null);
    ISecurityContext context = proxy(ISecurityContext.class, method -> proxy(IUserRepository.class, null));
    IUser target = proxy(IUser.class, method -> context);
    Method createSubstitutes = UserDuplicator.class.getDeclaredMethod("createSubstitutes");
    createSubstitutes.setAccessible(true);

    assertDoesNotThrow(() -> createSubstitutes.invoke(new UserDuplicator(source, target)));
  }

  /**
   * With null answers, every method returns null. A method with a primitive return type, such as
   * hashCode, would then throw NullPointerException, so the code under test must not call one.
   */
  private static <T> T proxy(Class<T> type, Function<String, Object> answers)
  {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> answers == null ? null : answers.apply(method.getName())));
  }
}
