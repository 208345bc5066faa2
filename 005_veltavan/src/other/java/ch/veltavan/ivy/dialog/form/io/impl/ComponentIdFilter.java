/*
 * Supplies a property filter for the filter id "component" that omits the "cid" property and keeps
 * all others. Other ids fall back to the normal SimpleFilterProvider lookup. snapshot returns this
 * same instance, so the mapper keeps using this subclass and its override.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ser.PropertyFilter;
import tools.jackson.databind.ser.PropertyWriter;
import tools.jackson.databind.ser.std.SimpleBeanPropertyFilter;
import tools.jackson.databind.ser.std.SimpleFilterProvider;

class ComponentIdFilter extends SimpleFilterProvider {

  @Override
  public PropertyFilter findPropertyFilter(SerializationContext ctxt, Object filterId, Object valueToFilter) {
    if ("component".equals(filterId)) {
      return new SimpleBeanPropertyFilter() {
        @Override
        protected boolean include(PropertyWriter writer) {
          if ("cid".equals(writer.getName())) {
            return false;
          }
          return true;
        }
      };
    }
    return super.findPropertyFilter(ctxt, filterId, valueToFilter);
  }

  @Override
  public SimpleFilterProvider snapshot() {
    return this;
  }

}
