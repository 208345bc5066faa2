package ch.veltavan.io;

import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells registered listeners about modification events. A listener is registered either for all
 * events or for the events of one source. Thread safe; a listener that throws is logged and the
 * others are still told.
 *
 * @param <E> type of the events
 * @param <S> type of the sources of events
 */
public class ModificationNotifier<E, S> {
  private static final Logger LOGGER = Logger.getClassLogger(ModificationNotifier.class);

  private final List<IModificationListener<E>> listeners = new CopyOnWriteArrayList<>();
  private final Map<S, List<IModificationListener<E>>> sourceListeners = new ConcurrentHashMap<>();

  /**
   * Registers a listener for all events.
   */
  public void addListener(IModificationListener<E> listener) {
    listeners.add(listener);
  }

  /**
   * Registers a listener for the events of the source.
   */
  public void addListener(IModificationListener<E> listener, S source) {
    sourceListeners.computeIfAbsent(source, s -> new CopyOnWriteArrayList<>()).add(listener);
  }

  /**
   * Removes the listener, for all events and for every source.
   */
  public void removeListener(IModificationListener<E> listener) {
    listeners.remove(listener);
    sourceListeners.values().forEach(sourceList -> sourceList.remove(listener));
  }

  /**
   * Tells the listeners for all events.
   */
  public void notifyListeners(E event) {
    notify(listeners, event);
  }

  /**
   * Tells the listeners of the source, then the listeners for all events.
   */
  public void notifyListeners(E event, S source) {
    if (source != null) {
      List<IModificationListener<E>> listenersOfSource = sourceListeners.get(source);
      if (listenersOfSource != null) {
        notify(listenersOfSource, event);
      }
    }
    notify(listeners, event);
  }

  private static <E> void notify(List<IModificationListener<E>> listenersToNotify, E event) {
    for (IModificationListener<E> listener : listenersToNotify) {
      try {
        listener.objectModified(event);
      }
      catch (RuntimeException ex) {
        LOGGER.error("Modification listener " + listener + " failed on " + event, ex);
      }
    }
  }
}
