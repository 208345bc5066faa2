/*
 * Wraps a read-only view of a plugin option map and returns values by key with a type check: a
 * missing key gives null and a value of another type throws IllegalStateException.
 */
package ch.veltavan.ivy.project.build;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class CiPluginOptions
{
  private final Map<String, Object> options;

  public CiPluginOptions(Map<String, Object> options)
  {
    this.options = Collections.unmodifiableMap(options);
  }

  public String getValue(String key)
  {
    return getValue(key, String.class);
  }

  public <T> T getValue(String key, Class<T> type)
  {
    var val = options.get(key);
    if (val == null)
    {
      return null;
    }
    if (type.isInstance(val))
    {
      return (T)val;
    }
    throw new IllegalStateException(key+" does not contain a value of "+type+", but "+val);
  }
  
  @SuppressWarnings("unchecked")
  public <T> List<T> getValues(String key)
  {
    var values = options.get(key);
    // A value that is not a List fails right here with ClassCastException, but wrong element types
    // only fail later, when an element is read as T.
    return (List<T>)values;
  }
}
