package ch.veltavan.util;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds elements (e.g. listeners) by category; an element may belong to several categories. Thread
 * safe.
 *
 * @param <C> type of the categories
 * @param <E> type of the elements
 */
public class CategorizedElementCollection<C extends Enum<C>, E>
{
  private final Map<C, Set<E>> elements = new ConcurrentHashMap<>();

  /**
   * Adds the element to each of the categories.
   */
  public void addElement(EnumSet<C> categories, E element)
  {
    for (C category : categories)
    {
      elements.computeIfAbsent(category, c -> new CopyOnWriteArraySet<>()).add(element);
    }
  }

  /**
   * Removes the element from each of the categories.
   *
   * @return the categories the element was removed from
   */
  public EnumSet<C> removeElement(EnumSet<C> categories, E element)
  {
    EnumSet<C> removedFrom = EnumSet.copyOf(categories);
    removedFrom.clear();
    for (C category : categories)
    {
      Set<E> categoryElements = elements.get(category);
      if (categoryElements != null && categoryElements.remove(element))
      {
        removedFrom.add(category);
      }
    }
    return removedFrom;
  }

  /**
   * @return a snapshot of the elements of the category, in the order they were added
   */
  public Set<E> getElements(C category)
  {
    Set<E> categoryElements = elements.get(category);
    if (categoryElements == null)
    {
      return Collections.emptySet();
    }
    return Collections.unmodifiableSet(new LinkedHashSet<>(categoryElements));
  }

  /**
   * @return true if the category has no elements
   */
  public boolean isEmpty(C category)
  {
    Set<E> categoryElements = elements.get(category);
    return categoryElements == null || categoryElements.isEmpty();
  }
}
