/*
 * Keeps the ivy script classes of one project's class loader and resolves names by asking the
 * global repository first, then its own registry, then the repositories of the required class
 * loader holders. Built-in types and the lock come from the global repository, so every project
 * repository synchronizes on that same object. Before the cache is used, the code checks whether
 * the project class loader is deprecated. If the holder now returns a different loader, every
 * registered class is refreshed against it, required project repositories are checked the same
 * way, and listeners hear of each changed class. Each thread gets its own thread-local repository,
 * which is refreshed when the loader it was built with no longer matches.
 */
package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.IProjectIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.IProjectSpecificClass;
import ch.veltavan.ivy.scripting.IvyScriptProjectClassLoader;
import ch.veltavan.ivy.scripting.internal.IvyScriptManager;
import ch.veltavan.ivy.scripting.internal.types.BooleanClass;
import ch.veltavan.ivy.scripting.internal.types.IvyBuiltInDataClass;
import ch.veltavan.ivy.scripting.internal.types.IvyPrimitiveDataClass;
import ch.veltavan.ivy.scripting.internal.types.NumberClass;
import ch.veltavan.ivy.scripting.internal.types.StringClass;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassListener;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IProjectSpecificIvyClass;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * A project specific ivy script class repository
 * 
 */
public class IvyScriptProjectClassRepository extends AbstractIvyScriptClassRepository
{
  /**
   * Serves as both the fallback for lookups and the lock object returned by getLock.
   */
  private final IvyScriptGlobalClassRepository globalClassRepository;
  private final IIvyScriptProjectClassLoaderHolder classLoaderHolder;
  /**
   * The loader the registered classes were last built against. It is compared by identity with the
   * holder's current loader to detect a reload, and it is reassigned only in
   * invalidateAllIvyClasses, under the lock.
   */
  private IvyScriptProjectClassLoader classLoaderUsedToBuildUpCache;
  private final IvyScriptManager manager;
  /**
   * Guarded by synchronizing on the list itself, not on getLock.
   */
  private final List<IIvyScriptClassListener> listeners = new ArrayList<IIvyScriptClassListener>();

  /**
   * Per-thread cache, held through a soft or weak reference so the garbage collector can reclaim
   * it together with what it holds.
   */
  private final ThreadLocal<Reference<IvyScriptThreadLocalClassRepository>> fThreadLocalClassRepository = new ThreadLocal<Reference<IvyScriptThreadLocalClassRepository>>();

  /**
   * Static, so setting it changes the reference type for threads of every instance from then on.
   */
  private static boolean testingClassLoaderGarbageCollection = false;

  /**
   * @param _globalClassRepository globalClassRepository
   * @param _manager manager
   * @param _classLoaderHolder classLoaderHolder
   */
  public IvyScriptProjectClassRepository(IvyScriptGlobalClassRepository _globalClassRepository, IvyScriptManager _manager,
          IIvyScriptProjectClassLoaderHolder _classLoaderHolder)
  {
    super(_classLoaderHolder.getProject());
    assert _globalClassRepository != null : "Parameter _globalClassRepository must not be null";
    assert _manager != null : "Parameter _manager must not be null";
    assert _classLoaderHolder.getProject() != null : "Project must be available for a project class repository";
    this.globalClassRepository = _globalClassRepository;
    this.classLoaderHolder = _classLoaderHolder;
    this.manager = _manager;
    this.classLoaderUsedToBuildUpCache = classLoaderHolder.getClassLoader();

    // Provider classes go into this project's registry, and their names are recorded as
    // non-existing in the global registry, which findExistingIvyClassForName asks first.
    for (IProjectIvyScriptClassProvider provider : _manager.getProjectClassProviders())
    {
      Collection<IProjectSpecificIvyClass<?>> ivyClasses = provider.provideProjectIvyClasses(this, _classLoaderHolder);
      // A provider returning null contributes nothing.
      if (ivyClasses != null)
      {
        for (IIvyClass<?> ivyClass : ivyClasses)
        {
          classRegistry.addIvyClass(ivyClass);
          globalClassRepository.classRegistry.addNonExistingIvyClass(ivyClass.getName());
        }
      }
    }
  }

