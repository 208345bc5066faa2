package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Entry point of a scored full text search, reached through score() on Query or Filter; every
 * choice here leads to one query string.
 */
@PublicAPI
public interface ScoredFieldOrSubQuery<T> {

  /**
   * Execute a full text query on a full text field
   * 
   * @param path the field path
   * @return query operation
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  ScoredTextFieldOperation<T> textField(String path);

  /**
   * Execute a query on all full text fields of entities in the namespace.
   * 
   * @return text query operations
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  ScoredTextFieldOperation<T> allTextFields();

  /**
   * Create a query on the provided text fields
   * 
   * @param path the paths of the text fields to search in
   * @return text query operations
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  ScoredTextFieldOperation<T> textFields(String... path);
}
