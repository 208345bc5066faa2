/*
 * Fluent search step reached once a sort direction is set: it keeps the ordering calls inherited
 * from OrderByFieldImpl and hands limit and execute to the shared QueryImpl.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.ivy.business.data.store.search.Executor;
import ch.veltavan.ivy.business.data.store.search.OrderByFieldOrLimit;
import ch.veltavan.ivy.business.data.store.search.Result;

class OrderByFieldOrLimitImpl<T> extends OrderByFieldImpl<T> implements OrderByFieldOrLimit<T> {

  OrderByFieldOrLimitImpl(QueryImpl<T> query) {
    super(query);
  }

  @Override
  public Executor<T> limit(int size) {
    // The returned Executor comes from the same query object, so earlier sort steps stay in
    // effect.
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
}
