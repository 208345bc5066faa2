package ch.veltavan.ivy.configuration.internal.filter;

import ch.veltavan.ivy.configuration.internal.ConfigurationContext;
import ch.veltavan.ivy.configuration.internal.PropertyValue;

/**
 * Context for filters.
 */
public record FilterContext(ConfigurationContext context, PropertyValue value) {
}
