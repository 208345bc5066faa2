/*
 * Contract for one step that transforms a property value, given that value and its filter context.
 */
package ch.veltavan.ivy.configuration.internal.filter;

import ch.veltavan.ivy.configuration.internal.PropertyValue;

/**
 * A single property filter.
 */
public interface PropertyFilter {

  PropertyValue filterProperty(PropertyValue filterable, FilterContext context);

}