  @Override
  public IIvyScriptClassRepository getThreadLocalClassRepository()
  {
    return getThreadLocalClassRepositoryInternal();
  }

  /**
   * Get the thread local class repository. <br/>
   * 
   */
  private IIvyScriptClassRepository getThreadLocalClassRepositoryInternal()
  {
    // Runs first, so a loader change is applied before a thread-local repository is handed out or
    // compared.
    checkDeprecatedClassLoader();

    // ThreadLocal helps us to access this class repository thread safe
    Reference<IvyScriptThreadLocalClassRepository> threadLocalClassRepositoryRef = fThreadLocalClassRepository.get();
    // Two cases lead past this block to a new instance: no reference yet on this thread, or a
    // reference whose object the collector has already cleared.
    if (threadLocalClassRepositoryRef != null)
    {
      IvyScriptThreadLocalClassRepository threadLocalClassRepository = threadLocalClassRepositoryRef.get();
      if (threadLocalClassRepository != null)
      {
        // Identity check: after invalidateAllIvyClasses swapped the loader, an existing
        // thread-local repository is rebuilt in place rather than replaced.
        if (threadLocalClassRepository.getClassLoaderUsedToBuildUpCache() != this.classLoaderUsedToBuildUpCache)
        {
          threadLocalClassRepository.refresh(this.classLoaderUsedToBuildUpCache);
        }
        return threadLocalClassRepository;
      }
    }
    // A new instance is bound to the loader in use right now and stored for later calls on this
    // thread.
    IvyScriptThreadLocalClassRepository threadLocalClassRepository = new IvyScriptThreadLocalClassRepository(this, this.classLoaderUsedToBuildUpCache);
    threadLocalClassRepositoryRef = createReferenceToThreadLocalClassRepository(threadLocalClassRepository);
    this.fThreadLocalClassRepository.set(threadLocalClassRepositoryRef);
    return threadLocalClassRepository;
  }

  private  Reference<IvyScriptThreadLocalClassRepository> createReferenceToThreadLocalClassRepository(IvyScriptThreadLocalClassRepository threadLocalClassRepository)
  {
    // A weak reference is cleared at the next collection, while a soft one normally survives until
    // memory runs low.
    if (testingClassLoaderGarbageCollection)
    {
      return new WeakReference<IvyScriptThreadLocalClassRepository>(threadLocalClassRepository);
    }
    else
    {
      return new SoftReference<IvyScriptThreadLocalClassRepository>(threadLocalClassRepository);
    }
  }

  @Override
  public Object getLock()
  {
    // All project repositories return the same global object, so their synchronized blocks exclude
    // each other.
    return globalClassRepository;
  }

  @Override
  protected IIvyClass<?> findExistingIvyClassForName(String className)
  {
    IIvyClass<?> ivyClass;

    // Global definitions win over project ones with the same name, and they need no loader check.
    ivyClass = globalClassRepository.findExistingIvyClassForName(className);
    if (ivyClass != null)
    {
      return ivyClass;
    }

    // The loader check is done only when the global lookup fails, because only project-level
    // entries depend on the project loader.
    checkDeprecatedClassLoader();

    ivyClass = classRegistry.getIvyClassForName(className);
    if (ivyClass != null)
    {
      return ivyClass;
    }

    // Required holders are searched in the order returned, and the first hit wins. Each required
    // repository repeats this same search on its own required holders.
    for (IIvyScriptClassLoaderHolder holder : classLoaderHolder.getRequiredClassLoaderHolders())
    {
      AbstractIvyScriptClassRepository repository = getRepositoryForClassLoaderHolder(holder);
      assert repository != this : "Required repository must not be this";
      ivyClass = repository.findExistingIvyClassForName(className);
      if (ivyClass != null)
      {
        return ivyClass;
      }
    }
    // Null when neither global, own nor required repositories know the name.
    return null;
  }

  @Override
  public List<IIvyClass<?>> getVisibleSystemClasses()
  {
    // This getter and the other built-in type getters and checks below all delegate, so every
    // project shares the global instances.
    return globalClassRepository.getVisibleSystemClasses();
  }

  @Override
  public BooleanClass getBooleanClass()
  {
    return globalClassRepository.getBooleanClass();
  }

