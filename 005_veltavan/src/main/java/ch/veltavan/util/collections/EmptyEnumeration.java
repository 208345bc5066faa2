/*
 * A single shared enumeration and iterator that never yields anything: both has-methods always
 * return false and both next-methods always throw NoSuchElementException.
 */
package ch.veltavan.util.collections;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An enumeration and iterator without elements.
 *
 * @param <E> type of the (absent) elements
 */
public final class EmptyEnumeration<E> implements Enumeration<E>, Iterator<E>
{
  private static final EmptyEnumeration<Object> INSTANCE = new EmptyEnumeration<>();

  private EmptyEnumeration()
  {
  }

  @SuppressWarnings("unchecked")
  public static <E> EmptyEnumeration<E> instance()
  {
    // The unchecked cast cannot fail at use, since no element of type E is ever returned.
    return (EmptyEnumeration<E>) INSTANCE;
  }

  @Override
  public boolean hasMoreElements()
  {
    return false;
  }

  @Override
  public E nextElement()
  {
    throw new NoSuchElementException();
  }

  @Override
  public boolean hasNext()
  {
    return false;
  }

  @Override
  public E next()
  {
    throw new NoSuchElementException();
  }
}
