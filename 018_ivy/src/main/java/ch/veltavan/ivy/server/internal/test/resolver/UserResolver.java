/*
 * Resolves IUser test parameters from the test application's security context, choosing the user
 * named by the @Named qualifier.
 */
package ch.veltavan.ivy.server.internal.test.resolver;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.user.IUserRepository;
import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;

import java.util.stream.Collectors;

public class UserResolver extends AbstractResolver
{
  public UserResolver()
  {
    super(IUser.class);
  }

  @Override
  protected Object resolveParameter(ProjectDeployerJu5Context ctx, String qualifier)
  {
    ISecurityContext securityContext = ctx.getTestApp().getSecurityContext();
    // Without a qualifier the system user is injected.
    if (qualifier == null)
    {
      return securityContext.users().system();
    }

    IUserRepository users = securityContext.users();
    IUser user = users.find(qualifier);
    // An unknown user name throws instead of injecting null.
    if (user == null)
    {
      // The message appends the names taken from users.paged(30), so a mistyped qualifier can be
      // compared with existing users.
      throw new IllegalArgumentException("User '"+qualifier+"' not found in "+
        users.paged(30).map(ISecurityMember::getName).stream().collect(Collectors.toList())
      );
    }
    return user;
  }
}
