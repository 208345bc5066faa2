/*
 * Builds task filters that store only a member name and an application name and turn them into a
 * database filter each time a visitor walks them. The abstract base finds the application's
 * security context and tells users from roles by the '#' prefix. It then looks the member up and
 * asks the subclass hook for the concrete PersistentFilter, whose expression it visits. An unknown
 * application, user or role is visited as FALSE_FILTER, so the query returns no tasks rather than
 * failing. Equality and hash code cover the base expression plus both strings.
 */
package ch.veltavan.ivy.workflow.restricted.query.filter;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.IExpressionVisitor;
import ch.veltavan.logicalexpression.OperationExpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TaskFilterFactorySerializable
{
  // matches no task
  private static final BooleanExpression FALSE_FILTER = PersistentFilter.newBuilder()
          .equal(DbTaskData.PRIMARY_KEY_COLUMN, Integer.valueOf(-1))
          .toFilter().getFilter();

  public static OperationExpression createIsInvolvedFilter(String memberName, String appName)
  {
    return new IsMemberInvolvedTaskFilter(memberName, appName);
  }

  public abstract static class AbstractOperationExpressionFilter extends OperationExpression
  {
    /**
     * Raw member name including any leading '#'. It is resolved again on every visit, so the
     * result follows the security context as it is at query time.
     */
    private String name;
    private String appName;

    /**
     * Leaves both fields null; only the two-argument constructor rejects nulls.
     */
    protected AbstractOperationExpressionFilter()
    {
    }

    protected AbstractOperationExpressionFilter(String memberName, String appName)
    {
      super();
      // Rejecting nulls here lets acceptVisitor call name.startsWith and look up appName without
      // checks of its own.
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(appName, "appName");
      this.name = memberName;
      this.appName = appName;
    }

    /**
     * Declared final so subclasses can change only the two hooks, not how the member is resolved
     * or when the no-match fallback applies.
     */
    @Override
    public final  <R> R acceptVisitor(IExpressionVisitor<R> visitor)
    {
      ISecurityContext securityContext = getSecurityContext();
      if (securityContext == null)
      {
        // No application has this name, so the filter matches no task.
        return FALSE_FILTER.acceptVisitor(visitor);
      }

      // user names are prefixed with '#', everything else is a role name
      if (name.startsWith("#"))
      {
        // The '#' is dropped before lookup, e.g. "#someUser" is looked up as "someUser".
        IUser user = securityContext.users().findWithExternalLookup(name.substring(1));
        if (user != null)
        {
          PersistentFilter involvedFilter = createPersistentUserFilter(user);
          return involvedFilter.getFilter().acceptVisitor(visitor);
        }
      }
      else
      {
        IRole role = securityContext.roles().find(name);
        if (role != null)
        {
          PersistentFilter involvedFilter = createPersistentRoleFilter(role);
          return involvedFilter.getFilter().acceptVisitor(visitor);
        }
      }
      // Reached when the user or role is not found, so a member that does not exist matches no
      // task.
      return FALSE_FILTER.acceptVisitor(visitor);
    }

    protected abstract PersistentFilter createPersistentUserFilter(IUser user);

    protected abstract PersistentFilter createPersistentRoleFilter(IRole role);

    /**
     * Returns null rather than an empty Optional when no application has the given name;
     * acceptVisitor checks for that null first.
     */
    private ISecurityContext getSecurityContext()
    {
      return IApplicationRepository.instance().findByName(appName)
              .map(app -> app.getSecurityContext())
              .orElse(null);
    }

    @Override
    public boolean equals(Object other)
    {
      if (this == other)
      {
        return true;
      }
      if (!(other instanceof AbstractOperationExpressionFilter))
      {
        return false;
      }
      // OperationExpression's own equality is checked before the two strings. The concrete
      // subclass is not compared here, only that both objects extend this base.
      if (!super.equals(other))
      {
        return false;
      }
      AbstractOperationExpressionFilter object = (AbstractOperationExpressionFilter) other;
      return new EqualsBuilder()
              .append(this.name, object.name)
              .append(this.appName, object.appName)
              .isEquals();
    }

    @Override
    public int hashCode()
    {
      // Hashes the same parts that equals compares, so equal filters get equal hash codes.
      return new HashCodeBuilder()
              .append(super.hashCode())
              .append(name)
              .append(appName)
              .toHashCode();
    }
  }

  public static class IsMemberInvolvedTaskFilter extends AbstractOperationExpressionFilter
  {
    protected IsMemberInvolvedTaskFilter()
    {
    }

    public IsMemberInvolvedTaskFilter(String memberName, String appName)
    {
      super(memberName, appName);
    }

    @Override
    protected PersistentFilter createPersistentUserFilter(IUser user)
    {
      // A user is matched by token, a role by the role object itself.
      return TaskFilterFactory.createForTask().isInvolvedFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter createPersistentRoleFilter(IRole role)
    {
      return TaskFilterFactory.createForTask().isInvolvedFilter(role);
    }
  }

  public static OperationExpression createUserOrHisRolesInvolvedFilter(String memberName, String appName)
  {
    return new IsUserOrHisRolesInvolvedTaskFilter(memberName, appName);
  }

  public static class IsUserOrHisRolesInvolvedTaskFilter extends AbstractOperationExpressionFilter
  {
    protected IsUserOrHisRolesInvolvedTaskFilter()
    {
    }

    public IsUserOrHisRolesInvolvedTaskFilter(String memberName, String appName)
    {
      super(memberName, appName);
    }

    @Override
    protected PersistentFilter createPersistentUserFilter(IUser user)
    {
      return TaskFilterFactory.createForTask().userOrHisRolesInvolvedFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter createPersistentRoleFilter(IRole role)
    {
      // Thrown when the member name has no '#' and names an existing role; it escapes
      // acceptVisitor instead of giving the no-match filter.
      throw new IllegalArgumentException("Roles are not supported");
    }
  }

  public static OperationExpression createCanWorkOnFilter(String memberName, String appName)
  {
    return new CanWorkOnFilter(memberName, appName);
  }

  public static class CanWorkOnFilter extends AbstractOperationExpressionFilter
  {
    protected CanWorkOnFilter()
    {
    }

    public CanWorkOnFilter(String memberName, String appName)
    {
      super(memberName, appName);
    }

    @Override
    protected PersistentFilter createPersistentUserFilter(IUser user)
    {
      // Like the involved filter, users go in by token and roles by object.
      return TaskFilterFactory.createForTask().canWorkOnFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter createPersistentRoleFilter(IRole role)
    {
      return TaskFilterFactory.createForTask().canWorkOnFilter(role);
    }
  }

  public static BooleanExpression createHasWorkedOnFilter(String memberName, String appName)
  {
    return new HasWorkedOnFilter(memberName, appName);
  }

  public static class HasWorkedOnFilter extends AbstractOperationExpressionFilter
  {
    protected HasWorkedOnFilter()
    {
    }

    public HasWorkedOnFilter(String memberName, String appName)
    {
      super(memberName, appName);
    }

    @Override
    protected PersistentFilter createPersistentUserFilter(IUser user)
    {
      // Matches on the user's token.
      return TaskFilterFactory.createForTask().hasWorkedOnFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter createPersistentRoleFilter(IRole role)
    {
      return TaskFilterFactory.createForTask().hasWorkedOnFilter(role);
    }
  }
}
