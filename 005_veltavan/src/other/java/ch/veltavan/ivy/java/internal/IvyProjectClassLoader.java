/*
 * Loads a project's classes and resources from its URLs, with the web app loader as parent and
 * required projects' loaders searched as peers. Loading stays parent-first through URLClassLoader.
 * Only when the parent misses does findClass search classes already loaded by required projects,
 * then this project's URLs, then required projects' URLs depth-first. Resource lookups search
 * required projects before the own URLs. A shared set of searched loaders stops each walk from
 * revisiting a loader, which keeps cycles and shared dependencies finite.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.objects.restricted.cache.MetaTypeNameToClassCache;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class IvyProjectClassLoader extends URLClassLoader
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyProjectClassLoader.class);

  static
  {
    // Lets the JVM lock per class name rather than on the whole loader. findProjectClass takes no
    // lock of its own.
    registerAsParallelCapable();
  }

  private final ClassLoaderHolder classLoaderHolder;
  private final ProjectModel project;
  private final MetaTypeNameToClassCache metaTypeCache = new MetaTypeNameToClassCache();
  /**
   * Caches single-resource lookups by name, misses included, so each name is searched across the
   * project graph once per loader.
   */
  private final Map<String, Optional<URL>> resourceCache = new ConcurrentHashMap<>();
  /**
   * Names findClass failed to find. Once a name is here, it is rejected without any new search for
   * the life of this loader.
   */
  private final Set<String> notFoundClassNames = ConcurrentHashMap.newKeySet();
  /**
   * Set by deprecate. It only adds warnings and the project id in toString, and loading still
   * works.
   */
  private boolean isDeprecated = false;
  /**
   * Loaders taken from the required holders at construction time, so a required loader replaced
   * later is not seen here. The holders must hand out IvyProjectClassLoader instances, or the cast
   * fails.
   */
  private final List<IvyProjectClassLoader> requiredProjectClassLoaders;
  private final int generation;

  public IvyProjectClassLoader(ProjectModel p, ClassLoaderHolder h, URL[] urls, int generation)
  {
    // The parent is the parent holder's loader at construction time, and super.loadClass delegates
    // to it before findClass is tried.
    super("IvyProjectClassLoader [project=" + p.id() + ",generation=" + generation + "]", urls,
            h.getParent().getClassLoader());
    this.classLoaderHolder = h;
    this.project = p;
    this.generation = generation;
    requiredProjectClassLoaders = h.getRequiredClassLoaderHolders().stream()
            .map(clHolder -> (IvyProjectClassLoader) clHolder.getClassLoader()).toList();
  }

  public ClassLoaderHolder getClassLoaderHolder()
  {
    return classLoaderHolder;
  }

  @Override
  public Enumeration<URL> findResources(String resourceName) throws IOException
  {
    return findResources(resourceName, null);
  }

  @Override
  public URL findResource(String name)
  {
    // A miss is stored as Optional.empty because ConcurrentHashMap cannot hold null values, so a
    // missing name is also cached.
    return resourceCache.computeIfAbsent(name, nm -> findResource(nm, (Set<IvyProjectClassLoader>) null)).orElse(null);
  }

  private Enumeration<URL> findResources(String resourceName, Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
          throws IOException
  {
    var urls = new ArrayList<Enumeration<URL>>();
    if (alreadySearchedClassLoaders == null)
    {
      alreadySearchedClassLoaders = new HashSet<>();
    }
    // Marking this loader before descending keeps a required project that requires this one from
    // searching it again.
    alreadySearchedClassLoaders.add(this);

    var resourcesFromRequired = findResourcesInRequiredProjects(resourceName, alreadySearchedClassLoaders);
    urls.addAll(resourcesFromRequired);

    // The own URLs come after the required projects, so their matches are enumerated last.
    var resources = super.findResources(resourceName);
    if (resources != null)
    {
      urls.add(resources);
    }

    var urlEnum = urls.toArray(i -> new Enumeration[i]);
    return new CompositeEnumeration(urlEnum);
  }

  // Enumerates the elements of several enumerations one after another
  private static final class CompositeEnumeration<E> implements Enumeration<E>
  {
    private final Enumeration<E>[] enums;
    private int index = 0;

    public CompositeEnumeration(Enumeration<E>[] enums)
    {
      this.enums = enums;
    }

    /**
     * Skips null and exhausted enumerations and leaves index on the first one with elements left,
     * which nextElement then reads. With enums [empty, [u1]], the first call moves index to 1 and
     * returns true.
     */
    private boolean next()
    {
      while (index < enums.length)
      {
        if (enums[index] != null && enums[index].hasMoreElements())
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
      return enums[index].nextElement();
    }
  }

  private Optional<URL> findResource(String resourceName, Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    if (alreadySearchedClassLoaders == null)
    {
      alreadySearchedClassLoaders = new HashSet<>();
    }
    alreadySearchedClassLoaders.add(this);

    // A required project's match takes precedence over a resource of the same name in this
    // project's own URLs.
    var resource = findResourceInRequiredProjects(resourceName, alreadySearchedClassLoaders);
    if (resource.isPresent())
    {
      return resource;
    }

    return Optional.ofNullable(super.findResource(resourceName));
  }

  private List<Enumeration<URL>> findResourcesInRequiredProjects(String resourceName,
          Set<IvyProjectClassLoader> alreadySearchedClassLoaders) throws IOException
  {
    List<Enumeration<URL>> urlEnumerations = new ArrayList<>();
    for (IvyProjectClassLoader requiredClassLoader : requiredProjectClassLoaders)
    {
      // The set is shared across the recursion. If A requires B and C and both require D, D is
      // searched only once, from whichever branch reaches it first.
      if (!alreadySearchedClassLoaders.contains(requiredClassLoader))
      {
        Enumeration<URL> resource = requiredClassLoader.findResources(resourceName, alreadySearchedClassLoaders);
        urlEnumerations.add(resource);
      }
    }
    return urlEnumerations;
  }

  private Optional<URL> findResourceInRequiredProjects(String resourceName,
          Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    for (IvyProjectClassLoader requiredClassLoader : requiredProjectClassLoaders)
    {
      if (!alreadySearchedClassLoaders.contains(requiredClassLoader))
      {
        var resource = requiredClassLoader.findResource(resourceName, alreadySearchedClassLoaders);
        if (resource.isPresent())
        {
          return resource;
        }
      }
    }

    return Optional.empty();
  }

  @Override
  protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
  {
    // A deprecated loader still loads. The warning records the call, and carries a stack trace
    // only when INFO is enabled.
    if (isDeprecated)
    {
      String msg = "Loading class '" + name + "' with deprecated class loader '" + this + "'";
      if (LOGGER.isInfoEnabled())
      {
        LOGGER.warn(msg, new Exception());
      }
      else
      {
        LOGGER.warn(msg + " (Enable INFO level of this logger to see stacktrace)");
      }
    }
    return super.loadClass(name, resolve);
  }

  @Override
  protected Class<?> findClass(String name) throws ClassNotFoundException
  {
    // Fast path for names already known to be missing from this loader and its required projects.
    if (notFoundClassNames.contains(name))
    {
      throw new ClassNotFoundException(name);
    }

    // This loader is pre-marked so the loaded-class walk skips it. Its own loaded classes are
    // checked later, in findProjectClass.
    var alreadySearchedClassLoaders = new HashSet<IvyProjectClassLoader>();
    alreadySearchedClassLoaders.add(this);

    return findLoadedClassInRequiredProjects(name, alreadySearchedClassLoaders) // first search for loaded classes
            .or(() -> findClassInProjectOrRequiredProjects(name, null)) // then search for not-loaded classes
            .orElseThrow(() -> handleClassNotFoundCase(name)); // remember the name and throw ClassNotFoundException
  }

  private Optional<Class<?>> findLoadedClassInRequiredProjects(String className,
          Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    for (var requiredClassLoader : requiredProjectClassLoaders)
    {
      if (!alreadySearchedClassLoaders.contains(requiredClassLoader))
      {
        var clazz = requiredClassLoader.findLoadedProjectClass(className, alreadySearchedClassLoaders);
        if (clazz.isPresent())
        {
          return clazz;
        }
      }
    }
    return Optional.empty();
  }

  private Optional<Class<?>> findLoadedProjectClass(String className,
          Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    Class<?> loadedClass = findLoadedClass(className);
    if (loadedClass != null)
    {
      return Optional.of(loadedClass);
    }

    // This loader is marked only after its own check misses, and then the walk continues into its
    // required projects.
    alreadySearchedClassLoaders.add(this);
    return findLoadedClassInRequiredProjects(className, alreadySearchedClassLoaders);
  }

  private Optional<Class<?>> findClassInProjectOrRequiredProjects(String name,
          Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    // In this phase the own URLs are searched before required projects, the reverse of the
    // resource order.
    var clazz = findProjectClass(name);
    if (clazz.isPresent())
    {
      return clazz;
    }

    // Null on the first call from findClass, where a fresh set starts. Recursive calls pass the
    // shared set.
    if (alreadySearchedClassLoaders == null)
    {
      alreadySearchedClassLoaders = new HashSet<>();
    }
    alreadySearchedClassLoaders.add(this);

    return findClassInRequiredProjects(name, alreadySearchedClassLoaders);
  }

  private Optional<Class<?>> findProjectClass(String name)
  {
    try
    {
      LOGGER.debug(() -> "Find class " + name + " in project " + project.id());
      // Takes no per-name lock. Required projects reach this method from other loaders, and waiting
      // on this loader's lock while holding theirs could deadlock. If two threads both define the
      // class, the second definition fails and the class already defined is returned.
      Class<?> clazz = findLoadedClass(name);
      if (clazz != null)
      {
        return Optional.of(clazz);
      }
      clazz = super.findClass(name);
      return Optional.of(clazz);
    }
    catch (ClassNotFoundException ex)
    {
      LOGGER.debug(() -> "Class " + name + " not found, in project " + project.id());
      return Optional.empty();
    }
    catch (NoClassDefFoundError ex)
    {
      // This can occur if one of the super classes of the class to be loaded are missing.
      LOGGER.warn("Could not load class " + name + " because of NoClassDefFoundError", ex);
      // A missing superclass is logged and treated as not found, so the search moves on to the
      // required projects. This catch has to stay ahead of LinkageError, its superclass.
      return Optional.empty();
    }
    catch (LinkageError ex)
    {
      // Another thread defined the class first.
      Class<?> loaded = findLoadedClass(name);
      if (loaded != null)
      {
        return Optional.of(loaded);
      }
      // A linkage failure with no class defined under this name did not come from a concurrent
      // definition, so it propagates.
      throw ex;
    }
  }

  private Optional<Class<?>> findClassInRequiredProjects(String className,
          Set<IvyProjectClassLoader> alreadySearchedClassLoaders)
  {
    for (IvyProjectClassLoader requiredClassLoader : requiredProjectClassLoaders)
    {
      if (!alreadySearchedClassLoaders.contains(requiredClassLoader))
      {
        var clazz = requiredClassLoader.findClassInProjectOrRequiredProjects(className, alreadySearchedClassLoaders);
        if (clazz.isPresent())
        {
          return clazz;
        }
      }
    }
    return Optional.empty();
  }

  // Remembers the class name so later lookups of it fail fast
  private ClassNotFoundException handleClassNotFoundCase(String name)
  {
    notFoundClassNames.add(name);
    return new ClassNotFoundException(name);
  }

  void deprecate()
  {
    isDeprecated = true;
  }

  @Override
  public String toString()
  {
    return IvyProjectClassLoader.class.getSimpleName() + " [project=" + project.id() + ",generation=" + generation
            + ",deprecated=" + isDeprecated + "]";
  }

  public MetaTypeNameToClassCache getMetaTypeCache()
  {
    return metaTypeCache;
  }
}
