/*
 * Builds boolean filter expressions that limit a security member id column to the members this
 * token may see, and answers checks on acting as a user and holding roles. Every public method
 * reads the subclass's user, roles, users and security context through the abstract getters, so
 * results follow whatever those return at call time. A developer user gets a column-equals-itself
 * relation, which is true for any non-null id, and no id list is built. An empty member set gets
 * column-not-equal-itself, which matches no row.
 */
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

public abstract class AbstractUserToken implements IUserToken
{
  /**
   * How far a Filter restricts: ALL means no restriction, NONE means no member qualifies,
   * SPECIFIED means only the listed values qualify.
   */
  public enum Match
  {
    ALL,
    NONE,
    SPECIFIED;
  }

  /**
   * values is null for ALL and NONE and filled only for SPECIFIED.
   */
  public record Filter(Match match, String[] values)
  {}

  public BooleanExpression createRoleFilter(ColumnName securityMemberIdColumnName)
  {
    if (isDeveloperUser())
    {
      return new BinaryRelation(securityMemberIdColumnName, RelationalOperator.EQUAL, securityMemberIdColumnName);
    }
    Collection<IRole> roles = getRoles();
    if (roles.isEmpty())
    {
      // A self-inequality can never hold, so an empty role set yields a filter matching nothing
      // instead of an empty IN list.
      return new BinaryRelation(securityMemberIdColumnName, RelationalOperator.UNEQUAL, securityMemberIdColumnName);
    }
    var ids = roles.stream().map(ISecurityMember::getSecurityMemberId).toArray(String[]::new);
    return PersistentFilter.newBuilder()
            .in(securityMemberIdColumnName, ids)
            .toFilter().getFilter();
  }

  public BooleanExpression createUserFilter(ColumnName securityMemberIdColumn, SubstituteInclusion substituteOption)
  {
    if (isDeveloperUser())
    {
      return new BinaryRelation(securityMemberIdColumn, RelationalOperator.EQUAL, securityMemberIdColumn);
    }
    Collection<IUser> users = getUsers(substituteOption);
    if (users.isEmpty())
    {
      return new BinaryRelation(securityMemberIdColumn, RelationalOperator.UNEQUAL, securityMemberIdColumn);
    }
    var ids = users.stream().map(ISecurityMember::getSecurityMemberId).toArray(String[]::new);
    return PersistentFilter.newBuilder()
            .in(securityMemberIdColumn, ids)
            .toFilter().getFilter();
  }

  public BooleanExpression createSecurityMemberFilter(ISecurityMemberRepository.SecurityMemberFilterOptions options)
  {
    // Member ids serve as the tokens here, so the SPECIFIED values can go straight into an IN
    // relation on the column.
    var filter = createSecurityMemberFilter(options, ISecurityMember::getSecurityMemberId);
    return switch (filter.match)
    {
      case ALL -> new BinaryRelation(options.column(), RelationalOperator.EQUAL, options.column());
      case NONE -> new BinaryRelation(options.column(), RelationalOperator.UNEQUAL, options.column());
      case SPECIFIED -> PersistentFilter.newBuilder().in(options.column(), filter.values)
              .toFilter().getFilter();
    };
  }
  
  /**
   * The tokenMapper decides which string each member contributes. With two users and one role and
   * onlyUsers false, the result is SPECIFIED with three values, the users first and then the role.
   */
  public Filter createSecurityMemberFilter(ISecurityMemberRepository.SecurityMemberFilterOptions options, Function<ISecurityMember, String> tokenMapper)
  {
    if (isDeveloperUser())
    {
      return new Filter(Match.ALL, null);
    }
    
    // Users are loaded before the onlyUsers branch because both the users-only path and the
    // users-plus-roles path need them.
    Collection<IUser> users = getUsers(options.substitute());

    if (options.onlyUsers())
    {
      if (users.isEmpty())
      {
        return new Filter(Match.NONE, null);
      }
      else
      {
        var ids = users.stream().map(tokenMapper).toArray(String[]::new);
        return new Filter(Match.SPECIFIED, ids);
      }
    }
    
    Collection<IRole> roles = getRoles();

    // NONE is returned only when both sets are empty; one non-empty set is enough for SPECIFIED.
    if (users.isEmpty() && roles.isEmpty())
    {
      return new Filter(Match.NONE, null);
    }
    else
    {
      var ids = Stream.concat(users.stream(), roles.stream()).map(tokenMapper).toArray(String[]::new);
      return new Filter(Match.SPECIFIED, ids);
    }
  }
    
  protected abstract IUser getUser();

  public abstract ISecurityContext getSecurityContext();

  protected abstract Collection<IRole> getRoles();

  protected abstract Collection<IUser> getUsers(SubstituteInclusion substituteOption);

  protected boolean isDeveloperUser()
  {
    IUser user = getUser();
    if (user == null)
    {
      return false;
    }

    // The cast assumes the user's context is a SecurityContext; any other implementation makes
    // this throw ClassCastException.
    IUser developerUser = ((SecurityContext) user.getSecurityContext()).users().developer();
    if (developerUser == null)
    {
      return false;
    }
    return developerUser.equals(user);
  }

  private boolean isNotSystemUser(IUser user)
  {
    // Used so that the developer may act as any user except the system user.
    return !getSecurityContext().users().system().equals(user);
  }
  
  @Override
  public boolean canActAsUser(final IUser user)
  {
    return canActAsUser(user, SubstituteInclusion.INCLUDE);
  }
  
  @Override
  public boolean canActAsUser(IUser user, SubstituteInclusion substituteInclusion)
  {
    IUser tokenUser = getUser();
    // A missing token user or a missing target always denies, even for the developer.
    if ((tokenUser == null) || (user == null))
    {
      return false;
    }
    if (tokenUser.equals(user))
    {
      return true;
    }
    if (isDeveloperUser() && isNotSystemUser(user))
    {
      return true;
    }
    // Otherwise the answer depends on the users list for the given substitute inclusion.
    return getUsers(substituteInclusion).contains(user);
  }

  @Override
  public boolean hasRole(IRole role)
  {
    if (isDeveloperUser())
    {
      return true;
    }
    
    return Role.isRoleOf(role, getRoles());
  }

  @Override
  public IRoleMatcher has()
  {
    // A new matcher bound to this token is created on every call.
    return new RoleMatcher(this);
  }
    
  @Override
  public boolean authenticated()
  {
    if (getUser() != null)
    {
      return true;
    }
    return false;
  }

}
