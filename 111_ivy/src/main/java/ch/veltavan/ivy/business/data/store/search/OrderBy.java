package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Define order by parameters to your search.
 * 
 * @param <T> Business object type
 */
@PublicAPI
public interface OrderBy<T> {

  /**
   * Order the result by a specific field name.
   * 
   * You can only order by fields or the score.
   * 
   * Order by a full text field isn't possible
   * 
   * @return ordering parameters
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  OrderByField<T> orderBy();
  
}
