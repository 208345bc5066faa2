package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.internal.event.PersistentEventListener;

import java.util.Optional;

/**
 * Interface for the {@link PersistentClassCacheDistributor} to allow {@link NullPersistentClassCacheDistributor} to
 * serve as a <a href="https://en.wikipedia.org/wiki/Null_object_pattern">null object</a>
 */
public interface IPersistentClassCacheDistributor<T extends IPersistentObject> {

  /**
   * Empty when distribution is switched off, leaving nothing to register for local events.
   */
  Optional<PersistentEventListener<T>> getPersistentEventListener();

  /**
   * start and stop control whether received events reach the cache listeners.
   */
  void start();

  void stop();

}
