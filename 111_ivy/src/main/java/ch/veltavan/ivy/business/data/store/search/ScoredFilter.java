/*
 * This is the step after a scored full text query: it allows ordering, limiting or executing, but
 * no further and/or filters.
 */
package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

@PublicAPI(IvyScriptVisibility.ADVANCED)
public interface ScoredFilter<T> extends
        Limit<T>,
        OrderBy<T> {}
