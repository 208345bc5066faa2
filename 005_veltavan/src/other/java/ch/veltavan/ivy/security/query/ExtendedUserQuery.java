/*
 * Declares the role, enabled and external filter entry points for user queries and implements them
 * in FilterQuery. Each role filter takes an IRole or a role name, and names are resolved through
 * the current security context. With a role in hand, the filter rejects null, ends any open column
 * filter, and lets UserQueryFilterFactory add the restriction to this query's builder. It then
 * returns a link for chaining. enabled() and external() return objects that add their filter only
 * when is() is called on them.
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

  static class FilterQuery extends UserQueryImpl implements IFilterQuery
  {

    @Override
    public FilterLink hasRole(IRole role)
    {
      API.checkParameterNotNull(role, "role");
      // Closes any pending column filter before the role restriction goes into the same builder.
      endColumnFilter();
      UserQueryFilterFactory.hasRole(getQueryBuilder(), role);
      return new UserQueryImpl.FilterLinkImpl(this);
    }

    @Override
    public FilterLink hasRole(String roleName)
    {
      // A null or unknown name fails inside findRole before any filter is added.
      return hasRole(findRole(roleName));
    }

    @Override
    public FilterLink hasRoleAssigned(IRole role)
    {
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      UserQueryFilterFactory.hasRoleAssigned(getQueryBuilder(), role);
      return new UserQueryImpl.FilterLinkImpl(this);
    }

    @Override
    public FilterLink hasRoleAssigned(String roleName)
    {
      return hasRoleAssigned(findRole(roleName));
    }

    @Override
    public IBoolFilterQuery enabled()
    {
      return new BoolFilterQueryEnabled(this);
    }

    @Override
    public IBoolFilterQuery external()
    {
      return new BoolFilterQueryExternal(this);
    }

    /**
     * Returns a role or throws: IllegalStateException outside a security context and
     * IllegalArgumentException when no role has the name. It never returns null.
     */
    private IRole findRole(String roleName)
    {
      API.checkParameterNotNull(roleName, "roleName");
      var secContext = ISecurityContext.current();
      if (secContext == null)
      {
        throw new IllegalStateException("Out of security context scope. Not able to resolve role with name " + roleName);
      }
      IRole role = secContext.roles().find(roleName);
      if (role == null)
      {
        throw new IllegalArgumentException("Role with name " + roleName + " not found");
      }
      return role;
    }
  }

}
