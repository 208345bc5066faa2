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

/**
 * This class holds a pointer to the current ClassLoader and its associated IIvyScriptClassLoaderHolder. This allows to test, if the
 * ClassRepository has already an up-to-date version by calling checkDeprecatedClassLoader(). If the ClassRepository is obsolete,
 * all classes in its classRegistry are reloaded from the new ClassLoader, or removed if they can no longer be loaded.
 */
final class ReloadOnClassLoaderChange implements ReloadClassStrategy {

  private static final Logger LOGGER = Logger.getPackageLogger(IvyScriptClassRepository.class);

  /**
   * Snapshot of the holder's loader, taken at construction and at each invalidateAllIvyClasses. A
   * difference from the holder's current loader means the classes are stale.
   */
  private ClassLoader classLoader;
  /** The loader whose classes are fully refreshed; read without the lock by checkDeprecatedClassLoader. */
  private volatile ClassLoader checkedClassLoader;
  private final IIvyScriptChangeableClassLoaderHolder classLoaderHolder;

  ReloadOnClassLoaderChange(IIvyScriptChangeableClassLoaderHolder classLoaderHolder)
  {
    classLoader = classLoaderHolder.getClassLoader();
    checkedClassLoader = classLoader;
    this.classLoaderHolder = classLoaderHolder;
  }
  
  @Override
  public <T> IIvyClass<T> findExistingIvyClassFor(IvyScriptClassRepository repo, MetaType<T> metaType) {
    IIvyClass<T> ivyClass = repo.classRegistry.getIvyClassForMetaType(metaType);
    if (ivyClass != null)
    {
      return ivyClass;
    }
    
    // The meta type missed, but a class of the same name may be registered under a meta type from
    // an older loader. That class is reloaded and looked up again, so a class that the reload
    // removed is not returned.
    @SuppressWarnings("unchecked")
    IIvyClass<T> oldIvyClass = (IIvyClass<T>) repo.classRegistry.getIvyClassForName(metaType.getName());
    if (oldIvyClass != null)
    {
      invalidateIvyClass(repo, oldIvyClass);
      oldIvyClass = (IIvyClass<T>) repo.classRegistry.getIvyClassForName(metaType.getName());
    }
    return oldIvyClass;
  }
  
  /**
   * Returns the repository responsible for the given class
   * @param repo
   * @param clazz
   * @return IvyScriptClassRepository
   */
  @Override
  public IvyScriptClassRepository getRepositoryFor(IvyScriptClassRepository repo, Class<?> clazz)
  {
    // Project-specific classes belong to this repository whatever their loader.
    if (IProjectSpecificClass.class.isAssignableFrom(clazz) &&
        !Proxy.isProxyClass(clazz)) // proxy classes are resolved by their class loader
    {
      return repo;
    }
    IvyScriptClassRepository repos = NoReloadStrategy.NO_RELOAD.getRepositoryFor(repo, clazz);
    // Staleness is checked only when this repository itself owns the class.
    if (repos == repo)
    {
      repo.checkDeprecatedClassLoader();
    }
    if (repos == null)
    {
      throw new IllegalStateException("Classloader <"+clazz.getClassLoader()+"> is unknown (has no holder)");
    }
    return repos;
  }

  @Override
  public ClassLoader classLoader(IvyScriptClassRepository repo) {
    return classLoader;
  }
  
  /**
   * Takes over the current ClassLoader of the holder and reloads all classes of the repository's classRegistry from it.
   * @param repo 
   */
  @Override
  public void invalidateAllIvyClasses(IvyScriptClassRepository repo)
  {
    synchronized (repo.getLock())
    {
      // A copy is taken because invalidating a class may remove it from the registry during the
      // loop.
      ArrayList<IIvyClass<?>> classes = new ArrayList<>(repo.classRegistry.getIvyScriptClasses());
      LOGGER.debug("Invalidates all ivy script classes of {0}", repo); 
        
      // The new loader must be taken over before the loop, because invalidateIvyClass compares
      // each class against it. Names recorded as missing are forgotten, since the new loader may
      // define them.
      classLoader = classLoaderHolder.getClassLoader();
      repo.classRegistry.clearNonExistingIvyClasses();
      for (IIvyClass<?> clazz : classes)
      {
        invalidateIvyClass(repo, clazz);
      }
      checkedClassLoader = classLoader;
    }
  }

