package ch.veltavan.anything;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps a simple Anything value (String, Boolean, Long, Double or Date) and offers it as an Iterable
 * with one or zero Elements.
 */
class IterableAnything<T> implements Iterable<T> {

  private final T data;

  /**
   * @param data needs to be a simple Anything type (String, Boolean, Long, Double, Date) or <code>null</code>
   * @throws IllegalArgumentException if data is not a simple Anything type
   */
  IterableAnything(T data) throws IllegalArgumentException {
    // Validated before the field is set, so an unsupported type never produces an instance.
    check(data);
    this.data = data;
  }

  /**
   * Each call builds a fresh iterator, so the value can be iterated any number of times; the lists
   * are immutable, so remove throws UnsupportedOperationException.
   */
  @Override
  public Iterator<T> iterator() {
    if (data == null) {
      // List.of rejects null elements, so a null value must become the empty list here.
      return List.<T>of().iterator();
    }
    return List.of(data).iterator();
  }

  private void check(T data) throws IllegalArgumentException {
    // instanceof also admits subclasses, such as java.sql.Timestamp for Date.
    if (data == null || data instanceof String || data instanceof Boolean || data instanceof Long ||
            data instanceof Double || data instanceof Date) {
      return;
    }
    throw new IllegalArgumentException("Data has type <" + data.getClass().getSimpleName() + "> which is not" +
            " suited for IterableAnything (must be simple Anything type).");
  }

}
