/*
 * Runs every filter from the configuration context over property values, repeating whole passes
 * until a pass changes nothing, a filter returns null, or the pass limit is reached. applyFilter
 * handles one value and applyFilters a whole map, and both go through filterValue.
 */
package ch.veltavan.ivy.configuration.internal.filter;

import ch.veltavan.ivy.configuration.internal.ConfigurationContext;
import ch.veltavan.ivy.configuration.internal.PropertyValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Filter engine for properties.
 */
public final class PropertyFiltering {

  /**
   * Upper bound on passes; after ten passes the last result is returned even if it is still
   * changing.
   */
  private static final int MAX_FILTER_LOOPS = 10;

  private PropertyFiltering() {
    // util
  }

  public static PropertyValue applyFilter(PropertyValue value, ConfigurationContext context) {
    var filterContext = new FilterContext(context, value);
    return filterValue(filterContext);
  }

  public static Map<String, PropertyValue> applyFilters(Map<String, PropertyValue> intermediatePropertyMap, ConfigurationContext filterContext) {
    var finalPropertyMap = new HashMap<String, PropertyValue>();
    for (var entrySet : intermediatePropertyMap.entrySet()) {
      var context = new FilterContext(filterContext, entrySet.getValue());

      var newPropertyValue = filterValue(context);
      // Null means a filter dropped the property. Results are keyed by the filtered key, so two
      // values filtered to one key keep only the later one.
      if (newPropertyValue != null) {
        finalPropertyMap.put(newPropertyValue.key(), newPropertyValue);
      }
    }
    return finalPropertyMap;
  }

  private static PropertyValue filterValue(FilterContext context) {
    var inputValue = context.value();
    var filteredValue = inputValue;
    // protect the loop against infinite resolvers:
    for (var i = 0; i < MAX_FILTER_LOOPS; ++i) {
      var changes = 0;
      for (var filter : context.context().filters()) {
        // Each filter gets the previous filter's output, while the FilterContext still holds the
        // value the run started with.
        filteredValue = filter.filterProperty(inputValue, context);
        if ((filteredValue != null) && !filteredValue.equals(inputValue)) {
          ++changes;
        }
        if (filteredValue == null) {
          break;
        }
        inputValue = filteredValue;
      }
      if ((changes == 0) || (filteredValue == null)) {
        return filteredValue;
      }
    }
    return filteredValue;
  }

}
