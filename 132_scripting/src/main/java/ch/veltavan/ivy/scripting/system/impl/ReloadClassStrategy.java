/*
 * States how a class repository finds its responsible repository, looks up existing classes and
 * reacts to class loader changes. The shared NO_RELOAD singleton never reloads, while
 * reloadOnClassLoaderChange builds one strategy per holder.
 */
package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Strategy for {@link IvyScriptClassRepository} to reload its {@link IIvyClass}es whenever 
 * their defining {@link ClassLoader} was changed.
 */
sealed interface ReloadClassStrategy permits NoReloadStrategy, ReloadOnClassLoaderChange {

  /**
   * Each call returns a new strategy bound to the given holder.
   */
  static ReloadClassStrategy reloadOnClassLoaderChange(IIvyScriptChangeableClassLoaderHolder classLoaderHolder) {
    return new ReloadOnClassLoaderChange(classLoaderHolder);
  }

  static ReloadClassStrategy NO_RELOAD = NoReloadStrategy.NO_RELOAD;

  /**
   * The repository is passed in on every call, so a stateless strategy can serve many
   * repositories.
   */
  IvyScriptClassRepository getRepositoryFor(IvyScriptClassRepository repo, Class<?> clazz);

  <T> IIvyClass<T> findExistingIvyClassFor(IvyScriptClassRepository repo, MetaType<T> metaType);

  void invalidateAllIvyClasses(IvyScriptClassRepository repo);

  void removeIvyClassWithName(IvyScriptClassRepository repo, String name);

  void checkDeprecatedClassLoader(IvyScriptClassRepository repo);

  ClassLoader classLoader(IvyScriptClassRepository repo);
}
