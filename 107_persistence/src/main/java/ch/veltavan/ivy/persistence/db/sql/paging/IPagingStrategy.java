/*
 * Contract for writing paging clauses after a query's ORDER BY.
 */
package ch.veltavan.ivy.persistence.db.sql.paging;

public interface IPagingStrategy
{
  public void appendAfterOrderBy();
}
