/*
 * Fans each persistence event out to registered listeners in a fixed order while acting as a
 * listener itself, so it can be used wherever a single listener is expected. Registrations go into
 * a sorted set, and each add rebuilds an immutable list that every callback and stream() then
 * iterate. Dispatch order therefore follows the Order phase first and the listener's class name
 * second.
 */
package ch.veltavan.ivy.persistence.internal.event;

import ch.veltavan.ivy.persistence.IPersistentObject;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class PersistentEventBroadcaster<T extends IPersistentObject> implements PersistentEventListener<T> {

  /**
   * The whole list is replaced on each add, so a broadcast that is already iterating the old list
   * is unaffected by a registration made during it.
   */
  private List<PersistentEventListener<T>> listeners;

  private static final class OrderedListener<T extends IPersistentObject> implements Comparable<OrderedListener<T>> {
    /**
     * Sorts by Order constant, then by listener class name, so two listeners of the same class
     * added with the same Order compare as equal and the TreeSet keeps only the first.
     */
    private static final Comparator<OrderedListener<?>> COMPARATOR =
            Comparator.<OrderedListener<?>, Order>comparing(ol -> ol.order)
                    .thenComparing(ol -> ol.listener.getClass().getName());
    private final Order order;
    private final PersistentEventListener<T> listener;

    public OrderedListener(Order order, PersistentEventListener<T> listener) {
      this.order = order;
      this.listener = listener;
    }

    @Override
    public int compareTo(OrderedListener<T> o) {
      return COMPARATOR.compare(this, o);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (obj == null || obj.getClass() != this.getClass()) {
        return false;
      }
      OrderedListener<?> other = (OrderedListener<?>) obj;
      if (!Objects.equals(this.order, other.order)) {
        return false;
      }
      if (!Objects.equals(this.listener, other.listener)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      return Objects.hash(this.order, this.listener);
    }
  }

  /**
   * Declaration order is dispatch order because enum constants compare by ordinal, so a TRIGGER
   * listener is called before a USER_NOTIFICATION listener no matter which was added first.
   */
  public static enum Order {
    CACHE_INVALIDATION,
    TRIGGER,
    MVCC,
    DISTRIBUTED_CACHE_NOTIFICATION,
    USER_NOTIFICATION,
  }

  private final SortedSet<OrderedListener<T>> ordered = new TreeSet<>();

  public void add(Order order, PersistentEventListener<T> listener) {
    ordered.add(new OrderedListener<>(order, listener));
    // keep an immutable snapshot in listener order for broadcasting
    this.listeners = List.of(ordered.stream().map(ol -> ol.listener).toArray(PersistentEventListener[]::new));
  }

  @Override
  public void objectCreated(ObjectCreatedEvent<T> event) {
    onEachListener(listener -> listener.objectCreated(event));
  }

  @Override
  public void objectWritten(ObjectWrittenEvent<T> event) {
    onEachListener(listener -> listener.objectWritten(event));
  }

  @Override
  public void objectDeleted(ObjectDeletedEvent<T> event) {
    onEachListener(listener -> listener.objectDeleted(event));
  }

  @Override
  public void relatedAdded(RelatedAddedEvent<T> event) {
    onEachListener(listener -> listener.relatedAdded(event));
  }

  @Override
  public void relatedRemoved(RelatedRemovedEvent<T> event) {
    onEachListener(listener -> listener.relatedRemoved(event));
  }

  @Override
  public void longBinaryFieldWritten(LongBinaryFieldWrittenEvent<T> event) {
    onEachListener(listener -> listener.longBinaryFieldWritten(event));
  }

  @Override
  public void longCharacterFieldWritten(LongCharacterFieldWrittenEvent<T> event) {
    onEachListener(listener -> listener.longCharacterFieldWritten(event));
  }

  /**
   * Listeners are called one after another in snapshot order, and an exception thrown by one stops
   * the remaining listeners from being called for that event.
   */
  private void onEachListener(Consumer<PersistentEventListener<T>> action) {
    listeners.forEach(action);
  }

  /**
   * Yields the listeners in the same order they are called during a broadcast.
   */
  public Stream<PersistentEventListener<T>> stream() {
    return listeners.stream();
  }

  @Override
  public String toString() {
    var builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("listeners", this.listeners);
    return builder.toString();
  }
}
