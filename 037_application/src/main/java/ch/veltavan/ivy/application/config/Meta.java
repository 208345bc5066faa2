/*
 * Describes a config value: its default, description, format and allowed enumeration values.
 */
package ch.veltavan.ivy.application.config;

import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;

import java.util.List;

/**
 * Value meta
 */
public interface Meta
{
  String defaultValue();
  String description();
  ConfigValueFormat format();
  List<String> enumerationValues();
}
