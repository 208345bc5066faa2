/*
 * Stores one value per application key in a concurrent map, builds it with the factory on first
 * request and passes each removed value to the invalidator when one is given. Lookups and removals
 * by application go through the application's key, so both forms reach the same entry.
 */
package ch.veltavan.ivy.application.app.cache.impl;

import ch.veltavan.ivy.application.app.AppKey;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.cache.AppCache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

public class AppCacheImpl<T> implements AppCache<T> {
  private final Map<AppKey, T> cache = new ConcurrentHashMap<>();
  private final Function<Application, T> factory;
  private final Consumer<T> invalidator;

  AppCacheImpl(Function<Application, T> factory, Consumer<T> invalidator) {
    this.factory = factory;
    this.invalidator = invalidator;
  }

  @Override
  public T computeIfAbsent(Application app) {
    // The factory runs only when the key has no entry; if it returns null, nothing is stored and
    // null is returned.
    return cache.computeIfAbsent(app.key(), key -> factory.apply(app));
  }

  @Override
  public List<T> all() {
    return List.copyOf(cache.values());
  }

  @Override
  public void clear() {
    for (var key : cache.keySet()) {
      remove(key);
    }
  }

  @Override
  public T get(Application app) {
    return get(app.key());
  }

  @Override
  public T get(AppKey key) {
    return cache.get(key);
  }

  @Override
  public void remove(Application app) {
    remove(app.key());
  }

  @Override
  public void remove(AppKey key) {
    var value = cache.remove(key);
    if (value != null && invalidator != null) {
      invalidator.accept(value);
    }
  }

}
