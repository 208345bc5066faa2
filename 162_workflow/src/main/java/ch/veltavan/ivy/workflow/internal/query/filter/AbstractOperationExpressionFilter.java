/*
 * Turns a security member name into a persistent filter only when the expression is visited, so
 * the member is looked up each time the filter is used. A name that starts with '#' is looked up
 * as a user, and any other name is looked up as a role. The member is found in a security context
 * chosen by a security system id or, failing that, by application name. The matching
 * PersistentFilter comes from a subclass's userFilter or roleFilter. If the context or the member
 * cannot be found, a task primary key = -1 filter is used instead.
 */
package ch.veltavan.ivy.workflow.internal.query.filter;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.IExpressionVisitor;
import ch.veltavan.logicalexpression.OperationExpression;

import java.util.function.Supplier;

abstract class AbstractOperationExpressionFilter extends OperationExpression
{
  /**
   * Compares the task primary key with -1; this is the fallback whenever the context or the member
   * can't be resolved.
   */
  private final static BooleanExpression FALSE_FILTER = PersistentFilter.newBuilder()
          .equal(DbTaskData.PRIMARY_KEY_COLUMN, -1).toFilter().getFilter();

  private final String name;
  private final String appName;
  private final Supplier<Long> securitySystemId;

  protected AbstractOperationExpressionFilter(String memberName, String appName, Supplier<Long> securitySystemId)
  {
    // Only the member name is required; appName and the id supplier may be null, and
    // getSecurityContext decides which one is used.
    API.checkParameterNotNull(memberName, "memberName");
    this.name = memberName;
    this.appName = appName;
    this.securitySystemId = securitySystemId;
  }

  final @Override
  public <R> R acceptVisitor(IExpressionVisitor<R> visitor)
  {
    // The context is resolved on every visit rather than in the constructor, so each visit
    // reflects the repository's current state.
    var securityContext = getSecurityContext();
    if (securityContext == null)
    {
      return FALSE_FILTER.acceptVisitor(visitor);
    }
    // member names starting with '#' denote users, all others roles
    if (name.startsWith("#"))
    {
      // The '#' is stripped before the lookup, so "#u1" searches users for "u1"; a user that isn't
      // found falls through to the fallback filter.
      var user = securityContext.users().find(name.substring(1));
      if (user != null)
      {
        // The visitor walks the subclass's filter as if it were this expression's own.
        return userFilter(user).getFilter().acceptVisitor(visitor);
      }
    }
    else
    {
      var role = securityContext.roles().find(name);
      if (role != null)
      {
        return roleFilter(role).getFilter().acceptVisitor(visitor);
      }
    }
    return FALSE_FILTER.acceptVisitor(visitor);
  }

  protected abstract PersistentFilter userFilter(IUser user);

  protected abstract PersistentFilter roleFilter(IRole role);

  private ISecurityContext getSecurityContext()
  {
    // A supplied security system id takes precedence over the application name, and the supplier
    // is called again on each lookup.
    if (securitySystemId != null)
    {
      return ISecurityContextRepository.instance().getById(securitySystemId.get()).orElse(null);
    }
    return IApplicationRepository.instance().findByName(appName)
            .map(IApplication::getSecurityContext).orElse(null);
  }
}
