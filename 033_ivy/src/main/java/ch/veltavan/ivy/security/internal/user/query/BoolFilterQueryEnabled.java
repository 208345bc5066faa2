/*
 * Restricts a user query by the user state column. The constructor opens a column filter, and is()
 * closes it and adds the matching state condition.
 */
package ch.veltavan.ivy.security.internal.user.query;

import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.internal.user.UserState;
import ch.veltavan.ivy.security.query.UserQuery;

public class BoolFilterQueryEnabled extends UserQuery implements UserQuery.IBoolFilterQuery
{
  public BoolFilterQueryEnabled(UserQuery query)
  {
    super(query);
    startColumnFilter(DbUserData.COLUMN_STATE);
  }

  @Override
  public FilterLink is(boolean isTrue)
  {
    // Closes the column filter opened in the constructor before the concrete state filter is
    // added.
    endColumnFilter();
    if (isTrue)
    {
      getQueryBuilder().filter(state(UserState.ENABLED));
    }
    else
    {
      getQueryBuilder().filter(state(UserState.DISABLED));
    }
    return new FilterLink(this);
  }

  private static PersistentFilter state(UserState state)
  {
    // Compares the column against the state's integer value, not the enum itself.
    return PersistentFilter.newBuilder()
      .equal(DbUserData.COLUMN_STATE, state.intValue())
      .toFilter();
  }
}
