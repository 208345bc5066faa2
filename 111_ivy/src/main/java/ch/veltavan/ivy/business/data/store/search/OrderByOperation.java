package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Define the order and the direction to sort your search result.
 * 
 * @param <T> Business object type
 */
@PublicAPI
public interface OrderByOperation<T> extends Limit<T>, Executor<T> {

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  OrderByFieldOrLimit<T> ascending();
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  OrderByFieldOrLimit<T> descending();
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  OrderByFieldOrLimit<T> direction(Direction direction);

  /**
   * Direction lets the sort order be chosen at run time through direction() instead of a fixed
   * ascending() or descending() call.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public enum Direction {
    @PublicAPI(IvyScriptVisibility.ADVANCED)
    ASCENDING,
    @PublicAPI(IvyScriptVisibility.ADVANCED)
    DESCENDING
  }
}
