/*
 * Completes a boolean user-query condition on the external security name column, splitting users
 * into external and internal ones. is() closes the column filter opened by the constructor, adds
 * the matching filter and returns a link for chaining.
 */
package ch.veltavan.ivy.security.internal.query;

import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.query.UserQuery;

public class BoolFilterQueryExternal extends UserQuery implements IBoolFilterQuery
{
  public BoolFilterQueryExternal(Query<IUser> parentQuery)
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
      getQueryBuilder().filter(BoolFilterQueryExternal.externalUsers());
    }
    else
    {
      getQueryBuilder().filter(BoolFilterQueryExternal.internalUsers());
    }
    return new FilterLink(this);
  }

  private static PersistentFilter externalUsers()
  {
    // External means a name that is neither null nor empty.
    return PersistentFilter.newBuilder().isNotNull(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME).and()
           .unequal(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME, "").toFilter();
  }

  private static PersistentFilter internalUsers()
  {
    // This is the exact complement of the external filter, so each user matches one of the two.
    return PersistentFilter.newBuilder().isNull(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME).or()
           .equal(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME, "").toFilter();
  }
}
