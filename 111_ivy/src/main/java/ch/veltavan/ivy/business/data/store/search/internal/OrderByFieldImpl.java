/*
 * Starts an ordering clause on a QueryImpl by picking the sort key and handing it, with the query,
 * to a new OrderByOperationImpl. Plain fields are used as named, text fields sort on their ascii
 * subfield, and score() sorts on _score with true as the third argument instead of false.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.business.data.store.search.OrderByField;
import ch.veltavan.ivy.business.data.store.search.OrderByOperation;

class OrderByFieldImpl<T> implements OrderByField<T> {

  protected final QueryImpl<T> query;

  OrderByFieldImpl(QueryImpl<T> query) {
    this.query = query;
  }

  @Override
  public OrderByOperation<T> field(String fieldName) {
    API.checkParameterNotBlank(fieldName, "fieldName");
    return new OrderByOperationImpl<T>(query, fieldName, false);
  }

  @Override
  public OrderByOperation<T> textField(String fieldName) {
    API.checkParameterNotBlank(fieldName, "fieldName");
    return new OrderByOperationImpl<T>(query, fieldName + "." + "ascii", false);
  }

  @Override
  public OrderByOperation<T> score() {
    return new OrderByOperationImpl<T>(query, "_score", true);
  }
}
