/*
 * Fluent helper that chooses the session a BPM test request runs under and returns the caller's
 * builder for chaining. Every choice ends in session(), which registers the session as the
 * workflow test session and stores it on the shared request state. The user, role and everybody
 * choices create a new "TEST" session and authenticate a user on it. systemUser uses the system
 * user session, and anonymous uses a new session with no user authenticated. Role choices go
 * through a per-role test user, created on first use and given the role if it lacks it.
 */
package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.client.impl.ExecContext;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.restricted.WorkflowTestSession;

public class CommonSessionChooser<T>
{
  private static final String TEST_USER_FOR_ROLE = "TestUserForRole";
  private final CommonBpmRequest request;
  private final ExecContext context;
  private final T builder;

  public CommonSessionChooser(T builder, CommonBpmRequest request, ExecContext context)
  {
    this.builder = builder;
    this.request = request;
    this.context = context;
  }

  public T user(String userName)
  {
    API.checkParameterNotNull(userName, "userName");
    // An unknown name raises IllegalArgumentException instead of leaving the session unchanged.
    var user = getSecurityContext().users().find(userName);
    if (user == null)
    {
      throw new IllegalArgumentException("User '" + userName + "' not found");
    }
    return user(user);
  }

  /**
   * user to be included in session
   */
  public T user(IUser user)
  {
    API.checkParameterNotNull(user, "user");
    var session = newSession();
    session.authenticateSessionUser(user, "TEST");
    return session(session);
  }

  public T systemUser()
  {
    return session(getSecurityContext().sessions().systemUser());
  }

  /**
   * Uses the roleName to create a user with that specified role
   */
  public T role(String roleName)
  {
    API.checkParameterNotNull(roleName, "roleName");
    var role = toRole(roleName);
    return role(role);
  }

  /**
   * Role to be included in session
   * <p>
   * A temporary Test user will be created if missing and the role will be added.
   * </p>
   */
  public T role(IRole role)
  {
    API.checkParameterNotNull(role, "role");
    // The user name is the prefix plus the role name, so role "Manager" gives
    // "TestUserForRoleManager". That user is reused by later calls for the same role.
    var user = getSecurityContext().users().find(TEST_USER_FOR_ROLE + role.getName());
    if (user == null)
    {
      user = getSecurityContext().users().create(TEST_USER_FOR_ROLE + role.getName());
    }
    // addRole is called only when the user lacks the role, so repeated calls for one role do not
    // add it again.
    if (!user.getRoles().contains(role))
    {
      user.addRole(role);
    }
    return user(user);
  }

  /**
   * adds everybody role
   * <p>
   * Uses a test user that owns the top level role.
   * </p>
   */
  public T everybody()
  {
    // Uses the top-level role, so the session belongs to that role's per-role test user.
    return role(getSecurityContext().roles().topLevel());
  }

  public T anonymous()
  {
    var session = newSession();
    return session(session);
  }

  private ISession newSession()
  {
    return getSecurityContext().sessions().create("TEST");
  }

  public T session(ISession session)
  {
    // Sets both the workflow test session and request.session. A later chooser call replaces both.
    WorkflowTestSession.setTestSession(session);
    request.session = session;
    return builder;
  }

  private ISecurityContext getSecurityContext()
  {
    return context.getTestApp().securityContext();
  }

  private IRole toRole(String roleName)
  {
    var role = getSecurityContext().roles().find(roleName);
    if (role == null)
    {
      throw new IllegalArgumentException("Role '" + roleName + "' not found");
    }
    return role;
  }

}