  @Override
  public IvyPrimitiveDataClass<Character> getCharacterClass()
  {
    return globalClassRepository.getCharacterClass();
  }

  @Override
  public IvyBuiltInDataClass<Object> getObjectClass()
  {
    return globalClassRepository.getObjectClass();
  }

  @Override
  public NumberClass<Integer> getIntegerClass()
  {
    return globalClassRepository.getIntegerClass();
  }

  @Override
  public NumberClass<Number> getNumberClass()
  {
    return globalClassRepository.getNumberClass();
  }

  @Override
  public IvyBuiltInDataClass<Record> getRecordClass()
  {
    return globalClassRepository.getRecordClass();
  }

  @Override
  public IvyBuiltInDataClass<Recordset> getRecordsetClass()
  {
    return globalClassRepository.getRecordsetClass();
  }

  @Override
  public StringClass getStringClass()
  {
    return globalClassRepository.getStringClass();
  }

  @Override
  public IvyPrimitiveDataClass<Date> getDateClass()
  {
    return globalClassRepository.getDateClass();
  }

  @Override
  public IvyPrimitiveDataClass<DateTime> getDateTimeClass()
  {
    return globalClassRepository.getDateTimeClass();
  }

  @Override
  public IIvyClass<File> getFileClass()
  {
    return globalClassRepository.getFileClass();
  }

  @Override
  public IvyPrimitiveDataClass<Time> getTimeClass()
  {
    return globalClassRepository.getTimeClass();
  }

  @Override
  public IvyBuiltInDataClass<Xml> getXmlClass()
  {
    return globalClassRepository.getXmlClass();
  }

  @Override
  public IIvyClass<CompositeObject> getAnyCompositeObjectClass()
  {
    return globalClassRepository.getAnyCompositeObjectClass();
  }

  @Override
  public IIvyClass<Object> getNullClass()
  {
    return globalClassRepository.getNullClass();
  }

  @Override
  public Collection<String> getNamesOfLoadedClasses()
  {
    Collection<String> classNames = new ArrayList<String>();
    // Own names are read under the shared lock, and the global names are appended after it is
    // released. Duplicates are kept, and the caller receives a new list.
    synchronized (this.getLock())
    {
      classNames.addAll(super.getNamesOfLoadedClasses());
    }
    classNames.addAll(globalClassRepository.getNamesOfLoadedClasses());
    return classNames;
  }

  /**
   * <p>
   * Checks if a new class loader has been created. Is called when the class cache is used.
   * </p>
   * 
   */
  private void checkDeprecatedClassLoader()
  {
    // Unsynchronized fast path: a loader that is not deprecated needs no write, so most calls
    // never take the lock.
    if (!classLoaderUsedToBuildUpCache.isDeprecated())
    {
      // Do this often before entering synchronized mode! Saves some performance
      // without any damage.
      // Because when the classloader is deprecated then we have write access
      // and synchronize!
      return;
    }
    // Another thread may already have switched the loader while this one waited, and
    // checkClassLoader then finds the loaders equal.
    synchronized (getLock())
    {
      // Check again, maybe deprecated classloader has been checked meanwhile
      // by another thread whilst we waited for the lock!
      // If it is not deprecated then we return.
      checkClassLoader();
    }
  }
  
  /**
   * <p>
   * Checks if the current class loader is deprecated. If this is the case the cache will be rebuild. In fact the
   * classLoaderUsedToBuildUpCache is set to the current class loader and all ivy script class instances know by the
   * ivy script class repository will be invalidated.
   * </p>
   * 
   */
  private void checkClassLoader()
  {
    // When the loaders are identical nothing is invalidated here, but the required repositories
    // are still visited below.
    if (classLoaderHolder.getClassLoader() != classLoaderUsedToBuildUpCache)
    {
      invalidateAllIvyClasses();
    }

    // Since we have already invalidated all classes we don't need to invalidate classes in other repositories.
    // Still we want to make sure that we call checkClassLoader() to trigger invalidation of ivy classes
    // if we detect a class loader change in another class repository. Otherwise we might reuse
    // cached java classes with the old class loader.
    for (IIvyScriptClassLoaderHolder holder : classLoaderHolder.getRequiredClassLoaderHolders())
    {
      AbstractIvyScriptClassRepository repository = getRepositoryForClassLoaderHolder(holder);
      // Only project repositories recurse; the global repository is skipped, so the walk covers
      // the required project graph transitively.
      if (repository instanceof IvyScriptProjectClassRepository)
      {
        IvyScriptProjectClassRepository projectRepository = (IvyScriptProjectClassRepository) repository;
        projectRepository.checkClassLoader();
      }
    }
  }
  
