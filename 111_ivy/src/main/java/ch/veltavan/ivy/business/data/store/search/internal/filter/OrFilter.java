package ch.veltavan.ivy.business.data.store.search.internal.filter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

/**
 * Filter for OR operations.
 * 
 * Creates the following JSON structure:
 * <pre><code>
 * {
 *   "bool" : {
 *     "should" : [
 *       {first filter},
 *       {second filter},
 *       ...
 *     ]
 *   }
 * }
 * </code></pre>
 * Note: If you want to build a AND filter including OR filters, then you need to
 * group them as explained by the {@link Filters} class.
 */
class OrFilter extends BoolFilter {

  private static final String SHOULD = "should";

  OrFilter() {
    super(SHOULD);
  }

  private OrFilter(JsonObject root, JsonArray filters) {
    super(root, filters);
  }

  /**
   * Views an existing {"bool":{"should":[...]}} object as an OrFilter. The result is empty for any
   * other shape. Adding through the result writes into the given JSON.
   */
  static Optional<OrFilter> toFilter(JsonElement orFilter) {
    Optional<JsonObject> bool = getBool(orFilter);
    if (!bool.isPresent()) {
      return Optional.empty();
    }
    Optional<JsonArray> filters = getFilters(bool.get(), SHOULD);
    if (!filters.isPresent()) {
      return Optional.empty();
    }
    return Optional.of(new OrFilter(orFilter.getAsJsonObject(), filters.get()));
  }
}
