/*
 * Supplies, for the filter id "component", a property filter that leaves out the cid property;
 * every other id falls back to SimpleFilterProvider.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.io.CompKey;

import com.fasterxml.jackson.databind.ser.PropertyFilter;
import com.fasterxml.jackson.databind.ser.PropertyWriter;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

@SuppressWarnings("deprecation")
class ComponentIdFilter extends SimpleFilterProvider {

  @Override
  public PropertyFilter findPropertyFilter(Object filterId, Object valueToFilter) {
    // The id matches @JsonFilter("component") on component interfaces such as
    // ActionButtonComponent and TableComponent.
    if (ComponentIdFilter.JSON_FILTER.equals(filterId)) {
      // A new filter is built for each lookup; it holds no state.
      return new SimpleBeanPropertyFilter() {
        @Override
        protected boolean include(PropertyWriter writer) {
          if (CompKey.CID.equals(writer.getName())) {
            return false;
          }
          return true;
        }
      };
    }
    return super.findPropertyFilter(filterId, valueToFilter);
  }

  static final String JSON_FILTER = "component";
}
