package ch.veltavan.ivy.persistence.restricted.client.query;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.ClassPersistencyService;
import ch.veltavan.ivy.persistence.base.IClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.internal.query.PagedEntities;
import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

import java.util.List;

/**
 * Executes a query for entities directly
 * 
 * @param <D> entity type
 * @param <I> client objects type
 * 
 */
public class EntityQueryExecutor<D extends IPersistentObject, I>
{

  /**
   * Needs the concrete QueryExecutor to reach checkExecutor, toPersistentQuery and the persistency
   * service.
   */
  private final QueryExecutor<D, I> executor;

  public EntityQueryExecutor(IQueryExecutor<I> executor)
  {
    // Any IQueryExecutor that is not a QueryExecutor throws ClassCastException here, at
    // construction.
    this.executor = (QueryExecutor<D, I>) executor;
  }

  /**
   * This is just a convenience method for the same method of the IQueryExecutor interface.
   * <br>
   * For further details please refer to {@link IQueryExecutor#getResultsPaged(Query)}.
   */
  public IPagedResult<D> getResultsPaged(Query<I> query)
  {
    // Same default page size of 1000 as the wrapped executor.
    return getResultsPaged(query, 1000);
  }

  /**
   * This is just a convenience method for the same method of the IQueryExecutor interface.
   * <br>
   * For further details please refer to {@link IQueryExecutor#getResultsPaged(Query, int)}.
   */
  public IPagedResult<D> getResultsPaged(Query<I> query, int pageSize)
  {
    executor.checkExecutor(query);
    // The paged result gets this object rather than the wrapped executor, so its items are
    // entities D, not client objects.
    return new PagedEntities<D, I>(this, query, pageSize);
  }
  
  /**
   * This is just a convenience method for the same method of the IQueryExecutor interface.
   * <br>
   * For further details please refer to {@link IQueryExecutor#getResults(Query)}.
   */
  public List<D> getResults(Query<I> query)
  {
    return getResults(query, 0, -1);
  }
  
  /**
   * This is just a convenience method for the same method of the IQueryExecutor interface.
   * <br>
   * For further details please refer to {@link IQueryExecutor#getResults(Query, int, int)}.
   */
  public List<D> getResults(Query<I> query, int startIndex, int count)
  {
    API.checkParameterNotNull(query, "query");
    API.checkParameterLowerBorder(startIndex, "startIndex", 0);
    API.checkParameterLowerBorder(count, "count", -1);
    executor.checkExecutor(query);
    // Requires the concrete ClassPersistencyService to reach its implementation; any other service
    // type throws ClassCastException.
    ClassPersistencyService<D> cps = (ClassPersistencyService<D>)executor.getClassPersistencyService();
    IClassPersistencyServiceImplementation<D> cpsi = cps.getImplemenation();
    // Validation and the secure filter are applied here, before the transaction opens, so a bad
    // query never starts one.
    PersistentQuery persistentQuery = executor.toPersistentQuery(query);
    // Entities come straight from the implementation and are not wrapped into client objects.
    return cps.tx().executeAndGet(tx -> cpsi.queryEntities(tx, persistentQuery, startIndex, count));
  }

  /**
   * This is just a convenience method for the same method of the IQueryExecutor interface.
   * <br>
   * For further details please refer to {@link IQueryExecutor#getFirstResult(Query)}.
   */
  public D getFirstResult(Query<I> query)
  {
    API.checkParameterNotNull(query, "query");
    List<D> result = getResults(query, 0, 1);
    if (result.isEmpty())
    {
      return null;
    }
    return result.get(0);
  }

  /**
   * This is just a convenience method for the same method of the IQueryExecutor interface.
   * <br>
   * For further details please refer to {@link IQueryExecutor#getCount(Query)}.
   */
  public long getCount(Query<I> query)
  {
    // A count is the same for entities and client objects, so the wrapped executor answers it.
    return executor.getCount(query);
  }

  public IQueryExecutor<I> getQueryExecutor()
  {
    return executor;
  }

}
