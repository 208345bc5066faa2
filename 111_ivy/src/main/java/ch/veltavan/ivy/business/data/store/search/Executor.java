/*
 * This is the last step of a search chain: execute() runs the query built so far and returns its
 * Result.
 */
package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

@PublicAPI
public interface Executor<T> {

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Result<T> execute();
}
