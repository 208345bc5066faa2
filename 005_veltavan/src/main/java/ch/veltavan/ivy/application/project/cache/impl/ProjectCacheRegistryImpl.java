/*
 * Creates every project cache and keeps it in a list for the registry's lifetime. start registers
 * a listener with the application events, and that listener fans each event out to all caches:
 * project deletion, application redeploy and application deletion remove entries, while project or
 * application changes call modified. stop unregisters the listener and clears all caches, which
 * runs each cache's invalidator on its values.
 */
package ch.veltavan.ivy.application.project.cache.impl;

import ch.veltavan.ivy.application.app.event.AppEventListener;
import ch.veltavan.ivy.application.app.event.AppEvents;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.cache.ProjectCache;
import ch.veltavan.ivy.application.project.cache.ProjectCacheRegistry;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

@Singleton
public class ProjectCacheRegistryImpl implements ProjectCacheRegistry {

  /**
   * Copy-on-write, so the listener can iterate while create adds caches concurrently.
   */
  private final List<ProjectCacheImpl<?>> caches = new CopyOnWriteArrayList<>();
  private final ProjectCacheEventListener listener = new ProjectCacheEventListener();

  @Override
  public <T> ProjectCache<T> create(Function<Project, T> factory, Consumer<T> modifier,
          boolean invalidateOnChange, Consumer<T> invalidator) {
    var cache = new ProjectCacheImpl<>(factory, modifier, invalidateOnChange, invalidator);
    // Caches are only ever added to this list; clearing a cache leaves it registered.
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

    caches.forEach(ProjectCache::clear);
  }

  private class ProjectCacheEventListener implements AppEventListener {

    @Override
    public void notify(AppEvents.ProjectDeletedEvent event) {
      for (var cache : caches) {
        // The key type of the event picks the overload, so a key can target a single project or
        // every project of an application.
        cache.remove(event.key());
      }
    }

    @Override
    public void notify(AppEvents.ProjectChangedEvent event) {
      for (var cache : caches) {
        cache.modified(event.key());
      }
    }

    @Override
    public void notify(AppEvents.AppChangedEvent event) {
      for (var cache : caches) {
        cache.modified(event.key());
      }
    }

    @Override
    public void notify(AppEvents.AppRedeployEvent event) {
      for (var cache : caches) {
        cache.remove(event.key());
      }
    }

    @Override
    public void notify(AppEvents.AppDeletedEvent event) {
      for (var cache : caches) {
        cache.remove(event.key());
      }
    }
  }
}
