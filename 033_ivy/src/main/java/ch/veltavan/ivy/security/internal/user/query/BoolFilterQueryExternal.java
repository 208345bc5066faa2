/*
 * Restricts a user query by whether the external security name column holds a value. is(true)
 * keeps external users and is(false) internal ones, after closing the column filter opened in the
 * constructor.
 */
package ch.veltavan.ivy.security.internal.user.query;

import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.query.UserQuery;

public class BoolFilterQueryExternal extends UserQuery implements UserQuery.IBoolFilterQuery
{
  public BoolFilterQueryExternal(UserQuery query)
  {
    super(query);
    startColumnFilter(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME);
  }

  @Override
  public FilterLink is(boolean isTrue)
  {
    endColumnFilter();
    if (isTrue)
    {
      getQueryBuilder().filter(externalUsers());
    }
    else
    {
      getQueryBuilder().filter(internalUsers());
    }
    return new FilterLink(this);
  }

  /**
   * Null and the empty string both count as no external name, so external means not null and not
   * empty.
   */
  private static PersistentFilter externalUsers()
  {
    return PersistentFilter.newBuilder()
            .isNotNull(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME)
            .and()
            .unequal(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME, "")
            .toFilter();
  }

  /**
   * The exact complement of externalUsers(), null or empty, so every row matches exactly one of
   * the two filters.
   */
  private static PersistentFilter internalUsers()
  {
    return PersistentFilter.newBuilder()
            .isNull(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME)
            .or()
            .equal(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME, "")
            .toFilter();
  }
}
