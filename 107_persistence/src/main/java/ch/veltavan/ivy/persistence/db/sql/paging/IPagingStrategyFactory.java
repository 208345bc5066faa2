/*
 * Creates a paging strategy bound to a builder, offset and limit.
 */
package ch.veltavan.ivy.persistence.db.sql.paging;

import ch.veltavan.ivy.persistence.db.sql.QuerySqlBuilder;

@FunctionalInterface
public interface IPagingStrategyFactory
{
  IPagingStrategy create(QuerySqlBuilder sqlBuilder, int offset, int limit);
}
