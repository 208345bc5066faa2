/*
 * Writes paging as LIMIT then OFFSET, each with one bound parameter; when only an offset is set, a
 * LIMIT is still written first.
 */
package ch.veltavan.ivy.persistence.db.sql.paging;

import ch.veltavan.ivy.persistence.db.sql.QuerySqlBuilder;

public class LimitOffsetPagingStrategy extends AbstractPagingStrategy
{
  public LimitOffsetPagingStrategy(QuerySqlBuilder sqlBuilder, int offset, int limit)
  {
    super(sqlBuilder,offset,limit);
  }
  
  /**
   * Adds OFFSET and LIMIT commands to sql query
   * 
   * @see ch.veltavan.ivy.persistence.db.sql.paging.AbstractPagingStrategy#appendAfterOrderBy()
   */
  @Override
  public void appendAfterOrderBy()
  {
    if (needsLimit() || needsOffset())
    {
      append(" LIMIT ?");
      // An unbounded limit becomes Integer.MAX_VALUE and the field keeps it: offset 20 with limit
      // -1 gives " LIMIT ? OFFSET ?" bound to 2147483647 and 20.
      if (limit<0)
      {
        limit = Integer.MAX_VALUE;
      }
      addParameter(limit);
    }
    
    if (needsOffset())
    {
      append(" OFFSET ?");
      addParameter(offset);
    }
  }

  
}
