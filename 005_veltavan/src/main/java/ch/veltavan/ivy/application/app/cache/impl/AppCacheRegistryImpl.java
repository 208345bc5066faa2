/*
 * Creates application caches and keeps each one it creates. After start, it listens for
 * application events, so that when an application is deleted or redeployed its entries are removed
 * from all caches and the invalidator runs on each removed value. Stop unregisters the listener
 * and clears each cache, which runs the invalidator on every held value.
 */
package ch.veltavan.ivy.application.app.cache.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.cache.AppCache;
import ch.veltavan.ivy.application.app.cache.AppCacheRegistry;
import ch.veltavan.ivy.application.app.event.AppEventListener;
import ch.veltavan.ivy.application.app.event.AppEvents;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

@Singleton
public class AppCacheRegistryImpl implements AppCacheRegistry {

  /**
   * Caches are never removed from this list, and the copy-on-write list lets create run while an
   * event handler iterates over it.
   */
  private final List<AppCacheImpl<?>> caches = new CopyOnWriteArrayList<>();
  private final AppCacheEventListener listener = new AppCacheEventListener();

  @Override
  public <T> AppCache<T> create(Function<Application, T> factory, Consumer<T> invalidator) {
    var cache = new AppCacheImpl<>(factory, invalidator);
    caches.add(cache);
    return cache;
  }

  @Override
  public void start() {
    AppEvents.register(listener);
  }

  @Override
  public void stop() {
    AppEvents.unregister(listener);
    caches.forEach(AppCache::clear);
  }

  private class AppCacheEventListener implements AppEventListener {
    @Override
    public void notify(AppEvents.AppDeletedEvent event) {
      for (var cache : caches) {
        cache.remove(event.key());
      }
    }

    @Override
    public void notify(AppEvents.AppRedeployEvent event) {
      for (var cache : caches) {
        cache.remove(event.key());
      }
    }
  }

}
