/*
 * Builds a user token for a given user and computes, once at construction, the roles and users
 * that the token acts for. The roles are the user's own roles plus the roles from active
 * substitutions that are not personal-only. The users are the user itself plus the users
 * substituted personally. createFor returns the current session instead of a new token when that
 * session already belongs to the same user.
 */
package ch.veltavan.ivy.security.internal.session;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.internal.role.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TemporaryUserToken extends AbstractUserToken
{
  private final IUser user;
  private final Set<IRole> roles;
  private final List<IUser> users;

  public TemporaryUserToken(IUser user)
  {
    this.user = user;
    var usersTmp = new ArrayList<IUser>();
    usersTmp.add(user);
    // Copying into a HashSet collapses duplicate roles and gives a set that substitution roles can
    // be added to.
    var rolesTmp = new HashSet<IRole>(user.getAllRoles());
    var substitutions = user.getActiveSubstitutions();
    for (IUserSubstitute substitute : substitutions)
    {
      // A personal-only substitution adds the substituted user to the users list. Any other
      // substitution merges its substitution role into the roles through Role.addAllRoles.
      if (substitute.isPersonallyOnly())
      {
        usersTmp.add(substitute.getUser());
      }
      else
      {
        Role.addAllRoles(rolesTmp, substitute.getSubstitutionRole());
      }
    }
    // Both collections are wrapped as unmodifiable here, so later changes to the user's roles or
    // substitutions are not reflected in this token.
    this.roles = Collections.unmodifiableSet(rolesTmp);
    this.users = Collections.unmodifiableList(usersTmp);
  }

  @Override
  public String toString()
  {
    return "TemporaryUserToken of " + user.toString();
  }

  @Override
  protected Collection<IRole> getRoles()
  {
    return roles;
  }

  @Override
  protected IUser getUser()
  {
    return user;
  }

  @Override
  protected Collection<IUser> getUsers(SubstituteInclusion substituteInclusion)
  {
    // EXCLUDE yields only the token's own user. Any other inclusion returns the precomputed list,
    // which also holds the personally substituted users.
    if (substituteInclusion == SubstituteInclusion.EXCLUDE)
    {
      return Collections.singletonList(user);
    }
    return users;
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    return user.getSecurityContext();
  }

  @SuppressWarnings("deprecation")
  public static IUserToken createFor(IUser user, ISession currentSession)
  {
    // The session is reused only when it exists and its user equals the given user. A null session
    // or a different user leads to a new temporary token.
    if (currentSession != null && user.equals(currentSession.getSessionUser()))
    {
      return currentSession;
    }
    return new TemporaryUserToken(user);
  }

}
