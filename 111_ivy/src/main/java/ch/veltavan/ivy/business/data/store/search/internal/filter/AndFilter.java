/*
 * Wraps filters in a {"bool": {"must": [...]}} object so that all of them must match. It can build
 * a new, empty one, or view an object that is already parsed so that callers append to its nested
 * array in place.
 */
package ch.veltavan.ivy.business.data.store.search.internal.filter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

/**
 * Filter for AND operations.
 * 
 * Creates the following JSON structure:
 * <pre><code>
 * {
 *   "bool" : {
 *     "must" : [
 *       {first filter},
 *       {second filter},
 *       ...
 *     ]
 *   }
 * }
 * </code></pre>
 */
class AndFilter extends BoolFilter {

  private static final String MUST = "must";

  AndFilter() {
    super(MUST);
  }

  private AndFilter(JsonObject root, JsonArray filters) {
    super(root, filters);
  }

  /**
   * Returns empty unless the element is an object whose "bool" value is an object holding a "must"
   * array. The result shares that JSON, so later adds change the original.
   */
  static Optional<AndFilter> toFilter(JsonElement andFilter) {
    Optional<JsonObject> bool = getBool(andFilter);
    if (!bool.isPresent()) {
      return Optional.empty();
    }
    Optional<JsonArray> filters = getFilters(bool.get(), MUST);
    if (!filters.isPresent()) {
      return Optional.empty();
    }
    return Optional.of(new AndFilter(andFilter.getAsJsonObject(), filters.get()));
  }
}
