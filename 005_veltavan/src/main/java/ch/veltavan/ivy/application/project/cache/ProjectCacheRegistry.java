/*
 * Entry point for building project caches: create takes a value factory, an optional modifier, an
 * invalidate-on-change flag and an optional invalidator, while start and stop bracket the caches'
 * life; instance resolves the bound implementation through DI.
 */
package ch.veltavan.ivy.application.project.cache;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.cache.impl.ProjectCacheRegistryImpl;

import com.google.inject.ImplementedBy;

import java.util.function.Consumer;
import java.util.function.Function;

@ImplementedBy(ProjectCacheRegistryImpl.class)
public interface ProjectCacheRegistry {

  void start();

  void stop();

  <T> ProjectCache<T> create(Function<Project, T> factory, Consumer<T> modifier,
          boolean invalidateOnChange, Consumer<T> invalidator);

  static ProjectCacheRegistry instance() {
    return DI.get(ProjectCacheRegistry.class);
  }
}
