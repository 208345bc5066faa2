package ch.veltavan.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A set that holds its elements weakly: an element that is no longer referenced elsewhere
 * disappears from the set. Elements are compared with equals, as in a {@link WeakHashMap}; null is
 * not allowed. Not synchronized.
 *
 * @param <E> type of the elements
 */
public class WeakHashSet<E> extends AbstractSet<E> implements Set<E>
{
  private final Map<E, Boolean> elements = new WeakHashMap<>();

  @Override
  public boolean add(E element)
  {
    if (element == null)
    {
      throw new NullPointerException("WeakHashSet does not hold null");
    }
    return elements.put(element, Boolean.TRUE) == null;
  }

  @Override
  public boolean remove(Object element)
  {
    return elements.remove(element) != null;
  }

  @Override
  public boolean contains(Object element)
  {
    return elements.containsKey(element);
  }

  @Override
  public void clear()
  {
    elements.clear();
  }

  @Override
  public int size()
  {
    return elements.size();
  }

  /**
   * @return an iterator over the elements still referenced; elements that are met by the iterator
   *         stay referenced as long as the caller holds them
   */
  @Override
  public Iterator<E> iterator()
  {
    return elements.keySet().iterator();
  }
}
