/*
 * Keeps named values of one type in a ConcurrentHashMap, so threads can share one store without
 * locking; a null value counts as removal, because that map accepts no null values.
 */
package ch.veltavan.util.attribute.impl;

import ch.veltavan.util.IAttributeStore;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AttributeStore<T> implements IAttributeStore<T>
{

  private final Map<String, T> store = new ConcurrentHashMap<>();

  @Override
  public T getAttribute(String attributeName)
  {
    return store.get(attributeName);
  }

  @Override
  public Set<String> getAttributeNames()
  {
    // A read-only live view of the keys: names added or removed later show up in it.
    return Collections.unmodifiableSet(store.keySet());
  }

  @Override
  public T removeAttribute(String attributeName)
  {
    return store.remove(attributeName);
  }

  @Override
  public T setAttribute(String attributeName, T attributeValue)
  {
    if(attributeValue == null)
    {
      return store.remove(attributeName);
    }
    return store.put(attributeName, attributeValue);
  }

  public void clearAttributes()
  {
    store.clear();
  }

}
