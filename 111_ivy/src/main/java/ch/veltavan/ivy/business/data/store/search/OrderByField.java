package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Define the field used for ordering the results.
 * 
 * @param <T> Business object type
 */
@PublicAPI
public interface OrderByField<T> {

  /**
   * Add a structured field path to sort by. Example:
   * <ul>
   * <li>data.address.street - sort by street entries inside the <i>data</i> namespace (only for simple non-textual
   * search)</li>
   * <li>_business.startTimestamp - sort by the <i>startTimestamp</i> of the Business Data object <i>_business</i>
   * namespace. This sorting works for all types of search (simple or scored)</li>
   * </ul>
   * 
   * You cannot sort by a full text field
   * 
   * @param path path to the sort field
   * @return ordering operations
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  OrderByOperation<T> field(String path);
  
  /**
   * Add the field to sort by. You have to switch to a field or to score order by operation after the call.
   * 
   * You cannot sort by a full text field
   * 
   * @param path path to the field you want to use for ordering
   * @return ordering operations
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  OrderByOperation<T> textField(String path);

  /**
   * Order the search result by the score determined by the search query
   * 
   * @return ordering operations
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  OrderByOperation<T> score();
}
