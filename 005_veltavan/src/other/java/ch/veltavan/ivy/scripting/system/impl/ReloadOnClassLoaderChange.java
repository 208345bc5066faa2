/*
 * Reloads a repository's classes when its changeable class loader holder no longer reports the
 * loader last checked as current. A Java-backed class whose Java class came from another loader is
 * reloaded by name from the holder's loader and re-registered under its new meta type, or removed
 * if it can no longer be loaded. The check runs under the repository lock, then moves on to the
 * parent repository and, for project holders, to each required project's repository. Two loader
 * fields are kept: classLoader is the loader that classes are refreshed against, and
 * checkedClassLoader is the loader last fully checked, which is read without locking as a fast
 * path.
 */
package ch.veltavan.ivy.scripting.system.impl;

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

final class ReloadOnClassLoaderChange implements ReloadClassStrategy
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyScriptClassRepository.class);

  private ClassLoader classLoader;
  /**
   * Volatile because checkDeprecatedClassLoader reads it outside the lock. It is written only
   * after all classes are invalidated, so a thread that skips the lock sees a completed refresh.
   */
  private volatile ClassLoader checkedClassLoader;
  private final IIvyScriptChangeableClassLoaderHolder classLoaderHolder;

  ReloadOnClassLoaderChange(IIvyScriptChangeableClassLoaderHolder classLoaderHolder)
  {
    this.classLoader = classLoaderHolder.getClassLoader();
    this.checkedClassLoader = this.classLoader;
    this.classLoaderHolder = classLoaderHolder;
  }

  @Override
  public <T> IIvyClass<T> findExistingIvyClassFor(IvyScriptClassRepository repository, MetaType<T> metaType)
  {
    // An exact meta type match is returned as is. A class found only by name is refreshed first
    // and then looked up again by name, and the second lookup yields null if the reload removed
    // it.
    @SuppressWarnings("unchecked")
    IIvyClass<T> ivyClass = (IIvyClass<T>) repository.classRegistry.getIvyClassForMetaType(metaType);
    if (ivyClass != null)
    {
      return ivyClass;
    }
    @SuppressWarnings("unchecked")
    IIvyClass<T> ivyClassForName = (IIvyClass<T>) repository.classRegistry.getIvyClassForName(metaType.getName());
    if (ivyClassForName != null)
    {
      invalidateIvyClass(repository, ivyClassForName);
      ivyClassForName = (IIvyClass<T>) repository.classRegistry.getIvyClassForName(metaType.getName());
    }
    return ivyClassForName;
  }

  @Override
  public IvyScriptClassRepository getRepositoryFor(IvyScriptClassRepository repository, Class<?> type)
  {
    // Project-specific classes that are not dynamic proxies are always served by this repository.
    // Other types are routed the same way the no-reload strategy routes them.
    if (IProjectSpecificClass.class.isAssignableFrom(type) && !Proxy.isProxyClass(type))
    {
      return repository;
    }
    IvyScriptClassRepository repos = ReloadClassStrategy.NO_RELOAD.getRepositoryFor(repository, type);
    // Only a type that belongs to this repository triggers the staleness check on its loader.
    if (repos == repository)
    {
      repository.checkDeprecatedClassLoader();
    }
    // A null result means no holder knows the type's loader.
    if (repos == null)
    {
      throw new IllegalStateException("Classloader <" + type.getClassLoader() + "> is unknown (has no holder)");
    }
    return repos;
  }

  @Override
  public void invalidateAllIvyClasses(IvyScriptClassRepository repository)
  {
    synchronized (repository.getLock())
    {
      // Copy the registered classes first, because invalidation can remove or re-register entries
      // during the loop.
      ArrayList<IIvyClass<?>> classes = new ArrayList<IIvyClass<?>>(repository.classRegistry.getIvyScriptClasses());
      LOGGER.debug("Invalidates all ivy script classes of {0}", repository);
      // Adopt the holder's current loader before refreshing, so invalidateIvyClass compares
      // against it. Names recorded as non-existing are cleared because the new loader may find
      // them.
      classLoader = classLoaderHolder.getClassLoader();
      repository.classRegistry.clearNonExistingIvyClasses();
      for (IIvyClass<?> clazz : classes)
      {
        invalidateIvyClass(repository, clazz);
      }
      checkedClassLoader = classLoader;
    }
  }

  private void invalidateIvyClass(IvyScriptClassRepository repository, IIvyClass clazz)
  {
    if (clazz instanceof JavaClass<?>)
    {
      JavaClass<?> ivyJavaClass = (JavaClass<?>) clazz;
      Class javaClass = clazz.getJavaClass();
      // Loaders are compared by identity, so a class from any loader other than the adopted one
      // gets a reload attempt.
      if (javaClass.getClassLoader() != classLoader)
      {
        javaClass = reloadJavaClass(repository, ivyJavaClass, javaClass);
        if (javaClass == null)
        {
          return;
        }
        // The old meta type is captured before the refresh so the registry can move the entry from
        // the old key to the new one.
        MetaType<?> oldMetaType = ivyJavaClass.getMetaType();
        ivyJavaClass.refresh(javaClass);
        repository.classRegistry.refreshIvyClassMetaType(ivyJavaClass, oldMetaType);
      }
      else
      {
        LOGGER.debug("Refresh ivy script class {0} in {1} with old java class loaded from {2}", ivyJavaClass.getName(),
                this, javaClass.getClassLoader());
        ivyJavaClass.refresh(javaClass);
      }
    }
  }

  private Class<?> reloadJavaClass(IvyScriptClassRepository repository, JavaClass<?> ivyJavaClass, Class<?> javaClass)
  {
    // Project-specific classes keep their current Java class.
    if (IProjectSpecificClass.class.isAssignableFrom(javaClass))
    {
      return javaClass;
    }
    String className = javaClass.getName();
    try
    {
      // The class is loaded without being initialized. A missing class or a linkage error removes
      // it from the registry and returns null, which makes the caller skip it.
      Class<?> loadedClass = Class.forName(className, false, classLoaderHolder.getClassLoader());
      LOGGER.debug("Refresh of ivy script class {0} in {1}", ivyJavaClass, this);
      return loadedClass;
    }
    catch (ClassNotFoundException | LinkageError ex)
    {
      removeIvyClassWithName(repository, className);
      return null;
    }
  }

  @Override
  public void removeIvyClassWithName(IvyScriptClassRepository repository, String name)
  {
    synchronized (repository.getLock())
    {
      repository.classRegistry.removeIvyClass(name);
    }
  }

  @Override
  public void checkDeprecatedClassLoader(IvyScriptClassRepository respository)
  {
    if (classLoaderHolder.isCurrent(checkedClassLoader))
    {
      return; // <- OPTIMIZATION to prevent synchronization
    }
    // Inside the lock, checkClassLoader compares the holder against classLoader again, so threads
    // that waited here find the work already done and do nothing.
    synchronized (respository.getLock())
    {
      checkClassLoader(respository);
    }
  }

  private void checkClassLoader(IvyScriptClassRepository repository)
  {
    if (!classLoaderHolder.isCurrent(classLoader))
    {
      invalidateAllIvyClasses(repository);
      // After this repository is done, the parent and the required project repositories are
      // checked too. Each does nothing if its own loader is still current.
      checkParent(repository);
      checkRequiredProjects(repository);
    }
  }

  private void checkParent(IvyScriptClassRepository repository)
  {
    // A parent that uses a different strategy is not checked.
    if (repository.parent.reloadClassStrategy instanceof ReloadOnClassLoaderChange)
    {
      ReloadOnClassLoaderChange reload = (ReloadOnClassLoaderChange) repository.parent.reloadClassStrategy;
      reload.checkClassLoader(repository.parent);
    }
  }

  private void checkRequiredProjects(IvyScriptClassRepository repository)
  {
    if (!(classLoaderHolder instanceof IIvyScriptProjectClassLoaderHolder))
    {
      return;
    }
    IIvyScriptProjectClassLoaderHolder projectHolder = (IIvyScriptProjectClassLoaderHolder) classLoaderHolder;
    for (IIvyScriptClassLoaderHolder holder : projectHolder.getRequiredClassLoaderHolders())
    {
      // Each required repository is cast to IvyScriptClassRepository and its strategy to this
      // class, so a repository of any other kind makes these casts throw.
      IvyScriptClassRepository requiredRepo = (IvyScriptClassRepository) repository.manager
              .getClassRepositoryFor(holder);
      ((ReloadOnClassLoaderChange) requiredRepo.reloadClassStrategy).checkClassLoader(requiredRepo);
    }
  }

  @Override
  public ClassLoader classLoader(IvyScriptClassRepository repository)
  {
    // Returns the loader adopted at the last invalidation, which can lag behind the holder until
    // the next check.
    return classLoader;
  }
}
