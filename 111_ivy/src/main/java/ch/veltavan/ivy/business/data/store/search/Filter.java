package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * After you have applied some filters you can create a sub filter to combine filters with logical AND or OR. Sub
 * filters can be nested.
 * 
 * Moreover you can define an order and limit to your search.
 * 
 * After the search is executed you will receive one or more business objects.
 * 
 * @param <T> Business object type
 */
@PublicAPI
public interface Filter<T> extends Limit<T>, OrderBy<T> {

  /**
   * Change filter to logic AND. You have to start with a text field, date time field, number field or boolean field.
   * 
   * @return text, date time, number and boolean field operations
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  FieldOrSubFilter<T> and();

  /**
   * Change filter to logic OR. You have to start with a text field, date time field, number field or boolean field.
   * 
   * @return text, date time, number and boolean field operations
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  FieldOrSubFilter<T> or();
  
  /**
   * Treat the search as a scored full text search.
   * Changes the filter to logic AND. 
   * 
   * You should use full text search functionality only on a text field.
   * 
   * You have to start with a text field
   * 
   * @return text field operations
   */
  ScoredFieldOrSubQuery<T> score();
}
