/*
 * Fixed snapshot of a user's identity, used when no session of that user is at hand. The
 * constructor copies the user's roles and active substitutions once, and the getters return those
 * copies unchanged, so later role or substitution changes are not seen by the token. createFor
 * reuses the current session when it belongs to the same user, and otherwise builds a new
 * snapshot.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.IUserToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Temporary user tokens copy the roles and substituted users of an IUser object
 * when they are created.
 */
@SuppressWarnings("serial")
public class TemporaryUserToken extends AbstractUserToken {

  private final IUser user;
  private final Set<IRole> roles;
  private final List<IUser> users;

  public TemporaryUserToken(IUser user) {
    this.user = user;

    ArrayList<IUser> usersTmp = new ArrayList<>();
    usersTmp.add(user);
    HashSet<IRole> rolesTmp = new HashSet<>(user.getAllRoles());
    List<IUserSubstitute> substitutions = user.getActiveSubstitutions();
    // A personal-only substitution adds the substituted user to the user list. Any other
    // substitution adds its substitution role to the role set through Role.addAllRoles, and the
    // set drops duplicates.
    for (IUserSubstitute substitute : substitutions) {
      if (substitute.isPersonallyOnly()) {
        usersTmp.add(substitute.getUser());
      } else {
        Role.addAllRoles(rolesTmp, substitute.getSubstitutionRole());
      }
    }
    roles = Collections.unmodifiableSet(rolesTmp);
    users = Collections.unmodifiableList(usersTmp);
  }

  @Override
  public String toString()
  {
    return new StringBuilder("TemporaryUserToken of ").append(user.toString()).toString();
  }

  @Override
  protected Collection<IRole> getRoles(ISecurityManager.SessionRoleInclusion sessionRole) {
    // The session-role option is ignored, so every value returns the same snapshot.
    return roles;
  }

  @Override
  protected IUser getUser() {
    return user;
  }

  @Override
  protected Collection<IUser> getUsers(IUserToken.SubstituteInclusion substituteOption) {
    // EXCLUDE always yields just the user.
    if (substituteOption == IUserToken.SubstituteInclusion.EXCLUDE) {
      return Collections.singletonList(user);
    }
    // Any other option returns the user first, then each personally substituted user in
    // substitution order.
    return users;
  }

  @Override
  protected ISecurityContext getSecurityContext() {
    return user.getSecurityContext();
  }

  public static IUserToken createFor(IUser user, ISession currentSession) {
    // Equality with the session user decides reuse. A null session always gets a new snapshot.
    if (currentSession != null && user.equals(currentSession.getSessionUser())) {
       return currentSession;
    }
    return new TemporaryUserToken(user);
  }

}
