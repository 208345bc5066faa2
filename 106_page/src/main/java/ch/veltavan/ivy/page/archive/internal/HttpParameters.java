package ch.veltavan.ivy.page.archive.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The HttpParameter store http parameters for an http parameter scope
 */
public class HttpParameters
{
  /**
   * Held by reference. Values are expected to be String or String[]; other types read as null.
   */
  private Map<String, java.lang.Object> parameters;
  /**
   * Read position per name. An absent entry means position 0.
   */
  private Map<String, Integer> counters = new HashMap<String, Integer>();

  /**
   * Creates an http parameters with the given values
   * @param _parameters
   */
  public HttpParameters(Map<String, java.lang.Object> _parameters)
  {
    parameters = _parameters;
  }

  /**
   * Gets http parameter value to corresponding <code>name</code>.
   * Returns the value at the current counter position of the parameter; calling consume moves to the next value.
   * 
   * @param  name
   * @return string
   */
  public String get(String name)
  {
    // Returns null when the name is missing, the value has another type, or the position is past
    // the last array element. A single String is returned only at position 0.
    String valueStr = null;
    java.lang.Object value = parameters.get(name);
    Integer counter = counters.get(name);
    if (counter == null)
    {
      counter = 0;
    }

    if (value instanceof String[])
    {
      if (((String[])value).length > counter)
      {
        valueStr = ((String[])value)[counter];
      }
    }
    else if (value instanceof String)
    {
      if (counter == 0)
      {
        valueStr = (String)value;
      }
    }
    return valueStr;
  }

  /**
   * Consume http parameter value to corresponding <code>name</code>.
   * Consume-method will use the value and increment the counter.
   * 
   * @param name
   */
  public void consume(String name)
  {
    // Advances without checking the value, so names that are absent or already exhausted are
    // counted too.
    Integer counter = counters.get(name);
    if (counter == null)
    {
      counter = 1;
    }
    else
    {
      counter = counter + 1;
    }
    counters.put(name, counter);
  }

}
