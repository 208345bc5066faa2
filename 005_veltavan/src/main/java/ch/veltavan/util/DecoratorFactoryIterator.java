package ch.veltavan.util;

import java.util.Iterator;

/**
 * An iterator over the elements of another iterator, each turned into a decorator when it is
 * fetched.
 *
 * @param <D> type of the decorators
 * @param <O> type of the original elements
 */
public abstract class DecoratorFactoryIterator<D, O> implements Iterator<D>
{
  private final Iterator<O> original;

  protected DecoratorFactoryIterator(Iterator<O> original)
  {
    this.original = original;
  }

  /**
   * @return the decorator of an original element
   */
  protected abstract D createDecorator(O originalElement);

  @Override
  public boolean hasNext()
  {
    return original.hasNext();
  }

  @Override
  public D next()
  {
    return createDecorator(original.next());
  }

  /**
   * Removes the last element from the original iterator, if it supports that.
   */
  @Override
  public void remove()
  {
    original.remove();
  }
}
