package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.PublicAPI;

/**
 * A field of content must be or not be present.
 */
@PublicAPI
public interface FieldOperation<T> {

  /**
   * All content must have this field.
   * Except null value. This means null or not existing field is not a match.
   *
   * @return The query to go on building the query
   */
  Filter<T> exists();

}
