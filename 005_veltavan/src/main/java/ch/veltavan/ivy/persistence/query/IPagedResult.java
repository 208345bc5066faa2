package ch.veltavan.ivy.persistence.query;

import ch.veltavan.api.PublicAPI;

/**
 * The results of a query, read page by page while they are iterated.
 * @param <V> type of the results
 */
@PublicAPI
public interface IPagedResult<V> extends IPagedIterable<V>
{
}
