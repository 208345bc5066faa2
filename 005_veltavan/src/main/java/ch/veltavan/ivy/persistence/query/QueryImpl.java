/*
 * Holds the mutable state behind a query: a PersistentQuery.Builder that collects filters, joins
 * and ordering, and a QueryValidator that tracks which and/or operation and column filter is in
 * progress. Subclasses record their steps through startAndOrOperation, startColumnFilter and
 * endColumnFilter. Executors call validate before turning the builder into a PersistentQuery,
 * which can optionally be combined with a security query.
 */
package ch.veltavan.ivy.persistence.query;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuerySerializer;

public class QueryImpl<V> implements Query<V>
{
  protected PersistentQuery.Builder queryBuilder;
  private final QueryValidator validator;
  public IQueryExecutor<V> executor; 

  protected QueryImpl()
  {
    queryBuilder = PersistentQuery.newBuilder();
    validator = new QueryValidator();
  }

  /**
   * Builds a view on an existing query: the builder, validator and executor are the parent's own
   * objects, so anything added through this instance also changes the parent query.
   */
  protected QueryImpl(Query<V> parentQuery) {
    QueryImpl<V> parentQueryImpl = (QueryImpl<V>) parentQuery;
    this.validator = parentQueryImpl.getValidator();
    this.executor = parentQueryImpl.executor;
    this.queryBuilder = parentQueryImpl.getQueryBuilder();
  }

  public PersistentQuery.Builder getQueryBuilder()
  {
    return queryBuilder;
  }

  /**
   * Get the filter expression of the other query object and take over its joins
   */
  protected PersistentFilter getFilterForSubExpression(Query<?> otherQuery)
  {
    API.checkNotNull(otherQuery, "otherQuery");
    QueryImpl<?> otherQueryImpl = (QueryImpl<?>) otherQuery;
    // A sub-expression taken from the same builder would fold the query into itself; a query
    // derived from this one through the parent constructor shares the builder and is rejected as
    // well.
    if (getQueryBuilder() == otherQueryImpl.getQueryBuilder()) {
      throw new IllegalArgumentException("expression can not be built when otherQuery is the same query instance.");
    }
    otherQueryImpl.validate();
    // Joins of the other query are copied into this builder before its filter is taken, so the
    // filter can refer to the same joined tables here.
    addJoins(otherQueryImpl);
    return otherQueryImpl.getQueryBuilder().toFilter();
  }

  private void addJoins(QueryImpl<?> otherQuery)
  {
    PersistentQuery.Builder currentQuery = getQueryBuilder();
    otherQuery.getQueryBuilder().toQuery().getJoinStatements().forEach(currentQuery::join);
  }

  public PersistentQuery toPersistentQuery()
  {
    return queryBuilder.toQuery();
  }

  protected PersistentQuery toSecuredPersistentQuery(PersistentQuery securityQuery)
  {
    return queryBuilder.toSecuredQuery(securityQuery);
  }

  protected void join(ColumnName originalTableKeyField, ColumnName joinTableKeyField, QueryImpl<?> joinQuery)
  {
    getQueryBuilder().innerJoin(originalTableKeyField, joinTableKeyField, joinQuery.toPersistentQuery());
  }

  /**
   * Replaces the filters, joins and ordering of the query with those of a persistent query in its
   * JSON form, see {@link PersistentQuerySerializer#asJson(PersistentQuery)}.
   */
  protected static <Q extends QueryImpl<?>> Q fromJson(String json, Q query)
  {
    query.queryBuilder = PersistentQuery.newBuilder(PersistentQuerySerializer.fromJson(json));
    return query;
  }

  @Override
  public String toString()
  {
    return toPersistentQuery().toString();
  }

  public final void validate()
  {
    validator.validate();
  }

  protected final void startAndOrOperation(String operationName)
  {
    validator.setAndOrOperation(operationName);
  }

  protected final void startColumnFilter(ColumnName column)
  {
    validator.setColumnFilter(column);
  }

  protected final void endColumnFilter()
  {
    // Both are cleared, so the next column filter starts with no pending and/or operation.
    validator.resetColumnFilter();
    validator.resetAndOrOperation();
  }

  private QueryValidator getValidator()
  {
    return this.validator;
  }
}
