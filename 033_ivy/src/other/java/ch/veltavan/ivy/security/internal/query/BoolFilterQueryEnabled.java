/*
 * Completes a user query's boolean condition on the user state column. The constructor opens a
 * column filter, and is() closes it, adds an equality filter on the chosen state's integer value,
 * and returns a link for chaining further conditions.
 */
package ch.veltavan.ivy.security.internal.query;

import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.UserState;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.query.UserQuery;

public class BoolFilterQueryEnabled extends UserQuery implements IBoolFilterQuery
{
  public BoolFilterQueryEnabled(Query<IUser> parentQuery)
  {
    super(parentQuery);
    startColumnFilter(DbUserData.COLUMN_STATE);
  }

  @Override
  public FilterLink is(boolean value)
  {
    endColumnFilter();
    // True matches the enabled state and false matches the disabled state.
    if (value)
    {
      getQueryBuilder().filter(BoolFilterQueryEnabled.state(UserState.ENABLED));
    }
    else
    {
      getQueryBuilder().filter(BoolFilterQueryEnabled.state(UserState.DISABLED));
    }
    return new FilterLink(this);
  }

  private static PersistentFilter state(UserState state)
  {
    return PersistentFilter.newBuilder().equal(DbUserData.COLUMN_STATE, state.intValue()).toFilter();
  }
}
