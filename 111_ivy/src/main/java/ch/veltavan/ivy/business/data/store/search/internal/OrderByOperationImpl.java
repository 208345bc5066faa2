/*
 * Adds one sort key for a fixed field to a shared QueryImpl, turning the chosen direction into its
 * opposite when inverseDirection is set. Calling limit or execute without choosing a direction
 * first adds an ascending sort, which is also subject to inversion.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.business.data.store.search.Executor;
import ch.veltavan.ivy.business.data.store.search.OrderByFieldOrLimit;
import ch.veltavan.ivy.business.data.store.search.OrderByOperation;
import ch.veltavan.ivy.business.data.store.search.Result;

class OrderByOperationImpl<T> implements OrderByOperation<T> {

  private final QueryImpl<T> query;
  private final String fieldName;
  private final boolean inverseDirection;

  OrderByOperationImpl(QueryImpl<T> query, String fieldName, boolean inverseDirection) {
    this.query = query;
    this.fieldName = fieldName;
    this.inverseDirection = inverseDirection;
  }

  @Override
  public OrderByFieldOrLimit<T> ascending() {
    return direction(Direction.ASCENDING);
  }

  @Override
  public OrderByFieldOrLimit<T> descending() {
    return direction(Direction.DESCENDING);
  }

  @Override
  public OrderByFieldOrLimit<T> direction(Direction direction) {
    API.checkParameterNotNull(direction, "direction");
    if (inverseDirection) {
      // For example, with inverseDirection true, descending() passes ASCENDING to addSort.
      direction = direction == Direction.ASCENDING ? Direction.DESCENDING : Direction.ASCENDING;
    }
    query.addSort(fieldName, direction);
    // Each call to direction calls addSort again, so using one instance twice adds the field
    // twice.
    return new OrderByFieldOrLimitImpl<>(query);
  }

  @Override
  public Executor<T> limit(int size) {
    // With inverseDirection true, this shortcut sorts descending before applying the limit.
    return ascending().limit(size);
  }

  @Override
  public Executor<T> limit(int from, int size) {
    return ascending().limit(from, size);
  }

  @Override
  public Result<T> execute() {
    return ascending().execute();
  }
}
