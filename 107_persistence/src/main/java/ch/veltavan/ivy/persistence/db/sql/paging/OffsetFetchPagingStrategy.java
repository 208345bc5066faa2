/*
 * Writes paging as OFFSET ... ROWS followed by FETCH NEXT ... ROWS ONLY, each only when needed;
 * the forSqlServer variant also writes the OFFSET whenever a limit is set.
 */
package ch.veltavan.ivy.persistence.db.sql.paging;

import ch.veltavan.ivy.persistence.db.sql.QuerySqlBuilder;

public class OffsetFetchPagingStrategy extends AbstractPagingStrategy
{
  public static IPagingStrategy forSqlServer(QuerySqlBuilder sqlBuilder, int offset, int limit)
  {
    return new OffsetFetchPagingStrategy(sqlBuilder, offset,limit)
    {
      @Override
      protected boolean needsOffset()
      {
        // Offset 0 with limit 10 yields " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY" bound to 0 and 10,
        // so FETCH is never written without OFFSET.
        if (super.needsOffset()||super.needsLimit())
        {
          return true;
        }
        return false;
      }
    };
  }
  
  public OffsetFetchPagingStrategy(QuerySqlBuilder sqlBuilder, int offset, int limit)
  {
    super(sqlBuilder,offset,limit);
  }
  
  /**
   * Adds OFFSET and FETCH NEXT commands to sql query
   * 
   * @see ch.veltavan.ivy.persistence.db.sql.paging.AbstractPagingStrategy#appendAfterOrderBy()
   */
  @Override
  public void appendAfterOrderBy()
  {
    if (needsOffset())
    {
      append(" OFFSET ? ROWS");
      addParameter(offset);
    }
    if (needsLimit())
    {
      append(" FETCH NEXT ? ROWS ONLY");
      addParameter(limit);
    }
  }
}
