package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * One query string ends the scored chain; only ordering, limiting or executing follow.
 */
@PublicAPI(IvyScriptVisibility.ADVANCED)
public interface ScoredTextFieldOperation<T> {

  /**
   * Execute a query on a full text field
   * 
   * @param query the search query
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  ScoredFilter<T> query(final String query);
}
