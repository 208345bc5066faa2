package ch.veltavan.util.collections;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * A stack on an {@link ArrayList}, not synchronized. The bottom of the stack is at index 0, the
 * top at index size() - 1; iteration goes from the bottom to the top.
 *
 * @param <E> type of the elements
 */
public class ArrayStack<E> extends ArrayList<E>
{
  private static final long serialVersionUID = 1L;

  public ArrayStack()
  {
    super();
  }

  /**
   * @param initialCapacity the number of elements the stack holds before it grows
   */
  public ArrayStack(int initialCapacity)
  {
    super(initialCapacity);
  }

  /**
   * Puts the element on top of the stack.
   *
   * @return the element
   */
  public E push(E element)
  {
    add(element);
    return element;
  }

  /**
   * Removes the element on top of the stack.
   *
   * @return the removed element
   * @throws EmptyStackException if the stack is empty
   */
  public E pop()
  {
    if (isEmpty())
    {
      throw new EmptyStackException();
    }
    return remove(size() - 1);
  }

  /**
   * @return the element on top of the stack, without removing it
   * @throws EmptyStackException if the stack is empty
   */
  public E peek()
  {
    if (isEmpty())
    {
      throw new EmptyStackException();
    }
    return get(size() - 1);
  }
}