  @Override
  public void invalidateAllIvyClasses()
  {
    synchronized (getLock())
    {
      // A copy is iterated because invalidation can remove entries or re-key them by meta type
      // while the loop runs.
      Collection<IIvyClass<?>> classes = new ArrayList<IIvyClass<?>>(classRegistry.getIvyScriptClasses());
      LOGGER.debug("Invalidates all ivy script classes of {0}", new Object[]{this});
      // Set before the loop, so invalidateIvyClass compares each Java class against the new loader
      // and reloads it.
      this.classLoaderUsedToBuildUpCache = this.classLoaderHolder.getClassLoader();
      // Names that could not be found under the old loader become eligible for lookup again.
      classRegistry.clearNonExistingIvyClasses();
      for (IIvyClass<?> clazz : classes)
      {
        invalidateIvyClass(clazz);
      }
    }
  }

  @Override
  public void invalidateIvyClass(String name)
  {
    synchronized (getLock())
    {
      LOGGER.debug("Invalidate ivy script class {1} of {0}", new Object[]{this, name});
      // The name is resolved through the full lookup chain, and the invalidation is done by the
      // repository that owns the Java class, which may be global, this one or a required one.
      checkDeprecatedClassLoader();
      try
      {
        IIvyClass<?> clazz = this.findExistingIvyClassForName(name);
        if (clazz != null)
        {
          AbstractIvyScriptClassRepository repository = getRepositoryForJavaClass(clazz.getJavaClass());
          repository.invalidateIvyClass(clazz);
        }
      }
      catch (Exception ex)
      {
        // Failures are passed on to the caller with the original cause.
        throw new IllegalStateException("Invalidation of ivy class " + name + " failed", ex);
      }
    }
  }

  @Override
  protected void invalidateIvyClass(IIvyClass clazz)
  {
    assert clazz != null : "Parameter clazz must not be null";

    // Classes that are not JavaClass instances are left untouched, and no listener is notified for
    // them.
    if (clazz instanceof JavaClass)
    {
      JavaClass ivyJavaClass = (JavaClass) clazz;
      Class<?> javaClass = ivyJavaClass.getJavaClass();
      assert javaClass != null : "Variable javaClass must not be null";

      // A class from another loader is reloaded by name from the current loader. A class from the
      // current loader is only refreshed with its existing Class object.
      if (javaClass.getClassLoader() != classLoaderUsedToBuildUpCache)
      {
        // Null means the class was removed or postponed; either way no refresh and no notification
        // happen.
        javaClass = reloadJavaClass(ivyJavaClass, javaClass);
        if (javaClass == null)
        {
          return;
        }
        // The old meta type is passed on so the registry can move the entry from the old key to
        // the new one.
        MetaType oldMetaType = ivyJavaClass.getMetaType();
        ivyJavaClass.refresh(javaClass);
        classRegistry.refreshIvyClassMetaType(ivyJavaClass, oldMetaType);
      }
      else
      {
        LOGGER.debug("Refresh ivy script class {0} in {1} with old java class loaded from {2}", new Object[]{ivyJavaClass.getName(), this,
                javaClass.getClassLoader()});

        ivyJavaClass.refresh(javaClass);
      }

      // Listeners are notified for both the reloaded and the merely refreshed case.
      notifyClassChanged(ivyJavaClass);
    }
  }

