package ch.veltavan.ivy.persistence.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.Recordset;

import java.util.List;

/**
 * Executes {@link Query queries} and returns their results.
 * @param <V> type of the results
 */
@PublicAPI
public interface IQueryExecutor<V>
{
  /**
   * @return all results of the query
   */
  @PublicAPI
  List<V> getResults(Query<V> query);

  /**
   * @param startIndex index of the first result, 0 for the first
   * @param count maximum number of results, -1 for all
   * @return the results of the query in the given range
   */
  @PublicAPI
  List<V> getResults(Query<V> query, int startIndex, int count);

  /**
   * @return all results of the query, read in pages of 1000
   */
  @PublicAPI
  IPagedResult<V> getResultsPaged(Query<V> query);

  /**
   * @return all results of the query, read in pages of the given size
   */
  @PublicAPI
  IPagedResult<V> getResultsPaged(Query<V> query, int pageSize);

  /**
   * @return the first result of the query or null if there is none
   */
  @PublicAPI
  V getFirstResult(Query<V> query);

  /**
   * @return the result columns of the query as recordset
   */
  @PublicAPI
  Recordset getRecordset(Query<V> query);

  @PublicAPI
  Recordset getRecordset(Query<V> query, int startIndex, int count);

  /**
   * @return value of the first column of the first result row, or null if there is none
   */
  @PublicAPI
  Object getFirstValue(Query<V> query);

  /**
   * @return number of results of the query
   */
  @PublicAPI
  long getCount(Query<V> query);
}
