/*
 * Turns a security member name into a persistent filter at the moment a visitor walks the
 * expression, so the member is looked up when the query is built rather than when the filter is
 * constructed. Each visit first resolves a security context, either directly by the supplied
 * security system id or through a released application of the given name. It then finds the user
 * or role and asks the subclass for the matching filter. When no context or member is found, the
 * visitor gets a fixed fallback filter instead.
 */
package ch.veltavan.ivy.workflow.internal.query.filter;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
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

/**
 * Abstract class to implement filter for security member names.
 * Names starting with '#' denote users, all other names denote roles.
 */
abstract class AbstractOperationExpressionFilter extends OperationExpression {
  
  /**
   * Fallback filter comparing the task primary key column with -1; it is handed to the visitor
   * whenever the member or security context cannot be resolved.
   */
  private static final BooleanExpression FALSE_FILTER = PersistentFilter.newBuilder().
          equal(DbTaskData.PRIMARY_KEY_COLUMN, -1).toFilter().getFilter();
  
  private final String name;
  private final String appName;
  private final Supplier<Long> securitySystemId;

  /**
   * @param memberName name of the security member
   * @param appName name of application
   * @param securitySystemId may be null. If it is not null, the application is ignored and this security system Id is used
   */
  protected AbstractOperationExpressionFilter(String memberName, String appName, Supplier<Long> securitySystemId) {
    API.checkParameterNotNull(memberName, "memberName");
    this.name = memberName;
    this.appName = appName;
    this.securitySystemId = securitySystemId;
    
  }

  @Override
  public final <R> R acceptVisitor(IExpressionVisitor<R> visitor) {

    // Resolved again on every visit, so repository changes made after construction are seen here.
    ISecurityContext securityContext = getSecurityContext();
    if (securityContext == null) {
      return FALSE_FILTER.acceptVisitor(visitor);
    }
    if (name.startsWith("#")) {
      // The leading '#' is stripped before the user lookup; a name of "#bob" looks up "bob".
      IUser user = securityContext.users().find(name.substring(1));
      if (user != null) {
        return userFilter(user).getFilter().acceptVisitor(visitor);
      }
    } else {
      IRole role = securityContext.roles().find(name);
      if (role != null) {
        return roleFilter(role).getFilter().acceptVisitor(visitor);
      }
    }
    // Reached when the user or role lookup returned null.
    return FALSE_FILTER.acceptVisitor(visitor);
  }

  protected abstract PersistentFilter userFilter(IUser user);

  protected abstract PersistentFilter roleFilter(IRole role);
  
  private ISecurityContext getSecurityContext() {
    if (securitySystemId != null) {
      // The supplier is called on each visit; an unknown id gives an empty Optional, which becomes
      // null and so the fallback filter.
      return ISecurityContextRepository.instance().getById(securitySystemId.get()).orElse(null);
    } else {
      // Only applications whose state is released are considered; if several match the name,
      // findAny takes any one of them.
      return ApplicationRepository.instance().findByName(appName).filter(app -> app.state().released())
              .findAny().map(Application::securityContext).orElse(null);
    }
  }
}
