package ch.veltavan.ivy.persistence.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.internal.query.PagedIterable;

import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Elements that are read page by page while they are iterated, so not all of them are in memory
 * at once. Every iteration reads them again.
 * @param <V> type of the elements
 */
@PublicAPI
public interface IPagedIterable<V> extends Iterable<V>
{
  /**
   * @return the elements as stream
   */
  @PublicAPI
  Stream<V> stream();

  /**
   * @param streamSupplier supplies a new stream of the elements on each iteration
   * @return paged iterable over the streams of the supplier
   */
  /**
   * @param mapper maps each element
   * @return the elements mapped, read lazily page by page like this iterable
   */
  @PublicAPI
  default <R> IPagedIterable<R> map(Function<? super V, ? extends R> mapper)
  {
    return of(() -> stream().<R>map(mapper));
  }

  static <V> IPagedIterable<V> of(Supplier<Stream<V>> streamSupplier)
  {
    return new PagedIterable<>(streamSupplier);
  }
}
