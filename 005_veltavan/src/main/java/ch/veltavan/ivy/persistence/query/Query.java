package ch.veltavan.ivy.persistence.query;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuerySerializer;

/**
 * The Query class declares a query for retrieving filtered and sorted
 * result list from the persistence layer. It can be executed by passing it to
 * a {@link IQueryExecutor} instance.
 * <p>
 * Note: queries cannot be reused. I.e. once executed or used for building
 * filters, they may not be further modified.
 */
@PublicAPI
public abstract class Query<V>
{
  protected PersistentQuery.Builder queryBuilder;
  private final QueryValidator validator;
  public IQueryExecutor<V> executor; 

  protected Query()
  {
    queryBuilder = PersistentQuery.newBuilder();
    validator = new QueryValidator();
  }

  /**
   * The child shares the parent's builder, validator and executor rather than copying them, so
   * filters added through either object change the same query.
   */
  protected Query(Query<V> parentQuery) {
    Query<V> parentQueryImpl = parentQuery;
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
    Query<?> otherQueryImpl = otherQuery;
    // Queries derived from one another share one builder, so this also rejects a parent query
    // passed to its own child.
    if (getQueryBuilder() == otherQueryImpl.getQueryBuilder()) {
      throw new IllegalArgumentException("expression can not be built when otherQuery is the same query instance.");
    }
    // Validation runs before any joins are copied, so an invalid other query leaves this query's
    // joins unchanged.
    otherQueryImpl.validate();
    addJoins(otherQueryImpl);
    return otherQueryImpl.getQueryBuilder().toFilter();
  }

  private void addJoins(Query<?> otherQuery)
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

  protected void join(ColumnName originalTableKeyField, ColumnName joinTableKeyField, Query<?> joinQuery)
  {
    getQueryBuilder().innerJoin(originalTableKeyField, joinTableKeyField, joinQuery.toPersistentQuery());
  }

  /**
   * Replaces the filters, joins and ordering of the query with those of a persistent query in
   * its JSON form, see {@link PersistentQuerySerializer#asJson(PersistentQuery)}.
   * @param json JSON form of a persistent query
   * @param query a new query of the kind the JSON was made from
   * @return the query
   */
  protected static <Q extends Query<?>> Q fromJson(String json, Q query)
  {
    API.checkParameterNotNull(json, "json");
    API.checkParameterNotNull(query, "query");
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

  /**
   * Closing a column filter also ends any pending and/or operation.
   */
  protected final void endColumnFilter()
  {
    validator.resetColumnFilter();
    validator.resetAndOrOperation();
  }

  private QueryValidator getValidator()
  {
    return this.validator;
  }
}
