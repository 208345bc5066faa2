package ch.veltavan.ivy.business.data.store.search.internal.filter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Optional;

/**
 * This class is used to create filter json.
 * 
 * It manages all the combination of AND and OR filters and creates a valid filter structure.
 * It also provides NOT filters by manipulating the following filter.
 * 
 * Filter:
 * <pre><code>
 * {
 *   "bool": {
 *     "should": [
 *       {"sub filter 1"},
 *       {"sub filter 2"},
 *       ...
 *     ]
 *   }
 * }
 * </code></pre>
 * Sub filter:
 * <pre><code>
 * {
 *   "bool": {
 *     "must": [
 *       {"sub sub filter 1"},
 *       {"sub sub filter 2"},
 *       ...
 *     ]
 *   }
 * }
 * </code></pre>
 * Sub sub filter:
 * <pre><code>
 * {
 *   "<filter type> raw filter or another sub filter (json)"
 * }
 * </code></pre>
 */
public class Filters {

  /**
   * The default is AND, so filters appended before any or() are collected in the top-level array.
   */
  private enum Operation { AND, OR }

  private JsonArray filters;
  /**
   * Once true, filters holds exactly one OR filter at index 0. getOrFilter relies on that.
   */
  private boolean filtersHasOr;
  private Operation lastOperation;
  /**
   * Reset by every append(JsonObject), so not() negates only the next filter.
   */
  private boolean isNot;

  public Filters() {
    filters = new JsonArray();
    filtersHasOr = false;
    lastOperation = Operation.AND;
  }
  
  /**
   * Returns the live array, so changes made by the caller change this builder.
   */
  public JsonArray getFilters() {
    return filters;
  }
  
  public boolean isEmpty() {
    if (filters.size() == 0) {
      return true;
    }
    return false;
  }
  
  /**
   * All next filters are combined via logical OR.
   * @return this filters
   */
  public Filters or() {
    lastOperation = Operation.OR;
    return this;
  }
  
  /**
   * All next filters are combined via logical AND.
   * @return this filters
   */
  public Filters and() {
    lastOperation = Operation.AND;
    return this;
  }

  /**
   * Applies a logical NOT to the next appended filter.
   * @return this filters
   */
  public Filters not() {
    isNot = true;
    return this;
  }
  
  /**
   * Appends the given filter with currently set operation (either a AND or OR) to
   * this filter.
   * 
   * Example filter JSON:
   * <pre><code>
   * {
   *  "type":{
   *      "field": "filter against some value",
   *    }
   *  }
   * }
   * </code></pre>
   * @param filter filter to append. Must be a valid JSON filter
   * @return this filters
   */
  public Filters append(JsonObject filter) {
    // append(Filters) also ends up here, so not() before a sub filter negates the whole sub
    // filter.
    if (isNot) {
      filter = not(filter);
    }
    isNot = false;
    JsonArray targetFilterArray = prepareFilterStructureAndReturnTargetArray();
    targetFilterArray.add(filter);
    return this;
  }

  /**
   * Appends the given sub filter.
   * @param subFilter sub filter to append. Must not be empty
   * @return this filters
   */
  public Filters append(Filters subFilter) {
    JsonObject subFilterObject = getSubFilter(subFilter);
    append(subFilterObject);
    return this;
  }

  private static JsonObject not(JsonObject filter) {
    NotFilter notFilter = new NotFilter();
    notFilter.add(filter);
    return notFilter.getRoot();
  }

  /**
   * A sub filter with one entry is used as is; several entries are wrapped in an AND group. An
   * empty sub filter throws.
   */
  private static JsonObject getSubFilter(Filters subFilter) {
    if (subFilter.isEmpty()) {
      throw new IllegalStateException("Sub filter must not be empty");
    }
    JsonArray subFilters = subFilter.getFilters();
    if (subFilters.size() == 1) {
      return subFilters.get(0).getAsJsonObject();
    }
    AndFilter andFilter = new AndFilter();
    andFilter.addAll(subFilters);
    return andFilter.getRoot();
  }

  /**
   * Creates the resulting filter JSON structure in such a way that the filter can be
   * appended to the target array created in this method.
   * 
   * Depending on the combination of operations (AND, OR) this method will create a
   * AND filter, OR filter, or combination of both.
   * 
   * @return the target array where the given JSON filter can be added to
   */
  private JsonArray prepareFilterStructureAndReturnTargetArray() {
    // AND after an OR joins the last OR branch, so AND binds tighter than OR. Example: a or() b
    // and() c gives a OR (b AND c).
    if (lastOperation == Operation.AND) {
      if (filtersHasOr) {
        AndFilter andFilter = getOrCreate_AndFilter_OnLast_OrEntry();
        return andFilter.getFilters();
      } else {
        return filters;
      }
    }
    // Operation.OR
    OrFilter orFilter;
    // Further ORs add branches to the single top-level OR filter rather than nesting new ones.
    if (filtersHasOr) {
      orFilter = getOrFilter();
    } else {
      orFilter = createOrFilter();
    }
    return orFilter.getFilters();
  }

  private AndFilter getOrCreate_AndFilter_OnLast_OrEntry() {
    OrFilter orFilters = getOrFilter();
    JsonObject lastFilter = orFilters.getLastEntry();
    // The last branch is already an AND group, so it is extended in place.
    Optional<AndFilter> andFilter = AndFilter.toFilter(lastFilter);
    if (andFilter.isPresent()) {
      return andFilter.get();
    }
    // there is no and filter there
    final AndFilter newAndFilter = new AndFilter();
    newAndFilter.add(lastFilter);
    orFilters.replaceLastEntry(newAndFilter);
    return newAndFilter;
  }

  private OrFilter getOrFilter() {
    Optional<OrFilter> orFilter = OrFilter.toFilter(filters.get(0));
    return orFilter.get();
  }

  /**
   * Turns the top-level entries into the first OR branch. Example: [a, b] becomes
   * [{"bool":{"should":[{"bool":{"must":[a, b]}}]}}]. A single entry becomes a branch directly.
   */
  private OrFilter createOrFilter() {
    OrFilter orFilter = new OrFilter();
    if (filters.size() == 1) {
      orFilter.add(filters.get(0).getAsJsonObject());
    } else if (filters.size() > 1) {
      AndFilter andFilter = new AndFilter();
      andFilter.addAll(filters);
      orFilter.add(andFilter);
    }
    // Init for a next filter
    filtersHasOr = true;
    // From here on the top level holds only the OR filter, at index 0.
    filters = new JsonArray();
    filters.add(orFilter.getRoot());
    return orFilter;
  }

}
