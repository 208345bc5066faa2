/*
 * Adds a filter on the user state column for the enabled condition. The constructor opens a column
 * filter on that column; is() closes it, adds an equality test against the enabled or disabled
 * state, and returns a link for chaining further conditions.
 */
package ch.veltavan.ivy.security.internal.user.query;

import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.internal.user.UserState;
import ch.veltavan.ivy.security.query.UserQuery;
import ch.veltavan.ivy.security.query.UserQueryImpl;

public class BoolFilterQueryEnabled extends UserQueryImpl implements UserQuery.IBoolFilterQuery
{

  public BoolFilterQueryEnabled(UserQuery parentQuery)
  {
    super(parentQuery);
    startColumnFilter(DbUserData.COLUMN_STATE);
  }

  @Override
  public FilterLink is(boolean value)
  {
    endColumnFilter();
    if (value)
    {
      getQueryBuilder().filter(state(UserState.ENABLED));
    }
    else
    {
      getQueryBuilder().filter(state(UserState.DISABLED));
    }
    return new FilterLinkImpl(this);
  }

  private static PersistentFilter state(UserState state)
  {
    // Compares against the state's int value, so is(true) matches only rows holding
    // UserState.ENABLED.intValue().
    return PersistentFilter.newBuilder().equal(DbUserData.COLUMN_STATE, state.intValue()).toFilter();
  }
}
