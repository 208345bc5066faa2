/*
 * Adds role, enabled and external conditions to user queries. The role filters take a role, or a
 * name resolved in the current security context. They close any open column filter, delegate to
 * UserQueryFilterFactory and return a link for chaining. enabled() and external() return helper
 * queries built from this one, which add their condition only in is().
 */
package ch.veltavan.ivy.security.query;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.user.query.BoolFilterQueryEnabled;
import ch.veltavan.ivy.security.internal.user.query.BoolFilterQueryExternal;
import ch.veltavan.ivy.security.internal.user.query.UserQueryFilterFactory;

class ExtendedUserQuery extends QueryImpl<IUser>
{
  interface IFilterQuery
  {
    @PublicAPI
    UserQuery.FilterLink hasRole(IRole role);

    @PublicAPI
    UserQuery.FilterLink hasRole(String roleName);

    @PublicAPI
    UserQuery.FilterLink hasRoleAssigned(IRole role);

    @PublicAPI
    UserQuery.FilterLink hasRoleAssigned(String roleName);

    @PublicAPI
    UserQuery.IBoolFilterQuery enabled();

    @PublicAPI
    UserQuery.IBoolFilterQuery external();
  }

  static class FilterQuery extends UserQuery implements IFilterQuery
  {
    @Override
    public FilterLink hasRole(IRole role)
    {
      API.checkParameterNotNull(role, "role");
      // Ends any open column filter before the role condition is added to the builder.
      endColumnFilter();
      UserQueryFilterFactory.hasRole(getQueryBuilder(), role);
      return new FilterLink(this);
    }

    @Override
    public FilterLink hasRole(String roleName)
    {
      // A null or unknown name fails in findRole before the builder is touched.
      return hasRole(findRole(roleName));
    }

    @Override
    public FilterLink hasRoleAssigned(IRole role)
    {
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      UserQueryFilterFactory.hasRoleAssigned(getQueryBuilder(), role);
      return new FilterLink(this);
    }

    @Override
    public FilterLink hasRoleAssigned(String roleName)
    {
      return hasRoleAssigned(findRole(roleName));
    }

    @Override
    public IBoolFilterQuery enabled()
    {
      // The returned helper adds its condition only when its is() is called.
      return new BoolFilterQueryEnabled(this);
    }

    @Override
    public IBoolFilterQuery external()
    {
      return new BoolFilterQueryExternal(this);
    }

    /**
     * Throws IllegalStateException outside a security context and IllegalArgumentException for an
     * unknown name. For example, hasRole("Manager") with no such role fails instead of matching no
     * users.
     */
    private IRole findRole(String roleName)
    {
      API.checkParameterNotNull(roleName, "roleName");
      var secContext = ISecurityContext.current();
      if (secContext == null)
      {
        throw new IllegalStateException("Out of security context scope. Not able to resolve role with name " + roleName);
      }
      var role = secContext.roles().find(roleName);
      if (role == null)
      {
        throw new IllegalArgumentException("Role with name " + roleName + " not found");
      }
      return role;
    }
  }

}