  /**
   * <p>
   * Reloads the java class for the given class. The class could not be reloaded when the corresponding ivy script
   * class does not exist yet. In this case the method returns null.
   * </p>
   * 
   * @param javaClass
   * @return the java class or null (if it could not be reloaded)
   */
  private Class<?> reloadJavaClass(JavaClass<?> ivyJavaClass, Class<?> javaClass)
  {
    // Classes implementing IProjectSpecificClass are returned unchanged, and the caller refreshes
    // them with the same Class object.
    if (!IProjectSpecificClass.class.isAssignableFrom(javaClass))
    {
      String className = javaClass.getName();
      try
      {
        // The false argument loads the class without initializing it, and getClassLoader returns
        // the holder's current loader.
        javaClass = Class.forName(className, false, getClassLoader());
        LOGGER.debug("Refresh of ivy script class {0} in {1}", new Object[]{ivyJavaClass, this});
      }
      catch (ClassNotFoundException | LinkageError ex)
      {
        // A missing definition means the class is gone and is dropped from the registry. An
        // existing one means it cannot be loaded yet and is kept as is.
        if (!classLoaderHolder.existsIvyScriptClassDefinition(className))
        {
          // Remove the ivy class because is does not exist any more.
          removeIvyClassWithName(className);
        }
        else
        {
          LOGGER.debug("Postpone refresh of ivy script class {0} in {1} because it cannot be loaded yet ({2})", new Object[]{ivyJavaClass, this, ex.getClass().getSimpleName()});
        }
        // Null is returned in both failure cases, so the caller returns without refreshing or
        // notifying.
        return null;
      }
    }
    return javaClass;
  }

  private AbstractIvyScriptClassRepository getRepositoryForClassLoaderHolder(IIvyScriptClassLoaderHolder holder)
  {
    assert holder != null : "Parameter holder must not be null";
    // The manager maps each holder to its repository, and the cast below relies on the asserted
    // type.
    IIvyScriptClassRepository repository = manager.getIvyClassRepositoryFor(holder);
    assert repository != null : "No repository available for class loader holder " + holder;
    assert repository instanceof AbstractIvyScriptClassRepository : "Wrong type of repository "
            + repository.getClass().getName();
    return (AbstractIvyScriptClassRepository) repository;
  }

  @Override
  public void addIvyScriptClassListener(IIvyScriptClassListener listener)
  {
    synchronized (listeners)
    {
      assert listener != null : "Parameter listener must not be null";
      assert !listeners.contains(listener) : "Listener must not be registered yet";
      listeners.add(listener);
    }
  }

  @Override
  public void removeIvyScriptClassListener(IIvyScriptClassListener listener)
  {
    synchronized (listeners)
    {
      assert listener != null : "Parameter listener must not be null";
      assert listeners.contains(listener) : "Listener must be registered";
      listeners.remove(listener);
    }
  }

  private void notifyClassChanged(IIvyClass<?> clazz)
  {
    List<IIvyScriptClassListener> listenersCopy;
    synchronized (listeners)
    {
      // Listeners are called on a copy made outside the list's lock, so a callback may register or
      // remove listeners without disturbing the loop.
      listenersCopy = new ArrayList<IIvyScriptClassListener>(listeners);
    }
    for (IIvyScriptClassListener listener : listenersCopy)
    {
      listener.ivyScriptClassChanged(clazz);
    }
  }

  @Override
  public IvyPrimitiveDataClass<Binary> getBinaryClass()
  {
    return globalClassRepository.getBinaryClass();
  }

  @Override
  public IIvyClass<Duration> getDurationClass()
  {
    return globalClassRepository.getDurationClass();
  }

  @Override
  public IIvyClass<BusinessDuration> getBusinessDurationClass()
  {
    return globalClassRepository.getBusinessDurationClass();
  }

  @Override
  public IvyBuiltInDataClass<Tree> getTreeClass()
  {
    return globalClassRepository.getTreeClass();
  }

  @Override
  public boolean isIvyBaseType(IIvyClass<?> type)
  {
    return globalClassRepository.isIvyBaseType(type);
  }

  @Override
  public boolean isIvyStructuredBaseType(IIvyClass<?> type)
  {
    return globalClassRepository.isIvyStructuredBaseType(type);
  }

  @Override
  protected <T> IIvyClass<T> getIvyJavaClassFromClassProviders(Class<T> javaClass)
  {
    // This repository is passed along so that classes created by providers belong to this project.
    return globalClassRepository.getIvyJavaClassFromClassProviders(javaClass, this);
  }

