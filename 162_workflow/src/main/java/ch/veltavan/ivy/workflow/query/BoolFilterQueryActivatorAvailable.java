/*
 * Adds a boolean condition on one task column to a parent query. The constructor opens a column
 * filter, and is() closes it, adds the filter to the query builder and returns a link for chaining
 * further conditions.
 */
package ch.veltavan.ivy.workflow.query;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.workflow.ITask;

public class BoolFilterQueryActivatorAvailable extends TaskQuery implements TaskQuery.IBoolFilterQuery
{
  private final ColumnName column;

  public BoolFilterQueryActivatorAvailable(Query<ITask> parentQuery, ColumnName column)
  {
    super(parentQuery);

    this.column = column;
    // The column filter opened here stays open until is() closes it, so is() is needed to complete
    // the condition.
    startColumnFilter(column);
  }

  @Override
  public FilterLink is(boolean value)
  {
    endColumnFilter();
    getQueryBuilder().filter(filter(value));
    return new FilterLink(this);
  }

  private PersistentFilter filter(boolean value)
  {
    // For true, only rows equal to true match; rows where the column is null are left out.
    if (value)
    {
      return PersistentFilter.newBuilder().equal(column, value).toFilter();
    }
    else
    {
      // a missing value counts as false
      return PersistentFilter.newBuilder()
              .isNull(column)
              .or()
              .equal(column, value)
              .toFilter();
    }
  }
}
