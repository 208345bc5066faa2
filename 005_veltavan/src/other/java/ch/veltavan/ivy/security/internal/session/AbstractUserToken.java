package ch.veltavan.ivy.security.internal.session;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IRoleMatcher;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.role.Role;
import ch.veltavan.ivy.security.internal.role.RoleMatcher;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Stream;

public abstract class AbstractUserToken implements IUserToken {

  /**
   * Creates a filter that matches all data objects where the securityMember id column in the database is one of the user roles.
   */
  public BooleanExpression createRoleFilter(ColumnName securityMemberIdColumnName) {
    // Comparing the column with itself stands in for match-all (EQUAL) or match-none (UNEQUAL).
    // This means no IN clause is built with an empty id list.
    if (isDeveloperUser()) {
      return new BinaryRelation(securityMemberIdColumnName, RelationalOperator.EQUAL,
              securityMemberIdColumnName);
    }
    var roles = getRoles();
    // A token without roles matches nothing instead of producing an empty IN list.
    if (roles.isEmpty()) {
      return new BinaryRelation(securityMemberIdColumnName, RelationalOperator.UNEQUAL,
              securityMemberIdColumnName);
    }
    var ids = roles.stream()
        .map(ISecurityMember::getSecurityMemberId)
        .toArray(String[]::new);
    return PersistentFilter.newBuilder()
        .in(securityMemberIdColumnName, ids)
        .toFilter()
        .getFilter();
  }

  /**
   * Creates a filter that matches all data objects where the securityMember id column in the database is one of the users
   * this token can act as.
   */
  public BooleanExpression createUserFilter(ColumnName securityMemberIdColumn, SubstituteInclusion substituteOption) {
    if (isDeveloperUser()) {
      return new BinaryRelation(securityMemberIdColumn, RelationalOperator.EQUAL,
              securityMemberIdColumn);
    }
    var users = getUsers(substituteOption);
    if (users.isEmpty()) {
      return new BinaryRelation(securityMemberIdColumn, RelationalOperator.UNEQUAL,
              securityMemberIdColumn);
    }
    var ids = users.stream()
        .map(ISecurityMember::getSecurityMemberId)
        .toArray(String[]::new);
    return PersistentFilter.newBuilder()
        .in(securityMemberIdColumn, ids)
        .toFilter()
        .getFilter();
  }

  /**
   * Creates a filter on the column of the given options that matches all security members visible to this token.
   */
  public BooleanExpression createSecurityMemberFilter(ISecurityMemberRepository.SecurityMemberFilterOptions options) {
    var filter = createSecurityMemberFilter(options, ISecurityMember::getSecurityMemberId);
    return switch (filter.match()) {
        case ALL -> new BinaryRelation(options.column(), RelationalOperator.EQUAL, options.column());
        case NONE -> new BinaryRelation(options.column(), RelationalOperator.UNEQUAL, options.column());
        case SPECIFIED -> PersistentFilter.newBuilder()
                .in(options.column(), filter.values())
                .toFilter()
                .getFilter();
    };
  }

  public enum Match {
    ALL, NONE, SPECIFIED
  }

  public record Filter(Match match, String[] values) {
  }

  /**
   * Only SPECIFIED carries values. ALL and NONE return null values, so callers must switch on
   * match before reading them.
   */
  public Filter createSecurityMemberFilter(ISecurityMemberRepository.SecurityMemberFilterOptions options, Function<ISecurityMember, String> supplier) {
    // Developer is allowed to see all members globally
    if (isDeveloperUser()) {
      return new Filter(Match.ALL, null);
    }
    var users = getUsers(options.substitute());
    // In users-only mode roles are ignored, so a token with roles but no users matches nothing.
    if (options.onlyUsers()) {
      if (users.isEmpty()) {
        return new Filter(Match.NONE, null);
      }
      var ids = users.stream()
              .map(supplier)
              .toArray(String[]::new);
      return new Filter(Match.SPECIFIED, ids);
    }
    // only allow to see its own members
    var roles = getRoles();
    if (users.isEmpty() && roles.isEmpty()) {
      return new Filter(Match.NONE, null);
    }
    // Users come before roles, and duplicate ids are kept as they are.
    var ids = Stream.concat(users.stream(), roles.stream())
            .map(supplier)
            .toArray(String[]::new);
    return new Filter(Match.SPECIFIED, ids);
  }

  protected abstract Collection<IRole> getRoles();

  protected abstract Collection<IUser> getUsers(SubstituteInclusion substituteOption);

  protected abstract IUser getUser();

  public abstract ISecurityContext getSecurityContext();

  protected boolean isDeveloperUser() {
    var user = getUser();
    if (user == null) {
      return false;
    }
    // When the context has no developer user, no token counts as developer.
    var developerUser = ((SecurityContext) user.getSecurityContext()).users().developer();
    if (developerUser == null) {
      return false;
    }
    return developerUser.equals(user);
  }

  private boolean isNotSystemUser(IUser user) {
    return !getSecurityContext().users().system().equals(user);
  }

  @Override
  public boolean canActAsUser(final IUser user) {
    return canActAsUser(user, SubstituteInclusion.INCLUDE);
  }

  @Override
  public boolean canActAsUser(IUser user, SubstituteInclusion substituteInclusion) {
    IUser tokenUser = getUser();
    // A token without a user can act as nobody, and a null target user is always refused.
    if (tokenUser == null) {
      return false;
    }
    if (user == null) {
      return false;
    }
    if (tokenUser.equals(user)) {
      return true;
    }
    // A developer may act as any user except the context's system user. A token whose own user is
    // the system user is already accepted above.
    if (isDeveloperUser() && isNotSystemUser(user)) {
      return true;
    }
    return getUsers(substituteInclusion).contains(user);
  }

  /**
   * Checks to see if this token belongs to the specified role. <br>
   * The developer user will always get true.
   *
   * @param role the role you want to check.
   * @return true if the token belongs to the Role.
   */
  @Override
  public boolean hasRole(IRole role) {
    if (isDeveloperUser()) {
      return true;
    }

    return Role.isRoleOf(role, getRoles());
  }

  /**
   * Access a fluent matcher object that represents the role membership that is known by this user token
   * {@link IRoleMatcher#onRole(IRole)}
   *
   * @return a fluent API matcher that can be checked onRole(IRole);
   * example: {@link IRoleMatcher#onRole(IRole)}
   */
  @Override
  public IRoleMatcher has() {
    return new RoleMatcher(this);
  }

  @Override
  public boolean authenticated() {
    // A token counts as authenticated exactly when it has a user.
    if (getUser() != null) {
      return true;
    }
    return false;
  }

}
