package ch.veltavan.ivy.persistence.base;

import java.util.AbstractList;
import java.util.List;

/**
 * A list that shows the elements of another list as decorators, created when an element is read.
 * @param <D> type of the decorators
 * @param <O> type of the elements of the original list
 */
public abstract class DecoratorFactoryList<D, O> extends AbstractList<D>
{
  private final List<O> original;

  protected DecoratorFactoryList(List<O> original)
  {
    this.original = original;
  }

  /**
   * @return the decorator of the element of the original list
   */
  protected abstract D createDecorator(O originalElement);

  @Override
  public D get(int index)
  {
    return createDecorator(original.get(index));
  }

  @Override
  public int size()
  {
    return original.size();
  }
}
