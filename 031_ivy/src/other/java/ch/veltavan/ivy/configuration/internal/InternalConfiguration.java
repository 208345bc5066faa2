package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.internal.converter.PropertyConverter;
import ch.veltavan.ivy.configuration.internal.filter.PropertyFiltering;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;

import java.util.HashMap;
import java.util.Map;

public class InternalConfiguration
{
  private final ConfigurationContext context;
  
  private final ConfigValueEvaluator evaluator = new ConfigValueEvaluator();

  public InternalConfiguration(ConfigurationContext context)
  {
    this.context = context;
  }

  /**
   * Read the property for a given key
   * 
   * @param key the key
   * @return the read property, <code>null</code> if not found
   */
  public String get(String key)
  {
    PropertyValue value = evaluteRawValue(key);
    // Filters are not applied to missing or null values.
    if (value == null || value.value() == null)
    {
      return null;
    }
    
    // apply the property filters of the context
    value = PropertyFiltering.applyFilter(value, context);
    // A filter can drop the value by returning null.
    if (value != null)
    {
      return value.value();
    }
    return null;
  }

  public Map<String, String> getProperties()
  {
    // Evaluates all keys first, then filters; values that are null afterwards are left out.
    Map<String, PropertyValue> filtered = PropertyFiltering.applyFilters(evaluator.evaluateRawValues(context), context);
    var result = new HashMap<String, String>();
    
    for (PropertyValue val : filtered.values())
    {
      if (val.value() != null)
      {
        result.put(val.key(), val.value());
      }
    }
    
    return result;
  }

  /**
   * get property for a key, converted to the desired Type
   * 
   * @param <T> the type of the result
   * @param key the key
   * @param type The desired class type
   * @return the value of the key, type converted
   * @throws RuntimeException if the result cannot be friendly converted to the desired type
   */
  public <T> T get(String key, Class<T> type)
  {
    return get(key, TypeLiteral.of(type));
  }

  /**
   * get property for a key, converted to the desired Type
   * 
   * @param <T> the type of the result
   * @param key the key
   * @param type The desired class type
   * @return the value of the key, type converted
   * @throws RuntimeException if the result cannot be friendly converted to the desired type
   */
  @SuppressWarnings("unchecked")
  public <T> T get(String key, TypeLiteral<T> type)
  {
    String value = get(key);
    if (value == null)
    {
      return null;
    }

    // Strings are returned as they are, without a converter.
    if (TypeLiteral.STRING.equals(type))
    {
      return (T) value;
    }

    PropertyConverter<T> converter = PropertyConverter.converter(type);
    if (converter == null)
    {
      throw new RuntimeException("No converter found for " + type + ": " + key);
    }

    var newValue = converter.convert(key, value);
    // A missing key already returned null above, so null here means the conversion failed.
    if (newValue == null)
    {
      throw new RuntimeException("Could not convert value " + value + " to type " + type);
    }
    return newValue;
  }

  ConfigurationContext getContext()
  {
    return context;
  }

  private PropertyValue evaluteRawValue(String key)
  {
    PropertyValue value = null;
    // Sources are visited in order, so later ones override earlier ones, while map entries
    // accumulate across them.
    for (var source : context.sources())
    {
      value = evaluator.collect(value, key, source);
    }

    if (value == null || value.value() == null)
    {
      return value;
    }

    return value;
  }
}