  @Override
  public String toString()
  {
    return "IvyScriptClassRepository [project=" + classLoaderHolder + "]";
  }

  /**
   * @return the classLoaderHolder
   */
  public IIvyScriptClassLoaderHolder getClassLoaderHolder()
  {
    return classLoaderHolder;
  }

  /**
   * @return the classLoader
   */
  @Override
  protected ClassLoader getClassLoader()
  {
    return classLoaderHolder.getClassLoader();
  }

  @Override
  protected AbstractIvyScriptClassRepository getRepositoryForJavaClass(Class<?> javaClass)
  {
    // Proxy classes are excluded even when they implement IProjectSpecificClass, and are routed by
    // their class loader instead.
    if (IProjectSpecificClass.class.isAssignableFrom(javaClass) && !Proxy.isProxyClass(javaClass))
    {
      // We are responsible for our own classes ..
      return this;
    }

    // .. but others are delegated to the repository of their class loader
    return getRepositoryForClassLoader(javaClass.getClassLoader());
  }

  private AbstractIvyScriptClassRepository getRepositoryForClassLoader(ClassLoader classLoader)
  {
    // The global loader is tested before any deprecation check, since global classes do not depend
    // on the project loader.
    if (this.classLoaderHolder.isGlobalClassLoader(classLoader))
    {
      return this.globalClassRepository;
    }
    
    // The check runs before isMyClassLoader, so the comparison is made against the current loader.
    checkDeprecatedClassLoader();
    if (this.classLoaderHolder.isMyClassLoader(classLoader))
    {
      return this;
    }

    // Any other loader must be known to the holder, otherwise an IllegalStateException is thrown.
    IIvyScriptClassLoaderHolder holder = this.classLoaderHolder.getClassLoaderHolderFor(classLoader);
    if (holder == null)
    {
      throw new IllegalStateException("Classloader <" + classLoader + "> is unknown (has no holder)");
    }
    else
    {
      return getRepositoryForClassLoaderHolder(holder);
    }
  }

  @Override
  protected <T> IIvyClass<T> findExistingIvyClassForMetaType(MetaType<T> metaType)
  {
    // A miss by meta type followed by a hit by name means the class changed. It is invalidated,
    // and the same object is then returned.
    IIvyClass<T> ivyClass = classRegistry.getIvyClassForMetaType(metaType);
    if (ivyClass != null)
    {
      return ivyClass;
    }
    // Test if we can get a class with this name. If this is the case then
    // the class has changed and we must refresh it.
    ivyClass = (IIvyClass<T>) classRegistry.getIvyClassForName(metaType.getName());
    if (ivyClass != null)
    {
      invalidateIvyClass(ivyClass);
    }
    return ivyClass;
  }

  @Override
  public void removeIvyClassWithName(String name)
  {
    // The removal takes the shared lock, because registry changes elsewhere happen under it too.
    synchronized (getLock())
    {
      classRegistry.removeIvyClass(name);
    }
  }

  @Override
  protected void checkIsResponsibleForJavaClass(Class<?> javaClass)
  {
    // Only classes loaded by this holder's own loader are accepted; any other loader causes an
    // IllegalStateException.
    if (!this.classLoaderHolder.isMyClassLoader(javaClass.getClassLoader()))
    {
      throw new IllegalStateException("The repository <" + this + "> is not responsible for java class <" + javaClass.getName() +
                                      "> which was loaded with <" + javaClass.getClassLoader() + ">");
    }
  }

  public void addWellKnownIvyClasses(IvyScriptClassRegistry clazzRegistry)
  {
    // The global repository fills the given registry.
    globalClassRepository.addWellKnownIvyClasses(clazzRegistry);
  }

  /**
   * @return the project
   */
  public IProject getProject()
  {
    return classLoaderHolder.getProject();
  }

  /**
   * Affects only references created after the call, because existing thread-local references keep
   * their type.
   */
  public static void setTestingClassLoaderGarbageCollection(boolean flag)
  {
    testingClassLoaderGarbageCollection = flag;
  }
  
  public IvyScriptProjectClassLoader getClassLoaderUsedToBuildUpCacheForTest()
  {
    return classLoaderUsedToBuildUpCache;
  }
}
