package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.ivy.configuration.internal.source.PropertySource;

/**
 * Loads static config source.
 */
public interface ConfigSource
{
  /**
   * The shown implementations build a new PropertySource on every call.
   */
  PropertySource load();
}
