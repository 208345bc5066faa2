/*
 * Provides serializable case filters that keep a member name and an application name and resolve
 * them only when a visitor walks the expression. Each factory method wraps both strings in a
 * subclass of the task-side base filter. That base finds the user or role and calls the hooks
 * defined here. The involved filter handles users and roles. The user-or-roles-involved filter and
 * the started filter handle only users and throw when the name resolves to a role.
 */
package ch.veltavan.ivy.workflow.restricted.query.filter;

import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.internal.query.filter.CaseFilterFactory;
import ch.veltavan.ivy.workflow.internal.query.join.CaseTaskJoiner;
import ch.veltavan.logicalexpression.OperationExpression;


public class CaseFilterFactorySerializable
{

  public static OperationExpression createIsInvolvedFilter(String memberName, String appName)
  {
    return new IsMemberInvolvedCaseFilter(memberName, appName);
  }

  public static class IsMemberInvolvedCaseFilter extends TaskFilterFactorySerializable.AbstractOperationExpressionFilter
  {
    /**
     * Leaves member name and application name unset; only the two-argument constructor checks them
     * for null.
     */
    protected IsMemberInvolvedCaseFilter()
    {
    }

    public IsMemberInvolvedCaseFilter(String memberName, String appName)
    {
      super(memberName, appName);
    }

    @Override
    protected PersistentFilter createPersistentUserFilter(IUser user)
    {
      // Filters by the user's token rather than the user object, passing null as the first
      // argument of the factory.
      return CaseFilterFactory.createInvolvedFilter(null, user.getUserToken());
    }

    @Override
    protected PersistentFilter createPersistentRoleFilter(IRole role)
    {
      // Role involvement is built through CaseTaskJoiner, whose callback applies
      // isInvolvedFilter(role) to the joiner it is given.
      return CaseTaskJoiner.subQueryCaseAndBusinessCaseWithTask(null, joiner -> joiner.isInvolvedFilter(role));
    }
  }

  public static OperationExpression createUserOrHisRolesInvolvedFilter(String memberName, String appName)
  {
    return new IsUserOrHisRolesInvolvedCaseFilter(memberName, appName);
  }

  public static class IsUserOrHisRolesInvolvedCaseFilter extends TaskFilterFactorySerializable.AbstractOperationExpressionFilter
  {
    protected IsUserOrHisRolesInvolvedCaseFilter()
    {
    }

    public IsUserOrHisRolesInvolvedCaseFilter(String memberName, String appName)
    {
      super(memberName, appName);
    }

    @Override
    protected PersistentFilter createPersistentUserFilter(IUser user)
    {
      return CaseFilterFactory.createUserOrHisRolesInvolvedFilter(null, user.getUserToken());
    }

    @Override
    protected PersistentFilter createPersistentRoleFilter(IRole role)
    {
      // Reached when the member name has no '#' prefix and names an existing role. The exception
      // then leaves acceptVisitor instead of falling back to the no-match filter, which is used
      // for names that cannot be found.
      throw new IllegalArgumentException("Roles are not supported");
    }
  }

  public static OperationExpression createMemberStartedFilter(String memberName, String appName)
  {
    return new MemberStartedFilter(memberName, appName);
  }

  public static class MemberStartedFilter extends TaskFilterFactorySerializable.AbstractOperationExpressionFilter
  {
    protected MemberStartedFilter()
    {
    }

    public MemberStartedFilter(String memberName, String appName)
    {
      super(memberName, appName);
    }

    @Override
    protected PersistentFilter createPersistentUserFilter(IUser user)
    {
      // Matches on the user's token.
      return CaseFilterFactory.createCreatorUserFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter createPersistentRoleFilter(IRole role)
    {
      // The case's creator is a user; started-by-role is no longer supported.
      throw new IllegalStateException("roles are no longer supported");
    }
  }
}
