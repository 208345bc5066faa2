/*
 * Resolves IRole test parameters from the test application's security context, picking the role
 * named by the @Named qualifier.
 */
package ch.veltavan.ivy.server.internal.test.resolver;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;

public class RoleResolver extends AbstractResolver
{
  public RoleResolver()
  {
    super(IRole.class);
  }

  @Override
  protected Object resolveParameter(ProjectDeployerJu5Context ctx, String qualifier)
  {
    ISecurityContext securityContext = ctx.getTestApp().getSecurityContext();
    // Without a qualifier the top-level role is injected.
    if (qualifier == null)
    {
      return securityContext.roles().topLevel();
    }

    IRole role = securityContext.roles().find(qualifier);
    // An unknown role name fails the resolution instead of injecting null.
    if (role == null)
    {
      throw new IllegalArgumentException("Role '"+qualifier+"' not found");
    }
    return role;
  }
}
