package ch.veltavan.ivy.configuration.internal;

/**
 * A raw configuration value as a property source holds it.
 *
 * @param key the key
 * @param value the raw value (may hold expressions)
 * @param source the name of the property source
 */
public record PropertyValue(String key, String value, String source)
{
  public static PropertyValue of(String key, String value, String source)
  {
    return new PropertyValue(key, value, source);
  }
}