  private void invalidateIvyClass(IvyScriptClassRepository repo, IIvyClass clazz)
  {
    if (clazz instanceof JavaClass)
    {
      JavaClass ivyJavaClass = (JavaClass) clazz;            
      Class<?> javaClass = clazz.getJavaClass();
      
      // A class from another loader is reloaded by name and re-keyed in the registry. A class from
      // the current loader is only refreshed in place.
      if (javaClass.getClassLoader() != classLoader)
      {
       javaClass = reloadJavaClass(repo, ivyJavaClass, javaClass);
       if (javaClass == null)
       {
         return;
       }
       // Read before refresh() so the registry gets the meta type from before the refresh.
       MetaType<?> oldMetaType = ivyJavaClass.getMetaType();
       ivyJavaClass.refresh(javaClass);
       repo.classRegistry.refreshIvyClassMetaType(ivyJavaClass, oldMetaType);
      }
      else
      {
        LOGGER.debug("Refresh ivy script class {0} in {1} with old java class loaded from {2}", ivyJavaClass.getName(), this, javaClass.getClassLoader());
        ivyJavaClass.refresh(javaClass);
      }
    }
  }
  
  private Class<?> reloadJavaClass(IvyScriptClassRepository repo, JavaClass<?> ivyJavaClass, Class<?> javaClass) {
    if (IProjectSpecificClass.class.isAssignableFrom(javaClass))
    {
      // Should not be changed, will be refreshed at the following ClassLoader
      return javaClass;
    }
    String className = javaClass.getName();
    try
    {
      // initialize=false loads the class without running its static initializers.
      Class<?> loadedClass = Class.forName(className, false, classLoaderHolder.getClassLoader());
      LOGGER.debug("Refresh of ivy script class {0} in {1}", ivyJavaClass, this);
      return loadedClass;
    } 
    catch (ClassNotFoundException | LinkageError ex) {
      checkShouldRemoved(repo, ivyJavaClass, className, ex);
    }
    return null; // invalid and not yet loadable, thus unloaded
  }

  private void checkShouldRemoved(IvyScriptClassRepository repo, JavaClass<?> ivyJavaClass,
      String className, Throwable ex) {
    // If the project still defines the class, the stale entry is kept and retried on the next
    // invalidation. Otherwise it is removed.
    if (classLoaderHolder instanceof IIvyScriptProjectClassLoaderHolder)
    {
      IIvyScriptProjectClassLoaderHolder projectHolder = (IIvyScriptProjectClassLoaderHolder)classLoaderHolder;
      if (projectHolder.existsIvyScriptClassDefinition(className))
      {
          LOGGER.debug("Postpone refresh of ivy script class {0} in {1} because it cannot be loaded yet ({2})", ivyJavaClass, this, ex.getClass().getSimpleName());
          return;
      }
    }
    removeIvyClassWithName(repo, className);
  }
  
  @Override
  public void removeIvyClassWithName(IvyScriptClassRepository repo, String name)
  {
    synchronized (repo.getLock())
    {
      repo.classRegistry.removeIvyClass(name);
    }
  }
  
  @Override
  public void checkDeprecatedClassLoader(IvyScriptClassRepository repository)
  {
    // A fast check without the lock, repeated under the lock in checkClassLoader so only one
    // thread invalidates.
    if (classLoaderHolder.isCurrent(checkedClassLoader))
    {
      return;
    }
  
    synchronized (repository.getLock())
    {
      checkClassLoader(repository);
    }
  }

  private void checkClassLoader(IvyScriptClassRepository repository)
  {
    if (! classLoaderHolder.isCurrent(classLoader))
    {
      // Own classes come first, then the parent, then every required project.
      invalidateAllIvyClasses(repository);
      checkParent(repository);
      checkRequiredProjects(repository);
    }
  }
  
  private void checkParent(IvyScriptClassRepository repository)
  {
    if (repository.parent.reloadClassStrategy instanceof ReloadOnClassLoaderChange)
    {
      ReloadOnClassLoaderChange reload = (ReloadOnClassLoaderChange) repository.parent.reloadClassStrategy;
      reload.checkClassLoader(repository.parent);
    }
  }

  private void checkRequiredProjects(IvyScriptClassRepository repository)
  {
    if (classLoaderHolder instanceof IIvyScriptProjectClassLoaderHolder)
    {
      IIvyScriptProjectClassLoaderHolder projectHolder = (IIvyScriptProjectClassLoaderHolder)classLoaderHolder;
      for (IIvyScriptClassLoaderHolder holder : projectHolder.getRequiredClassLoaderHolders())
      {
        // Every required repository must use this strategy; the cast fails otherwise.
        var requiredRepo = (IvyScriptClassRepository) repository.manager.getClassRepositoryFor(holder);
        ((ReloadOnClassLoaderChange)requiredRepo.reloadClassStrategy).checkClassLoader(requiredRepo);
      }
    }
  }
  
}
