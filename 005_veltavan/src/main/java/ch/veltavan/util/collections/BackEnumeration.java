package ch.veltavan.util.collections;

import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Enumerates the elements of a list backwards, from the last to the first.
 *
 * @param <E> type of the elements
 */
public class BackEnumeration<E> implements Enumeration<E>
{
  private final List<E> list;
  private int next;

  public BackEnumeration(List<E> list)
  {
    this.list = list;
    this.next = list.size() - 1;
  }

  @Override
  public boolean hasMoreElements()
  {
    return next >= 0;
  }

  @Override
  public E nextElement()
  {
    if (next < 0)
    {
      throw new NoSuchElementException();
    }
    return list.get(next--);
  }
}
