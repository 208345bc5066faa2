package ch.veltavan.util;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds named attributes; thread safe. Setting an attribute to null removes it.
 *
 * @param <T> type of the attribute values
 */
public class AttributeStore<T> implements IAttributeStore<T>
{
  private final Map<String, T> attributes = new ConcurrentHashMap<>();

  /**
   * @return the previous value of the attribute, or null
   */
  @Override
  public T setAttribute(String name, T value)
  {
    if (value == null)
    {
      return attributes.remove(name);
    }
    return attributes.put(name, value);
  }

  @Override
  public T getAttribute(String name)
  {
    return attributes.get(name);
  }

  /**
   * @return the removed value, or null
   */
  @Override
  public T removeAttribute(String name)
  {
    return attributes.remove(name);
  }

  /**
   * @return a snapshot of the names of the attributes
   */
  @Override
  public Set<String> getAttributeNames()
  {
    return Set.copyOf(attributes.keySet());
  }

  public void clearAttributes()
  {
    attributes.clear();
  }
}
