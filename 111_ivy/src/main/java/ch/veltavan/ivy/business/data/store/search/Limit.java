package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Define limitation parameters to your search.
 * 
 * @param <T> Business object type
 */
@PublicAPI
public interface Limit<T> extends Executor<T> {

  /**
   * Limit the search to a maximum number of results.
   * 
   * @param maxResults max size of the list
   * @return executor of the limited search
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Executor<T> limit(int maxResults);

  /**
   * Limit the search to a maximum number of results starting at a specific offset.
   * 
   * @param offset the start offset
   * @param maxResults max size of the list
   * @return executor of the limited search
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Executor<T> limit(int offset, int maxResults);
}
