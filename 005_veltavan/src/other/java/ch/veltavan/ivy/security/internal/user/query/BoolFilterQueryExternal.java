/*
 * Splits users into external and internal by their external security name. The constructor opens a
 * column filter on that column; is() closes it, adds the matching filter and returns a link for
 * chaining. true keeps rows whose name is set and non-empty; false keeps rows where it is null or
 * empty.
 */
package ch.veltavan.ivy.security.internal.user.query;

import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.query.UserQuery;
import ch.veltavan.ivy.security.query.UserQueryImpl;

public class BoolFilterQueryExternal extends UserQueryImpl implements UserQuery.IBoolFilterQuery
{

  public BoolFilterQueryExternal(UserQuery parentQuery)
  {
    super(parentQuery);
    startColumnFilter(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME);
  }

  @Override
  public FilterLink is(boolean value)
  {
    endColumnFilter();
    if (value)
    {
      getQueryBuilder().filter(externalUsers());
    }
    else
    {
      getQueryBuilder().filter(internalUsers());
    }
    return new FilterLinkImpl(this);
  }

  private static PersistentFilter externalUsers()
  {
    // Both tests are needed because an empty string counts as internal: a row holding "" fails the
    // unequal test here and matches the equal test in internalUsers.
    return PersistentFilter.newBuilder().isNotNull(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME).and()
            .unequal(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME, "").toFilter();
  }

  private static PersistentFilter internalUsers()
  {
    return PersistentFilter.newBuilder().isNull(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME).or()
            .equal(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME, "").toFilter();
  }
}
