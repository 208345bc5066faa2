package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Query the results indexes to return a list of business objects.
 * 
 * @param <T> business object type - eg. Customer or Person
 */
@PublicAPI
public interface Query<T> extends
        FieldOrSubFilter<T>,
        OrderBy<T>,
        Limit<T> {

  /**
   * Query as full text search.
   * 
   * @return scored text fields operations
   */
  ScoredFieldOrSubQuery<T> score();

  /**
   * Execute your raw query.
   * 
   * @param query raw query String
   * @return business data results
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  Result<T> raw(String query);
}
