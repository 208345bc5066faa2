/*
 * Wraps a QueryImpl so that a query can continue with scored text-field conditions or go straight
 * to limiting, ordering or executing. The field methods pass this same query to a new
 * ScoredFieldOperationImpl. The limit, orderBy and execute calls delegate to it unchanged, so
 * every path builds on one underlying query.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.business.data.store.search.Executor;
import ch.veltavan.ivy.business.data.store.search.OrderByField;
import ch.veltavan.ivy.business.data.store.search.Result;
import ch.veltavan.ivy.business.data.store.search.ScoredFieldOrSubQuery;
import ch.veltavan.ivy.business.data.store.search.ScoredFilter;
import ch.veltavan.ivy.business.data.store.search.ScoredTextFieldOperation;

public class ScoredQueryImpl<T> implements ScoredFieldOrSubQuery<T>, ScoredFilter<T> {

  /**
   * Shared with every operation created here, so their conditions land in the same query.
   */
  private final QueryImpl<T> query;

  public ScoredQueryImpl(QueryImpl<T> query) {
    this.query = query;
  }

  @Override
  public ScoredTextFieldOperation<T> textField(String fieldName) {
    // A blank name fails here, before any operation is built.
    API.checkParameterNotBlank(fieldName, "fieldName");
    return new ScoredFieldOperationImpl<>(query, fieldName);
  }
  
  @Override
  public ScoredTextFieldOperation<T> allTextFields() {
    return new ScoredFieldOperationImpl<>(query);
  }

  @Override
  public ScoredTextFieldOperation<T> textFields(String... fieldNames) {
    // Only the array itself is checked for null here; its elements are passed through as given.
    API.checkParameterNotNull(fieldNames, "fieldNames");
    return new ScoredFieldOperationImpl<>(query, fieldNames);
  }

  @Override
  public Executor<T> limit(int size) {
    return query.limit(size);
  }

  @Override
  public Executor<T> limit(int from, int size) {
    return query.limit(from, size);
  }

  @Override
  public Result<T> execute() {
    return query.execute();
  }

  @Override
  public OrderByField<T> orderBy() {
    return query.orderBy();
  }

}
