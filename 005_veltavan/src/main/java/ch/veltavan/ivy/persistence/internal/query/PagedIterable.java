package ch.veltavan.ivy.persistence.internal.query;

import ch.veltavan.ivy.persistence.query.IPagedIterable;

import java.util.Iterator;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Implementation of a {@link IPagedIterable} backed by a stream supplier
 */

public class PagedIterable<V> implements IPagedIterable<V>
{
  /**
   * Each iterator() or stream() call asks the supplier for a new stream, so the elements can be
   * walked more than once.
   */
  private final Supplier<Stream<V>> streamSupplier;

  public PagedIterable(Supplier<Stream<V>> streamSupplier)
  {
    this.streamSupplier = streamSupplier;
  }

  @Override
  public Iterator<V> iterator()
  {
    return streamSupplier.get().iterator();
  }

  @Override
  public Stream<V> stream()
  {
    return streamSupplier.get();
  }


  /**
   * Uses stream(), so printing runs the supplier again and reads up to the first elements only.
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    Counter count = new Counter();
    builder.append('[');
    // counts the elements passed through to decide whether the output was truncated
    builder.append(this.stream().limit(100).filter(o -> { count.increment(); return count.value < 100; }).map(Object::toString).collect(Collectors.joining(", ")));
    if (count.value >= 100)
    {
      builder.append(", ...");
    }
    builder.append(']');
    return builder.toString();
  }

  /**
   * Counter object
   */
  public static class Counter
  {
    /** Current counter value */
    private int value = 0;

    /**
     * Increment the counter by one
     */
    public final void increment()
    {
      value++;
    }
  }
}
