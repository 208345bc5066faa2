/*
 * Implements the IQueryExecutor operations on top of an IClassPersistencyService: record sets and
 * counts run inside a transaction from that service, while list results come from the subclass's
 * getResults(query, startIndex, maxRows). Queries handed to the service are validated and
 * converted by toPersistentQuery, which merges in the filter returned by getSecureFilter when a
 * subclass supplies one. checkExecutor is a hook that subclasses can override to reject a query
 * before it runs.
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
 * This is the base class containing the implementation the {@link IQueryExecutor} interface.
 * The implementation simply delegates to the class persistency service of the executor object.
 * @param <V> the object type
 */
abstract class AbstractQueryExecutor<V> implements ch.veltavan.ivy.persistence.query.IQueryExecutor<V> {

  private final IClassPersistencyService<?> classPersistencyService;

  protected AbstractQueryExecutor(IClassPersistencyService<?> classPersistencyService) {
    this.classPersistencyService = classPersistencyService;
  }

  @Override
  public List<V> getResults(Query<V> query) {
    checkExecutor(query);
    // Uses start index 0 and limit -1, the same arguments that getRecordset(query) passes on.
    return getResults(query, 0, -1);
  }

  protected void checkExecutor(Query<V> query) {
    // nothing to do
  }

  @Override
  public IPagedResult<V> getResultsPaged(Query<V> query) {
    // Without an explicit page size, pages of 1000 rows are used.
    return getResultsPaged(query, 1000);
  }

  @Override
  public IPagedResult<V> getResultsPaged(ch.veltavan.ivy.persistence.query.Query<V> query, int pageSize)
  {
    checkExecutor(query);
    return new PagedResult<>(this, query, pageSize);
  }

  @Override
  public V getFirstResult(Query<V> query) {
    API.checkParameterNotNull(query, "query");
    // Requests at most one row starting at index 0; an empty result yields null.
    List<V> results = getResults(query, 0, 1);
    if (results.isEmpty()) {
      return null;
    }
    return results.get(0);
  }

  @Override
  public Recordset getRecordset(Query<V> query) {
    return getRecordset(query, 0, -1);
  }

  @Override
  public Recordset getRecordset(Query<V> query, int startIndex, int count) {
    API.checkParameterNotNull(query, "query");
    // startIndex must be at least 0 and count at least -1, and these checks run before any
    // transaction is opened.
    API.checkParameterLowerBorder(startIndex, "startIndex", 0);
    API.checkParameterLowerBorder(count, "count", -1);
    checkExecutor(query);

    return classPersistencyService.tx().executeAndGet(
            tx -> classPersistencyService.queryRecords(tx, toPersistentQuery(query), startIndex, count)
    );
  }

  @Override
  public Object getFirstValue(Query<V> query) {
    API.checkParameterNotNull(query, "query");
    Recordset recordset = getRecordset(query, 0, 1);
    // Needs at least one row and at least one column before field (0, 0) is read; otherwise null
    // is returned.
    if ((recordset.size() > 0) && (!recordset.getKeys().isEmpty())) {
      return recordset.getField(0, 0);
    }
    return null;
  }

  @Override
  public long getCount(Query<V> query) {
    API.checkParameterNotNull(query, "query");
    checkExecutor(query);
    return classPersistencyService.tx().executeAndGet(tx -> classPersistencyService.count(tx, toPersistentQuery(query)));
  }

  protected final PersistentQuery toPersistentQuery(Query<V> query) {
    QueryImpl<V> queryImpl = (QueryImpl<V>) query;
    queryImpl.validate();
    // Validation runs first; the helper then returns either the plain query or, when
    // getSecureFilter gives a query, both combined through toSecuredQuery.
    return QueryExecutorHelper.toSecuredPersistentQuery(queryImpl, getSecureFilter());
  }

  protected Query<V> getSecureFilter() {
    return null;
  }

  protected<D extends IPersistentObject> IClassPersistencyService<D> getClassPersistencyService() {
    return (IClassPersistencyService<D>) classPersistencyService;
  }
}
