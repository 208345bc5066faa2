/*
 * Holds one value per project key in a concurrent map, built on demand by a factory. Removal hands
 * the dropped value to the invalidator. Change notifications for a project or for a whole
 * application either drop the entry or run the modifier on the cached value in place, depending on
 * the invalidateOnChange flag. The registry creates instances and calls remove and modified from
 * application events.
 */
package ch.veltavan.ivy.application.project.cache.impl;

import ch.veltavan.ivy.application.app.AppKey;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.ProjectKey;
import ch.veltavan.ivy.application.project.cache.ProjectCache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

public class ProjectCacheImpl<T> implements ProjectCache<T> {

  private final Map<ProjectKey, T> cache = new ConcurrentHashMap<>();
  private final Function<Project, T> factory;
  private final Consumer<T> modifier;
  private final boolean invalidateOnChange;
  private final Consumer<T> invalidator;

  ProjectCacheImpl(Function<Project, T> factory, Consumer<T> modifier, boolean invalidateOnChange,
          Consumer<T> invalidator) {
    this.factory = factory;
    this.modifier = modifier;
    this.invalidateOnChange = invalidateOnChange;
    this.invalidator = invalidator;
  }

  @Override
  public T computeIfAbsent(Project project) {
    // ConcurrentHashMap runs the factory at most once while the key is absent; if the factory
    // returns null nothing is stored and null is returned.
    return cache.computeIfAbsent(project.key(), k -> factory.apply(project));
  }

  @Override
  public T computeIfAbsent(Project project, Function<Project, T> f) {
    return cache.computeIfAbsent(project.key(), k -> f.apply(project));
  }

  @Override
  public void clear() {
    // Goes through remove so the invalidator sees every dropped value; the key view is weakly
    // consistent, so concurrent changes do not throw.
    for (var key : cache.keySet()) {
      remove(key);
    }
  }

  @Override
  public T get(Project project) {
    return get(project.key());
  }

  @Override
  public T get(ProjectKey project) {
    return cache.get(project);
  }

  @Override
  public T remove(Project project) {
    return remove(project.key());
  }

  public T remove(ProjectKey project) {
    var value = cache.remove(project);
    // The invalidator runs only when a value was actually present, so removing an unknown key is a
    // no-op.
    if (value != null && invalidator != null) {
      invalidator.accept(value);
    }
    return value;
  }

  @Override
  public void put(Project project, T t) {
    // A replaced value is not passed to the invalidator.
    cache.put(project.key(), t);
  }

  public void remove(AppKey appKey) {
    for (var project : cache.keySet()) {
      if (project.appKey().equals(appKey)) {
        remove(project);
      }
    }
  }

  public void modified(AppKey appKey) {
    for (var project : cache.keySet()) {
      if (project.appKey().equals(appKey)) {
        modified(project);
      }
    }
  }

  public void modified(ProjectKey project) {
    // Invalidation takes precedence: with the flag set, the modifier is never used and the entry
    // is removed and invalidated instead.
    if (invalidateOnChange) {
      remove(project);
      return;
    }

    if (modifier == null) {
      return;
    }

    // A project with no cached value is skipped; nothing is created here.
    var value = cache.get(project);
    if (value == null) {
      return;
    }

    modifier.accept(value);
  }

  @Override
  public List<T> all() {
    // A snapshot copy, so later cache changes do not show in the returned list.
    return List.copyOf(cache.values());
  }

}
