package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.internal.event.PersistentEventListener;

import java.util.Optional;

/**
 * <a href="https://en.wikipedia.org/wiki/Null_object_pattern">Null object</a> , allowing the distribution system to be
 * switched off if no cluster change listener is available/registered
 */
public final class NullPersistentClassCacheDistributor<T extends IPersistentObject> implements IPersistentClassCacheDistributor<T> {

  /**
   * One instance serves every persistent type; it stores nothing of type T, which lets getInstance
   * cast it to any T.
   */
  private static NullPersistentClassCacheDistributor<?> instance = new NullPersistentClassCacheDistributor<>();

  @SuppressWarnings("unchecked")
  public static <T extends IPersistentObject> IPersistentClassCacheDistributor<T> getInstance() {
    return (IPersistentClassCacheDistributor<T>) instance;
  }

  private NullPersistentClassCacheDistributor() {
    // singleton
  }

  @Override
  public Optional<PersistentEventListener<T>> getPersistentEventListener() {
    // No listener means no local events are collected for this class.
    return Optional.empty();
  }

  @Override
  public void start() {
    // null object, nothing to do
  }

  @Override
  public void stop() {
    // null object, nothing to do
  }

}
