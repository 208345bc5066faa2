package ch.veltavan.ivy.persistence.restricted.client.query;

import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.scripting.objects.Recordset;

import java.util.List;

/**
 * The FluentQueryExecutor executes a fixed query with a given query executor.
 * <br>
 * To retrieve the result which matches the given query just call one of the result methods.
 *
 * @param <V> value type
 */
public class FluentQueryExecutor<V> implements IFluentQueryExecutor<V>
{

  /**
   * Executor and query are fixed at construction; every result method runs the query again, so
   * nothing is cached and two calls may differ if the data changes in between.
   */
  private final IQueryExecutor<V> executor;
  private final Query<V> query;

  /**
   * Internal constructor
   * 
   * @param executor query executor
   * @param query query used by this executor
   */
  public FluentQueryExecutor(IQueryExecutor<V> executor, Query<V> query)
  {
    // Neither argument is checked here; a null executor only fails on the first result call.
    this.executor = executor;
    this.query = query;
  }

  /**
   * @see IQueryExecutor#getResults(Query)
   * @return list of client objects with size 0..n.
   */
  @Override
  public List<V> results()
  {
    return executor.getResults(query);
  }

  /**
   * @see IQueryExecutor#getResultsPaged(Query)
   * @return paged result 0..n.
   */
  @Override
  public IPagedResult<V> resultsPaged()
  {
    // Uses the executor's own default page size.
    return executor.getResultsPaged(query);
  }
  
  /**
   * @see IQueryExecutor#getResultsPaged(Query, int)
   * @param pageSize max size per page
   * @return paged result 0..n.
   */
  @Override
  public IPagedResult<V> resultsPaged(int pageSize)
  {
    return executor.getResultsPaged(query, pageSize);
  }

  /**
   * @see IQueryExecutor#getResults(Query, int, int)
   * @param startIndex of first result row (0-based).
   * @param count maximum number of result rows to get (-1 to get all results).
   * @return list of client objects with size 0..n.
   */
  @Override
  public List<V> results(int startIndex, int count)
  {
    // Count -1 returns all rows from startIndex on.
    return executor.getResults(query, startIndex, count);
  }

  /**
   * @see IQueryExecutor#getFirstResult(Query)
   * @return first client object or null
   */
  @Override
  public V firstResult()
  {
    // Null when nothing matches.
    return executor.getFirstResult(query);
  }

  /**
   * @see IQueryExecutor#getRecordset(Query)
   * @return recordset with size 0..n
   */
  @Override
  public Recordset recordset()
  {
    return executor.getRecordset(query);
  }

  /**
   * @see IQueryExecutor#getRecordset(Query, int, int)
   * @param startIndex of first result row (0-based).
   * @param count maximum number of result rows to get (-1 to get all results).
   * @return recordset with size 0..count
   */
  @Override
  public Recordset recordset(int startIndex, int count)
  {
    return executor.getRecordset(query, startIndex, count);
  }

  /**
   * @see IQueryExecutor#getFirstValue(Query)
   * @return object or null or the value of the first column of the first result row.
   */
  @Override
  public Object firstValue()
  {
    return executor.getFirstValue(query);
  }

  /**
   * @see IQueryExecutor#getCount(Query)
   * @return 0..n count of query results
   */
  @Override
  public long count()
  {
    // Runs a separate count query, so it need not agree with a result list fetched earlier.
    return executor.getCount(query);
  }


  /**
   * Returns the internally used QueryExecutor
   *
   * @return the internally used query executor
   */
  public IQueryExecutor<V> getExecutor()
  {
    return executor;
  }

}
