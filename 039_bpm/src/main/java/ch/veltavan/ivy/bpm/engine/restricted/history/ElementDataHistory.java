package ch.veltavan.ivy.bpm.engine.restricted.history;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The data an element execution had: named values (e.g. the process data under the name of the
 * input it came in on), in the order they were added.
 */
public class ElementDataHistory implements IElementDataHistory
{
  private final Map<String, Object> attributes = new LinkedHashMap<>();

  /**
   * @param name name of the value; a value added before under the same name is replaced
   * @param value the value, may be null
   */
  public void addAttribute(String name, Object value)
  {
    attributes.put(name, value);
  }

  @Override
  public Set<String> getAttributeNames()
  {
    return Collections.unmodifiableSet(attributes.keySet());
  }

  @Override
  public Object getAttributeValue(String attributeName)
  {
    return attributes.get(attributeName);
  }

  @Override
  public String toString()
  {
    return "ElementDataHistory " + attributes.keySet();
  }
}
