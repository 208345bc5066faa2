/*
 * Writes paging as OFFSET then LIMIT, each only when needed: offset 0 and limit -1 add nothing,
 * while offset 5 and limit 10 add " OFFSET ? LIMIT ?".
 */
package ch.veltavan.ivy.persistence.db.sql.paging;

import ch.veltavan.ivy.persistence.db.sql.QuerySqlBuilder;

public class OffsetLimitPagingStrategy extends AbstractPagingStrategy
{
  public OffsetLimitPagingStrategy(QuerySqlBuilder sqlBuilder, int offset, int limit)
  {
    super(sqlBuilder, offset,limit);
  }
  
  @Override
  public void appendAfterOrderBy()
  {
    if (needsOffset())
    {
      append(" OFFSET ?");
      addParameter(offset);
    }
    
    if (needsLimit())
    {
      append(" LIMIT ?");
      addParameter(limit);
    }
  }
}
