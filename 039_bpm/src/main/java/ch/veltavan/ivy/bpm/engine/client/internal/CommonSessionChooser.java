package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.client.ExecContext;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.restricted.WorkflowTestSession;

/**
 * Sets the session of a request for a test run and returns the given builder so configuration
 * calls can be chained.
 */
public class CommonSessionChooser<T>
{
  private static final String TEST_USER_FOR_ROLE = "TestUserForRole";
  private final CommonBpmRequest request;
  private final ExecContext context;
  private final T builder;

  /**
   * Creates a new session chooser.
   *
   * @param builder returned by the chooser methods to chain config steps
   * @param commonBpmRequest request where the session should be set.
   * @param context current test context
   */
  public CommonSessionChooser(T builder, CommonBpmRequest commonBpmRequest, ExecContext context)
  {
    this.builder = builder;
    this.request = commonBpmRequest;
    this.context = context;
  }

  /**
   * Runs this test as specified {@code userName}.
   *
   * @param userName name of user
   * @return this to chain config steps
   */
  public T user(String userName)
  {
    API.checkParameterNotNull(userName, "userName");

    IUser user = getSecurityContext().users().find(userName);
    if (user == null)
    {
      throw new IllegalArgumentException("User '" + userName + "' not found");
    }

    return user(user);
  }

  /**
   * Runs this test in a session of specified {@code user}.
   *
   * @param user in session
   * @return this to chain config steps
   */
  public T user(IUser user)
  {
    API.checkParameterNotNull(user, "user");

    ISession session = newSession();
    // Each call authenticates the user in a fresh session rather than reusing an existing one.
    session.authenticateSessionUser(user, "TEST");

    return session(session);
  }

  /**
   * Runs this test only as system user.
   * 
   * @return this to chain config steps
   */
  public T systemUser()
  {
    // Uses the security context's system user session instead of creating a new one.
    return session(getSecurityContext().sessions().systemUser());
  }

  /**
   * Runs this test in a session of specified {@code role}.
   * <p>
   * Creates a (virtual) test user that has the specified role assigned.
   *
   * @param roleName role the user should have
   * @return this to chain config steps
   */
  public T role(String roleName)
  {
    API.checkParameterNotNull(roleName, "roleName");

    IRole role = toRole(roleName);
    return role(role);
  }

  /**
   * Runs this test in a session of specified {@code role}.
   * <p>
   * Creates a (virtual) test user that has the specified role assigned.
   *
   * @param role the user should have
   * @return this to chain config steps
   */
  public T role(IRole role)
  {
    API.checkParameterNotNull(role, "role");

    // The test user name is the prefix plus the role name; for example, role "Manager" gives
    // "TestUserForRoleManager". The user is created on the first call and reused after that.
    IUser user = getSecurityContext().users().find(TEST_USER_FOR_ROLE + role.getName());
    if (user == null)
    {
      user = getSecurityContext().users().create(TEST_USER_FOR_ROLE + role.getName());
    }

    // The role is added only when it is missing, so repeated calls never assign it twice.
    if (!user.getRoles().contains(role))
    {
      user.addRole(role);
    }

    return user(user);
  }

  /**
   * Runs this test with the test user of the top level role.
   * <p>
   * Creates this user if it does not exist.
   *
   * @return this to chain config steps
   */
  public T everybody()
  {
    return role(getSecurityContext().roles().topLevel()); // role "Everybody" is always the top level role
  }

  /**
   * Runs this test as anonymous user.
   *
   * @return builder with chosen anonymous session
   */
  public T anonymous()
  {
    // A new session in which no user is authenticated.
    ISession session = newSession();
    return session(session);
  }

  private ISession newSession()
  {
    return getSecurityContext().sessions().create("TEST");
  }
  
  /**
   * Runs this test in the given session
   * 
   * @return this to chain config steps
   */
  public T session(ISession session)
  {
    // register the session as current test session so the following requests run with it
    WorkflowTestSession.setTestSession(session);
    // The last chooser call wins and replaces any session set earlier on the request.
    request.session = session;
    return builder;
  }
  
  private ISecurityContext getSecurityContext()
  {
    return context.getTestApp().securityContext();
  }
  
  private IRole toRole(String roleName)
  {
    // An unknown role name fails with IllegalArgumentException rather than returning null.
    IRole role = getSecurityContext().roles().find(roleName);
    if (role == null)
    {
      throw new IllegalArgumentException("Role '" + roleName + "' not found");
    }
    return role;
  }
}
