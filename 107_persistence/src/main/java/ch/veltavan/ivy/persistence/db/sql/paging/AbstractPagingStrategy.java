/*
 * Base for paging strategies that write paging clauses into a shared QuerySqlBuilder, appending
 * SQL text and binding one parameter per placeholder, with subclasses choosing clause order from
 * the offset and limit given at construction.
 */
package ch.veltavan.ivy.persistence.db.sql.paging;

import ch.veltavan.ivy.persistence.db.sql.QuerySqlBuilder;

class AbstractPagingStrategy implements IPagingStrategy
{
  protected QuerySqlBuilder sqlBuilder;
  protected int offset;
  protected int limit;

  protected AbstractPagingStrategy(QuerySqlBuilder sqlBuilder, int offset, int limit)
  {
    this.sqlBuilder = sqlBuilder;
    this.offset = offset;
    this.limit = limit;
  }

  protected void addParameter(int value)
  {
    sqlBuilder.addParameter(value);
  }

  protected void append(String part)
  {
    sqlBuilder.append(part);
  }

  @Override
  public void appendAfterOrderBy()
  {
  }

  protected boolean needsOffset()
  {
    if (offset > 0)
    {
      return true;
    }

    return false;
  }

  /**
   * A limit of zero still counts as a limit; only negative values mean unbounded.
   */
  protected boolean needsLimit()
  {
    if (limit >= 0)
    {
      return true;
    }

    return false;
  }
}
