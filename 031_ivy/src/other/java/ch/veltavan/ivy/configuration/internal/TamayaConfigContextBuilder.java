/*
 * Supplies a preconfigured Tamaya context builder. It has Tamaya's default converters, expression
 * resolution, converters for LocalTime, string lists and string maps keyed by the shared type
 * tokens, and a map-aware value combination policy.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.internal.converter.ListConverter;
import ch.veltavan.ivy.configuration.internal.converter.LocalTimeConverter;
import ch.veltavan.ivy.configuration.internal.converter.MapConverter;
import ch.veltavan.ivy.configuration.internal.converter.TypeLiteralConstants;
import ch.veltavan.ivy.configuration.restricted.resolver.IvyExpressionResolutionFilter;

import org.apache.tamaya.ConfigurationProvider;
import org.apache.tamaya.spi.ConfigurationContextBuilder;

public final class TamayaConfigContextBuilder {

  /**
   * Static factory holder only.
   */
  private TamayaConfigContextBuilder() {
  }

  /**
   * Returns the builder unbuilt, so callers can add property sources and further settings before
   * building a context.
   */
  public static ConfigurationContextBuilder create() {
    return ConfigurationProvider.getConfigurationContextBuilder()
            // tamaya default property converters
            .addDefaultPropertyConverters()
            // filter & resolve property expressions like ${envVar}
            .addPropertyFilters(new IvyExpressionResolutionFilter())
            // register property converters
            .addPropertyConverters(TypeLiteralConstants.LOCAL_TIME, new LocalTimeConverter())
            .addPropertyConverters(TypeLiteralConstants.LIST, new ListConverter())
            .addPropertyConverters(TypeLiteralConstants.MAP_STRING_STRING, new MapConverter())
            // evaluate map
            .setPropertyValueCombinationPolicy(new MapPropertyValueCombinationPolicy());
  }
}
