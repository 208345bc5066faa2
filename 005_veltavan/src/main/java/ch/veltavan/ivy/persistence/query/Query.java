package ch.veltavan.ivy.persistence.query;

import ch.veltavan.api.PublicAPI;

/**
 * The Query interface declares a query for retrieving filtered and sorted
 * result list from the persistence layer. It can be executed by passing it to
 * a {@link IQueryExecutor} instance.
 * <p>
 * Note: queries cannot be reused. I.e. once executed or used for building
 * filters, they may not be further modified.
 */
@PublicAPI
public interface Query<V> {
}
