/*
 * Resolves classes and resources for one project version by searching third-party extension
 * bundles, the class loaders of required projects and this loader's own repositories, in an order
 * that differs between classes and resources. Required projects are walked recursively. A set of
 * already searched loaders is passed down through the recursion, so cycles and diamond-shaped
 * dependencies visit each loader once. Single-resource lookups, including misses, are cached per
 * name, and class names that failed once keep failing for this loader. After deprecate(),
 * registered class loader local variables are notified and any further class load logs a warning
 * but still proceeds.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.IvyScriptProjectClassLoader;
import ch.veltavan.ivy.scripting.objects.restricted.cache.MetaTypeNameToClassCache;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public final class IvyProjectClassLoader extends IvyScriptProjectClassLoader
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyProjectClassLoader.class);
  
  static
  {
    // Registering as parallel capable gives per-name locks from getClassLoadingLock instead of one
    // lock on the whole loader. findProjectClass takes no lock of its own.
    ClassLoader.registerAsParallelCapable();
  }
  
  /**
   * Supplies the required holders searched below; its parent holder's loader becomes this loader's
   * parent in the constructor.
   */
  private final ClassLoaderHolder classLoaderHolder;
  private final JavaConfiguration javaConfiguration;
  /**
   * Appears only in the loader name and in toString.
   */
  private final int generation;
  /**
   * Written under the lock on classLoaderLocalVariables; loadClass only reads it to decide whether
   * to warn.
   */
  private boolean isDeprecated = false;
  private final MetaTypeNameToClassCache metaTypeCache  = new MetaTypeNameToClassCache(); 
  /**
   * ConcurrentHashMap rejects null values, so a miss is stored as Optional.empty(); a missing
   * resource is therefore searched only once per name.
   */
  private final Map<String, Optional<URL>> resourceCache = new ConcurrentHashMap<>();
  /**
   * Filled by handleClassNotFoundCase and never cleared in this class, so a name that failed once
   * keeps failing for this loader's lifetime.
   */
  private final Set<String> notFoundClassNames = ConcurrentHashMap.newKeySet();
  /**
   * Class loader local variables whose value was loaded by this loader; deprecate() clears them.
   */
  private final Set<InternalClassLoaderLocalVariable<?>> classLoaderLocalVariables = new HashSet<>();

  public IvyProjectClassLoader(JavaConfiguration javaConfig,
          ClassLoaderHolder holder,
          URL[] repositories,
          int generation)
  {
    super(toName(javaConfig, generation), repositories, holder.getParent().getClassLoader());
    this.classLoaderHolder = holder;
    this.javaConfiguration = javaConfig;
    this.generation = generation;
  }

  /**
   * With generation 3 this yields "IvyProjectClassLoader [pmv=<pmv>,generation=3]".
   */
  private static String toName(JavaConfiguration javaConfig, int generation)
  {
    return IvyProjectClassLoader.class.getSimpleName() + " [" +
            "pmv=" + javaConfig.getProcessModelVersion() +
            ",generation=" + generation +
            "]";
  }

  public IProcessModelVersion getProcessModelVersion()
  {
    return javaConfiguration.getProcessModelVersion();
  }

  public ClassLoaderHolder getClassLoaderHolder()
  {
    return classLoaderHolder;
  }

  @Override
  public Enumeration<URL> findResources(String resourceName) throws IOException
  {
    // Null marks the initial call, so extension bundles are included and a fresh searched set is
    // created; unlike findResource, the result is not cached.
    return findResources(resourceName, null);
  }
  
  @Override
  public URL findResource(String name)
  {
    // The cast picks the private overload; a bare null would be ambiguous with ClassLoader's
    // findResource(String moduleName, String name).
    return resourceCache.computeIfAbsent(name, nm -> findResource(nm, (Set<IvyProjectClassLoader>) null)).orElse(null);
  }

  private Enumeration<URL> findResources(String resourceName, Set<IvyProjectClassLoader> alreadySearchedClassLoaders) throws IOException
  {
    ArrayList<Enumeration<URL>> urls = new ArrayList<>();
    if (alreadySearchedClassLoaders == null)
    {
      List<Enumeration<URL>> resourcesFromExtended = findExtensionResources(resourceName);
      urls.addAll(resourcesFromExtended);
      // The set is created only after the extension search, so nested calls into required loaders
      // receive a non-null set and never enumerate the bundles again.
      alreadySearchedClassLoaders = new HashSet<>();
    }
    // Marking this loader before recursing stops a cycle such as A requires B and B requires A.
    alreadySearchedClassLoaders.add(this);

    List<Enumeration<URL>> resourcesFromRequired = findResourcesInRequiredProjects(resourceName, alreadySearchedClassLoaders);
    urls.addAll(resourcesFromRequired);

    Enumeration<URL> resources = super.findResources(resourceName);
    if (resources != null)
    {
      urls.add(resources);
    }
    
    // Order of the combined enumeration: extension bundles, then required projects depth-first,
    // then this loader's own repositories.
    var urlEnum = urls.toArray(Enumeration[]::new);
    return new CompositeEnumeration<>(urlEnum);
  }
  
  // chains several enumerations, skipping null or exhausted ones
  private static final class CompositeEnumeration<E> implements Enumeration<E>
  {
    /**
     * Entries may be null or empty; next() skips them.
     */
    private final Enumeration<E>[] enums;
    private int index = 0;
    
    public CompositeEnumeration(Enumeration<E>[] enums)
    {
      this.enums = enums;
    }

    /**
     * Advances index past exhausted or null entries and stops on the first one that has elements,
     * so repeated hasMoreElements calls skip nothing; for [empty, null, {a}] index ends at 2.
     */
    private boolean next()
    {
      while(index < enums.length)
      {
        if(enums[index] != null && enums[index].hasMoreElements())
        {
          return true;
        }
        index++;
      }
      return false;
    }

    @Override
    public boolean hasMoreElements()
    {
      return next();
    }

    @Override
    public E nextElement()
    {
      if (!next())
      {
        throw new NoSuchElementException();
      }
      // A true result from next() guarantees enums[index] is non-null and has an element.
      return enums[index].nextElement();
    }
  }
  
  /**
   * Searches the extension bundles first (only on the initial call), then the
   * required projects and finally this project.
   */
  private Optional<URL> findResource(String resourceName, Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    // Extension bundles win over everything for single resources, whereas findClass tries them
    // only after classes already loaded by required projects.
    if (alreadySearchedClassLoaders == null)
    {
      Optional<URL> resource = findExtensionResource(resourceName);
      if (resource.isPresent())
      {
        return resource;
      }
      alreadySearchedClassLoaders = new HashSet<>();
    }
    alreadySearchedClassLoaders.add(this);

    // The first match wins, so a required project's copy hides this project's own copy of the same
    // name.
    Optional<URL> resource = findResourceInRequiredProjects(resourceName, alreadySearchedClassLoaders);
    if (resource.isPresent())
    {
      return resource;
    }
    return Optional.ofNullable(super.findResource(resourceName));
  }

  private List<Enumeration<URL>> findResourcesInRequiredProjects(
          String resourceName,
          Set<IvyProjectClassLoader> alreadySearchedClassLoaders) throws IOException
  {
    List<Enumeration<URL>> urlEnumerations = new ArrayList<>();
    List<IIvyScriptProjectClassLoaderHolder> requiredClassLoaderHolders = classLoaderHolder.getRequiredClassLoaderHolders();
    for (IIvyScriptClassLoaderHolder requiredClassLoaderHolder : requiredClassLoaderHolders)
    {
      // The cast requires every required holder to return an IvyProjectClassLoader; any other
      // loader type throws ClassCastException.
      IvyProjectClassLoader requiredClassLoader = (IvyProjectClassLoader) requiredClassLoaderHolder.getClassLoader();
      // The set is shared across the whole recursion, so if A needs B and C and both need D, D
      // contributes its URLs only once.
      if (!alreadySearchedClassLoaders.contains(requiredClassLoader))
      {
        Enumeration<URL> resource = requiredClassLoader.findResources(resourceName, alreadySearchedClassLoaders);
        urlEnumerations.add(resource);
      }
    }
    return urlEnumerations;
  }

  private Optional<URL> findResourceInRequiredProjects(
          String resourceName,
          Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    List<IIvyScriptProjectClassLoaderHolder> requiredClassLoaderHolders = classLoaderHolder.getRequiredClassLoaderHolders();
    for (IIvyScriptClassLoaderHolder requiredClassLoaderHolder : requiredClassLoaderHolders)
    {
      IvyProjectClassLoader requiredClassLoader = (IvyProjectClassLoader) requiredClassLoaderHolder.getClassLoader();
      if (!alreadySearchedClassLoaders.contains(requiredClassLoader))
      {
        Optional<URL> resource = requiredClassLoader.findResource(resourceName, alreadySearchedClassLoaders);
        if (resource.isPresent())
        {
          return resource;
        }
      }
    }
    return Optional.empty();
  }

  /**
   * An IOException from one bundle is logged and that bundle skipped; the others still contribute.
   */
  private List<Enumeration<URL>> findExtensionResources(String resourceName)
  {
    List<Enumeration<URL>> urlEnumerations = new ArrayList<>();
    List<Bundle> thirdPartyBundles = javaConfiguration.getThirdPartyBundles();
    for (Bundle bundle : thirdPartyBundles)
    {
      try
      {
        Enumeration<URL> resources = bundle.getResources(resourceName);
        if (resources != null)
        {
          urlEnumerations.add(resources);
        }
      }
      catch (IOException ex)
      {
        LOGGER.warn(ex);
      }
    }
    return urlEnumerations;
  }

  private Optional<URL> findExtensionResource(String resourceName)
  {
    List<Bundle> thirdPartyBundles = javaConfiguration.getThirdPartyBundles();
    for (Bundle bundle : thirdPartyBundles)
    {
      // Bundles are tried in list order, and the first that has the resource wins.
      URL resource = bundle.getResource(resourceName);
      if (resource != null)
      {
        return Optional.of(resource);
      }
    }
    return Optional.empty();
  }

  @Override
  protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
  {
    // A deprecated loader still loads the class; this branch only logs.
    if (isDeprecated)
    {
      String msg = "Loading class '" + name + "' with deprecated class loader '" + this + "'";
      if (LOGGER.isInfoEnabled())
      {
        // The new Exception only captures the caller's stack; it is logged at WARN but only when
        // INFO is enabled.
        LOGGER.warn(msg, new Exception());        
      }
      else
      {
        LOGGER.warn(msg + " (Enable INFO level of this logger to see stacktrace)");
      }
    }
    return super.loadClass(name, resolve);
  }    
  
  
  /**
   * Looks for classes already loaded by required projects, then in extension
   * bundles, then in this project and its required projects. Names that were
   * not found are remembered and fail fast afterwards.
   */
  @Override
  protected Class<?> findClass(final String name) throws ClassNotFoundException
  {
    // Skips the full multi-loader search for names already known to be missing.
    if (notFoundClassNames.contains(name))
    {
      throw new ClassNotFoundException(name);
    }
    
    // Seeding with this prevents required projects that require this one back from searching it
    // again.
    Set<IvyProjectClassLoader> alreadySearchedClassLoaders = new HashSet<>();
    alreadySearchedClassLoaders.add(this);
    // Optional.or evaluates its supplier lazily, so each step runs only if the earlier ones found
    // nothing, and the name is recorded as missing only when all three fail.
    return findLoadedClassInRequiredProjects(name, alreadySearchedClassLoaders)
      .or(() -> findExtensionClass(name))
      .or(() -> findClassInProjectOrRequiredProjects(name, null))
      .orElseThrow(() -> handleClassNotFoundCase(name));
  }

  /**
   * Only looks at classes already defined by required loaders and defines none, so an existing
   * definition is reused instead of a second copy being defined here.
   */
  private Optional<Class<?>> findLoadedClassInRequiredProjects(String className, Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    for (IIvyScriptClassLoaderHolder requiredHolder : classLoaderHolder.getRequiredClassLoaderHolders())
    {
      IvyProjectClassLoader classLoader = (IvyProjectClassLoader)requiredHolder.getClassLoader();
      if (!alreadySearchedClassLoaders.contains(classLoader))
      {
        Optional<Class<?>> clazz = classLoader.findLoadedProjectClass(className, alreadySearchedClassLoaders);
        if (clazz.isPresent())
        {
          return clazz;
        }
      }
    }
    return Optional.empty();
  }

  private Optional<Class<?>> findLoadedProjectClass(String className, Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    Class<?> loadedClass = findLoadedClass(className);
    if (loadedClass != null)
      return Optional.of(loadedClass);
    
    // Added only after this loader's own check, so the recursion below skips it.
    alreadySearchedClassLoaders.add(this);
    return findLoadedClassInRequiredProjects(className, alreadySearchedClassLoaders);
  }

  /**
   * A ClassNotFoundException from one bundle is logged at debug and the next bundle is tried; the
   * first bundle that loads the class wins.
   */
  private Optional<Class<?>> findExtensionClass(String className)
  {
    for (Bundle bundle : javaConfiguration.getThirdPartyBundles())
    {
      try
      {
        LOGGER.debug(() -> "Find class '"+className+"' in extension bundle "+bundle.getSymbolicName());
        Class<?> clazz = bundle.loadClass(className);
        return Optional.of(clazz);
      }
      catch (ClassNotFoundException ex)
      {
        LOGGER.debug(() -> "Class '"+className+"' not found in extension bundle "+bundle.getSymbolicName());
      }
    }
    return Optional.empty();
  }

  /**
   * This project's repositories come before its required projects, so its own copy of a class
   * hides theirs.
   */
  private Optional<Class<?>> findClassInProjectOrRequiredProjects(String className, Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    Optional<Class<?>> clazz = findProjectClass(className);
    if (clazz.isPresent())
    {
      return clazz;
    }
    if (alreadySearchedClassLoaders == null)
    {
      alreadySearchedClassLoaders = new HashSet<>();
    }
    alreadySearchedClassLoaders.add(this);
    return findClassInRequiredProjects(className, alreadySearchedClassLoaders);
  }

  private Optional<Class<?>> findProjectClass(String className)
  {
    try
    {
      LOGGER.debug(() -> "Find class " + className + " in project " + javaConfiguration.project());
      // Takes no per-name lock. Required projects reach this method from other loaders, and waiting
      // on this loader's lock while holding theirs could deadlock. If two threads both define the
      // class, the second definition fails and the class already defined is returned.
      Class<?> clazz = findLoadedClass(className);
      if (clazz != null)
        return Optional.of(clazz);

      // Defines the class from this loader's own repositories through the superclass lookup.
      clazz = super.findClass(className);
      return Optional.of(clazz);
    }
    catch (ClassNotFoundException ex)
    {
      LOGGER.debug(() -> "Class " + className + " not found, in project " + javaConfiguration.project());
      return Optional.empty();
    }
    catch(NoClassDefFoundError ex)
    {
      LOGGER.warn("Could not load class " + className + " because of NoClassDefFoundError", ex);
      return Optional.empty();
    }
    catch(LinkageError ex)
    {
      // Another thread defined the class first.
      Class<?> loaded = findLoadedClass(className);
      if (loaded != null)
        return Optional.of(loaded);
      // Rethrown when the failure was not caused by a class that is now present.
      throw ex;
    }
  }

  private Optional<Class<?>> findClassInRequiredProjects(String className, Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    for (IIvyScriptClassLoaderHolder requiredHolder : classLoaderHolder.getRequiredClassLoaderHolders())
    {
      IvyProjectClassLoader requiredClassLoader = (IvyProjectClassLoader)requiredHolder.getClassLoader();
      if (!alreadySearchedClassLoaders.contains(requiredClassLoader))
      {
        Optional<Class<?>> clazz = requiredClassLoader.findClassInProjectOrRequiredProjects(className, alreadySearchedClassLoaders);
        if (clazz.isPresent())
          return clazz;
      }
    }
    return Optional.empty();
  }

  /**
   * Returned rather than thrown so it can serve as the orElseThrow supplier.
   */
  private ClassNotFoundException handleClassNotFoundCase(String name)
  {
    notFoundClassNames.add(name);
    return new ClassNotFoundException(name);
  }

  /**
   * Setting the flag and emptying the set happen under one lock, so each registered variable is
   * notified exactly once. The callbacks run after the lock is released, so no variable code runs
   * while it is held.
   */
  void deprecate()
  {
    List<InternalClassLoaderLocalVariable<?>> variables;
    synchronized (classLoaderLocalVariables)
    {
      this.isDeprecated = true;
      variables = new ArrayList<>(classLoaderLocalVariables);
      classLoaderLocalVariables.clear();
    }
    variables.forEach(InternalClassLoaderLocalVariable::classLoaderDepricated);
  }

  /**
   * @return false if this loader is already deprecated; the variable is then not registered
   */
  boolean addClassLoaderLocalVariableListeners(InternalClassLoaderLocalVariable<?> variable)
  {
    synchronized (classLoaderLocalVariables)
    {
      // The check and add share deprecate's lock, so a concurrently registered variable is either
      // notified by deprecate or rejected here.
      if (isDeprecated)
      {
        return false;
      }
      classLoaderLocalVariables.add(variable);
      return true;
    }
  }

  void removeClassLoaderLocalVariableListeners(InternalClassLoaderLocalVariable<?> variable)
  {
    synchronized (classLoaderLocalVariables)
    {
      classLoaderLocalVariables.remove(variable);
    }
  }
  
  @Override
  public String toString()
  {
    // Unlike the loader name, includes the current deprecated state.
    return IvyProjectClassLoader.class.getSimpleName() + " [" +
            "pmv=" + getProcessModelVersion() +
            ",generation=" + generation +
            ",deprecated=" + isDeprecated +
            "]";
  }

  /**
   * One cache per loader, so each new loader instance starts with an empty cache.
   */
  public MetaTypeNameToClassCache getMetaTypeCache()
  {
    return metaTypeCache;
  }
}
