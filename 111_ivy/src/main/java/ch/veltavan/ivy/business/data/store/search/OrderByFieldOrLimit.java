package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.PublicAPI;

/**
 * The current business data query
 *
 * @see Query#orderBy()
 */
@PublicAPI
public interface OrderByFieldOrLimit<T> extends OrderByField<T>, Limit<T> {

}
