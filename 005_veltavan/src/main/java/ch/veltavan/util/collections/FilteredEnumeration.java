package ch.veltavan.util.collections;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates those elements of another enumeration that {@link #filter(Object)} accepts.
 *
 * @param <E> type of the elements
 */
public abstract class FilteredEnumeration<E> implements Enumeration<E>
{
  private final Enumeration<E> original;
  private E next;
  private boolean hasNext;

  protected FilteredEnumeration(Enumeration<E> original)
  {
    this.original = original;
  }

  /**
   * @return true to enumerate the element
   */
  protected abstract boolean filter(E element);

  @Override
  public boolean hasMoreElements()
  {
    while (!hasNext && original.hasMoreElements())
    {
      E candidate = original.nextElement();
      if (filter(candidate))
      {
        next = candidate;
        hasNext = true;
      }
    }
    return hasNext;
  }

  @Override
  public E nextElement()
  {
    if (!hasMoreElements())
    {
      throw new NoSuchElementException();
    }
    hasNext = false;
    E element = next;
    next = null;
    return element;
  }
}
