/*
 * Runs typed queries against a class persistency service, and this base class holds the steps they
 * share. A query is checked, validated and combined with an optional secure filter into a
 * persistent query. It is then run inside a transaction from the service to produce lists, pages,
 * recordsets, a first value or a count. Subclasses supply the ranged getResults for typed rows.
 * They may override checkExecutor to refuse a query and getSecureFilter to add a filter. Ranged
 * calls take startIndex 0 or more and count -1 (all rows) or more.
 */
package ch.veltavan.ivy.persistence.restricted.client.query;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.internal.query.PagedResult;
import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.query.QueryExecutorHelper;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.scripting.objects.Recordset;

import java.util.List;

/**
 * Abstract super class for all query executors.
 */
abstract class AbstractQueryExecutor<V> implements IQueryExecutor<V>
{

  /**
   * Serves both the transactions and the record, entity and count queries; kept with a wildcard
   * type and narrowed by getClassPersistencyService.
   */
  private final IClassPersistencyService<?> classPersistencyService;

  protected AbstractQueryExecutor(IClassPersistencyService<?> classPersistencyService)
  {
    this.classPersistencyService = classPersistencyService;
  }

  @Override
  public List<V> getResults(Query<V> query)
  {
    checkExecutor(query);
    // Start 0 with count -1 asks the subclass's ranged getResults for every matching row.
    return getResults(query, 0, -1);
  }

  /**
   * Hook run before a query reaches the database; this default accepts every query, and subclasses
   * can override it to refuse one.
   */
  protected void checkExecutor(Query<V> query)
  {
    //default no check
  }

  @Override
  public IPagedResult<V> getResultsPaged(Query<V> query)
  {
     // Default page size of 1000 rows per page.
     return getResultsPaged(query, 1000);
  }

  @Override
  public IPagedResult<V> getResultsPaged(Query<V> query, int pageSize)
  {
    checkExecutor(query);
    // The paged result gets this executor, the query and the page size.
    return new PagedResult<V>(this, query, pageSize);
  }

  @Override
  public V getFirstResult(Query<V> query)
  {
    API.checkParameterNotNull(query, "query");
    // Asks for at most one row (start 0, count 1), so an empty list means nothing matched and null
    // is returned.
    List<V> result = getResults(query, 0, 1);
    if (result.isEmpty())
    {
      return null;
    }
    return result.get(0);
  }

  @Override
  public Recordset getRecordset(Query<V> query)
  {
    return getRecordset(query, 0, -1);
  }

  @Override
  public Recordset getRecordset(final Query<V> query, int startIndex, int count)
  {
    API.checkParameterNotNull(query, "query");
    API.checkParameterLowerBorder(startIndex, "startIndex", 0);
    API.checkParameterLowerBorder(count, "count", -1);
    checkExecutor(query);
    // Both the query conversion and the record query run inside the transaction's lambda, so the
    // secure filter is applied there too.
    return classPersistencyService.tx().executeAndGet(tx->
              classPersistencyService.queryRecords(tx, toPersistentQuery(query), startIndex, count));
  }

  @Override
  public Object getFirstValue(Query<V> query)
  {
    API.checkParameterNotNull(query, "query");
    Recordset recSet = getRecordset(query, 0, 1);
    // Needs at least one row and at least one column; an empty recordset, or one without keys,
    // yields null, otherwise row 0, column 0.
    if (recSet.size() > 0 && !recSet.getKeys().isEmpty())
    {
      return recSet.getField(0, 0);
    }
    return null;
  }

  @Override
  public long getCount(Query<V> query)
  {
    API.checkParameterNotNull(query, "query");
    checkExecutor(query);
    // Counts through the same secured persistent query as the result methods, so the count matches
    // the filtered rows.
    return classPersistencyService.tx().executeAndGet(tx-> 
                                      classPersistencyService.count(tx, toPersistentQuery(query)));
  }

  /**
   * The cast requires every query to be a QueryImpl; validate runs before the secure filter is
   * merged in, so an invalid query fails before conversion.
   */
  protected final PersistentQuery toPersistentQuery(Query<V> query)
  {
    ((QueryImpl<V>) query).validate();
    return QueryExecutorHelper.toSecuredPersistentQuery((QueryImpl<V>) query, getSecureFilter());
  }

  /**
   * Called to check whether the filter of the query is supplemented by a secure filters
   * 
   * @return the query which contains a secure filter (may be null)
   */
  protected Query<V> getSecureFilter()
  {
    return null;
  }
  
  /**
   * Unchecked cast to whatever entity type the caller names; erasure means nothing is checked at
   * run time, so callers must ask for the type the service was built with.
   */
  @SuppressWarnings("unchecked")
  protected <D extends IPersistentObject> IClassPersistencyService<D> getClassPersistencyService()
  {
    return (IClassPersistencyService<D>) classPersistencyService;
  }
  
}
