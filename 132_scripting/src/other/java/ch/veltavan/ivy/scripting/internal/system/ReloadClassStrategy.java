package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/** Strategy to actively reload classes when the class loader changes.*/
sealed interface ReloadClassStrategy permits NoReloadStrategy, ReloadOnClassLoaderChange
{
  /**
   * The stateless shared strategy that never reloads.
   */
  ReloadClassStrategy NO_RELOAD = NoReloadStrategy.NO_RELOAD;
  
  /**
   * A new instance per holder, because each instance keeps its own snapshot of the holder's class
   * loader.
   */
  public static ReloadClassStrategy reloadOnClassLoaderChange(IIvyScriptChangeableClassLoaderHolder classLoaderHolder)
  {
    return new ReloadOnClassLoaderChange(classLoaderHolder);
  }
  
  /**
   * Returns the class repository responsible for the given class.
   */
  IvyScriptClassRepository getRepositoryFor(IvyScriptClassRepository repository, Class<?> type);
  
  /** Looks up an ivy class that is already registered in the repository for the given meta type. */
  <T> IIvyClass<T> findExistingIvyClassFor(IvyScriptClassRepository repository, MetaType<T> metaType);
  /**
   * NO_RELOAD throws UnsupportedOperationException for invalidate, remove and check. classLoader
   * returns the loader the cached classes are validated against.
   */
  void invalidateAllIvyClasses(IvyScriptClassRepository repository);
  void removeIvyClassWithName(IvyScriptClassRepository repository, String name);
  void checkDeprecatedClassLoader(IvyScriptClassRepository repository);
  ClassLoader classLoader(IvyScriptClassRepository repository);
}
