/*
 * Immutable record carrying the default value, description, value format and allowed enumeration
 * values of a config property.
 */
package ch.veltavan.ivy.application.config.impl;

import ch.veltavan.ivy.application.config.Meta;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;

import java.util.List;

public record MetaImpl(
         String defaultValue,
         String description,
         ConfigValueFormat format,
         List<String> enumerationValues) implements Meta {}
