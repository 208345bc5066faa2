/*
 * Keeps a repository's ivy classes in step with a changeable class loader holder. When the holder
 * no longer reports the checked loader as current, checkDeprecatedClassLoader takes the repository
 * lock and refreshes every registered Java-backed class against the new loader. It then checks a
 * reloading parent and each required project's repository. Classes that can no longer be loaded
 * are removed unless the project still defines them as script classes. The volatile
 * checkedClassLoader lets the common unchanged case return without locking.
 */
package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.IProjectSpecificClass;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.log.Logger;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * Automatically reloads classes if our embedding class loader has changed.
 */
final class ReloadOnClassLoaderChange implements ReloadClassStrategy
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyScriptClassRepository.class);
  /**
   * The loader classes are being refreshed against; it is set at the start of
   * invalidateAllIvyClasses, under the repository lock.
   */
  private ClassLoader classLoader;
  /** The loader whose classes are fully refreshed; read without the lock by checkDeprecatedClassLoader. */
  private volatile ClassLoader checkedClassLoader;
  private final IIvyScriptChangeableClassLoaderHolder classLoaderHolder;

  ReloadOnClassLoaderChange(IIvyScriptChangeableClassLoaderHolder classLoaderHolder)
  {
    // Both loaders start equal, so nothing is refreshed until the holder changes.
    classLoader = classLoaderHolder.getClassLoader();
    checkedClassLoader = classLoader;
    this.classLoaderHolder = classLoaderHolder;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public <T> IIvyClass<T> findExistingIvyClassFor(IvyScriptClassRepository repository, MetaType<T> metaType)
  {
    IIvyClass<T> ivyClass = repository.classRegistry.getIvyClassForMetaType(metaType);  
    if (ivyClass != null)
    {
      return ivyClass;
    }
    // A class registered under the same name but not found by meta type is refreshed in place
    // before it is returned.
    ivyClass = (IIvyClass<T>) repository.classRegistry.getIvyClassForName(metaType.getName());
    if (ivyClass != null)
    {
      invalidateIvyClass(repository, ivyClass);
    }
    return ivyClass;
  }

  @Override
  public IvyScriptClassRepository getRepositoryFor(IvyScriptClassRepository repository, Class<?> type)
  {
    // Project-specific classes that are not proxies always belong to this repository and skip the
    // deprecation check.
    if (IProjectSpecificClass.class.isAssignableFrom(type) && !Proxy.isProxyClass(type))
    {
      return repository;
    }
    // Reuses the parent walk of the no-reload strategy to find the owning repository.
    IvyScriptClassRepository repos = NO_RELOAD.getRepositoryFor(repository, type);
    if (repos == repository)
    {
      // the class belongs to this repository: make sure its class loader is still current
      repository.checkDeprecatedClassLoader();
    }
    if (repos == null)
    {
      throw new IllegalStateException("Classloader <"+type.getClassLoader()+"> is unknown (has no holder)");
    }
    return repos;
  }

  @Override
  public void invalidateAllIvyClasses(IvyScriptClassRepository repository)
  {
    synchronized(repository.getLock())
    {
      // A copy is taken because refreshing re-keys or removes registry entries while iterating.
      ArrayList<IIvyClass<?>> classes = new ArrayList<>(repository.classRegistry.getIvyScriptClasses());
      LOGGER.debug("Invalidates all ivy script classes of {0}", repository);
      classLoader = classLoaderHolder.getClassLoader();
      // Names missing under the old loader may exist under the new one.
      repository.classRegistry.clearNonExistingIvyClasses();
      for (IIvyClass<?> clazz : classes)
      {
        invalidateIvyClass(repository, clazz);
      }
      // Published last, so unlocked readers see the new loader only once every class has been
      // refreshed.
      checkedClassLoader = classLoader;
    }
  }

  private void invalidateIvyClass(IvyScriptClassRepository repository, IIvyClass clazz)
  {
    // Only JavaClass instances are refreshed; other ivy classes are left as they are.
    if (clazz instanceof JavaClass ivyJavaClass)
    {
      Class javaClass = clazz.getJavaClass();
      if (javaClass.getClassLoader() != classLoader)
      {
        javaClass = reloadJavaClass(repository, ivyJavaClass, javaClass);
        if (javaClass == null)
        {
          // Null means the class could not be reloaded; it has been removed or its refresh
          // postponed.
          return;
        }
        @SuppressWarnings("unchecked")
        MetaType oldMetaType = ivyJavaClass.getMetaType();
        @SuppressWarnings("unchecked")
        var reloaded = ivyJavaClass;
        reloaded.refresh(javaClass);
        repository.classRegistry.refreshIvyClassMetaType(reloaded, oldMetaType);
      }
      else
      { // same class loader: refresh with the existing java class anyway
        LOGGER.debug("Refresh ivy script class {0} in {1} with old java class loaded from {2}",
          ivyJavaClass.getName(),
          this,
          javaClass.getClassLoader());
        @SuppressWarnings("unchecked")
        var reloaded = ivyJavaClass;
        reloaded.refresh(javaClass);
      }
    }
  }

  private Class<?> reloadJavaClass(IvyScriptClassRepository repository, JavaClass<?> ivyJavaClass, Class<?> javaClass)
  {
    // Project-specific classes are not looked up by name; the same Class object is returned and
    // used for the refresh.
    if (!IProjectSpecificClass.class.isAssignableFrom(javaClass))
    {
      String className = javaClass.getName();
      try
      {
        // Passing false loads the class without running its static initializers.
        javaClass = Class.forName(className, false, classLoaderHolder.getClassLoader());
        LOGGER.debug("Refresh of ivy script class {0} in {1}",
          ivyJavaClass,
          this);
      }
      catch (ClassNotFoundException | LinkageError ex)
      {
        checkShouldRemoved(repository, ivyJavaClass, className, ex);
        return null;
      }
    }
    return javaClass;
  }

  private void checkShouldRemoved(IvyScriptClassRepository repository, JavaClass<?> ivyJavaClass, String className, Throwable ex)
  {
    IIvyScriptProjectClassLoaderHolder projectHolder;
    // A class the project still defines may load later, so it is kept; any other class that fails
    // to load is removed.
    if (classLoaderHolder instanceof IIvyScriptProjectClassLoaderHolder
        && (projectHolder = (IIvyScriptProjectClassLoaderHolder) classLoaderHolder) == classLoaderHolder
        && projectHolder.existsIvyScriptClassDefinition(className))
    {
      LOGGER.debug("Postpone refresh of ivy script class {0} in {1} because it cannot be loaded yet ({2})",
        ivyJavaClass,
        this,
        ex.getClass().getSimpleName());
      return;
    }
    removeIvyClassWithName(repository,className);
  }

  @Override
  public void removeIvyClassWithName(IvyScriptClassRepository repository, String name)
  {
    synchronized(repository.getLock())
    {
      repository.classRegistry.removeIvyClass(name);
    }
  }

  @Override
  public void checkDeprecatedClassLoader(IvyScriptClassRepository respository)
  {
    // Fast path without the lock when nothing has changed.
    if (this.classLoaderHolder.isCurrent(checkedClassLoader))
    {
      return;
    }
    
    synchronized(respository.getLock())
    {
      checkClassLoader(respository);
    }
  }
  
  private void checkClassLoader(IvyScriptClassRepository repository)
  {
    // Checked again under the lock against classLoader, so a caller that waited finds the refresh
    // already done and returns.
    if (!classLoaderHolder.isCurrent(classLoader))
    {
      invalidateAllIvyClasses(repository);

      checkParent(repository);
      checkRequiredProjects(repository);
    }
  }

  private void checkParent(IvyScriptClassRepository repository)
  {
    ReloadClassStrategy parentStrategy = repository.parent.reloadClassStrategy;
    ReloadOnClassLoaderChange reload;
    // Only a reloading parent is checked; a no-reload parent has nothing to refresh.
    if (parentStrategy instanceof ReloadOnClassLoaderChange
        && (reload = (ReloadOnClassLoaderChange) parentStrategy) == parentStrategy)
    {
      reload.checkClassLoader(repository.parent);
    }
  }

  private void checkRequiredProjects(IvyScriptClassRepository repository)
  {
    IIvyScriptProjectClassLoaderHolder projectHolder;
    if (classLoaderHolder instanceof IIvyScriptProjectClassLoaderHolder
        && (projectHolder = (IIvyScriptProjectClassLoaderHolder) classLoaderHolder) == classLoaderHolder)
    {
      for (IIvyScriptClassLoaderHolder holder : projectHolder.getRequiredClassLoaderHolders())
      {
        // Each required holder's repository is expected to use this strategy; the cast fails
        // otherwise.
        IvyScriptClassRepository requiredRepo = (IvyScriptClassRepository) repository.manager.getClassRepositoryFor(holder);
        ((ReloadOnClassLoaderChange)requiredRepo.reloadClassStrategy).checkClassLoader(requiredRepo);
      }      
    }
  }

  @Override
  public ClassLoader classLoader(IvyScriptClassRepository repository)
  {
    // This is the loader being refreshed against, which can lag behind the holder's current loader
    // until a check runs.
    return classLoader;
  }
}
