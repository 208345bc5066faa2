/*
 * Records, per class loader, the project class loader holder and generation it was registered
 * with, and answers lookups through a single static instance behind static delegating methods. A
 * loader's process model version comes from its holder. pmv(Class) first asks the type's loader
 * and then falls back to a version stored for that type. Deprecated loaders are tracked in a
 * separate set. The loader map and the deprecated set hold their keys weakly.
 */
package ch.veltavan.ivy.application.restricted.loader;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.loader.IProjectClassLoaderHolder;

import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

public class ClassLoaderServiceImpl
{
  private static final ClassLoaderServiceInstance INSTANCE = new ClassLoaderServiceInstance();

  private ClassLoaderServiceImpl()
  {
  }

  public static void register(ClassLoader classLoader, IProjectClassLoaderHolder holder, int generation)
  {
    INSTANCE.register(classLoader, holder, generation);
  }

  public static void register(Class<?> type, IProcessModelVersion pmv)
  {
    INSTANCE.register(type, pmv);
  }

  public static void deprecate(ClassLoader classLoader)
  {
    INSTANCE.deprecate(classLoader);
  }

  public static boolean isDeprecated(ClassLoader classLoader)
  {
    return INSTANCE.isDeprecated(classLoader);
  }

  public static int generation(ClassLoader classLoader)
  {
    return INSTANCE.generation(classLoader);
  }

  public static IProjectClassLoaderHolder holder(ClassLoader classLoader)
  {
    return INSTANCE.holder(classLoader);
  }

  public static IProcessModelVersion pmv(Class<?> clazz)
  {
    return INSTANCE.pmv(clazz);
  }

  public static IProcessModelVersion pmv(ClassLoader classLoader)
  {
    return INSTANCE.pmv(classLoader);
  }

  /**
   * Returns false when either loader has no registered holder, and otherwise lets the requirer's
   * holder decide.
   */
  public static boolean requiresClassLoader(ClassLoader potentialRequirer, ClassLoader potentialRequired)
  {
    IProjectClassLoaderHolder requirerHolder = INSTANCE.holder(potentialRequirer);
    if (requirerHolder == null)
    {
      return false;
    }

    IProjectClassLoaderHolder requiredHolder = INSTANCE.holder(potentialRequired);
    if (requiredHolder == null)
    {
      return false;
    }

    return requirerHolder.requiresClassLoaderHolder(requiredHolder);
  }

  private static final class ClassLoaderServiceInstance
  {
    /**
     * All registered ClassLoader's belonging to ProcessModelVersion
     */
    private final ConcurrentMap<ClassLoader, ClassLoaderInfo> classLoaders;
    /**
     * Process model versions of types whose ClassLoader is not registered
     */
    private final PmvOfClass pmvOfClass;
    /**
     * Membership alone; deprecating a loader keeps its registration, so generation, holder and pmv
     * still answer for it.
     */
    private final Set<ClassLoader> deprecatedClassLoaders;

    public ClassLoaderServiceInstance()
    {
      // Guava weakKeys compares keys by identity and drops an entry once its loader is no longer
      // strongly reachable.
      classLoaders = new MapMaker().weakKeys().makeMap();
      pmvOfClass = new PmvOfClass();

      deprecatedClassLoaders = Collections.newSetFromMap(new MapMaker().weakKeys().<ClassLoader, Boolean>makeMap());
    }

    public void register(ClassLoader cl, IProjectClassLoaderHolder holder, int generation)
    {
      // Registering the same loader again replaces its holder and generation.
      classLoaders.put(cl, new ClassLoaderInfo(holder, generation));
    }

    public void register(Class<?> type, IProcessModelVersion pmv)
    {
      // A version is stored for a type only while its loader has no holder. If that loader is
      // registered later, pmv(Class) returns the holder's version and the stored one is no longer
      // consulted.
      if (pmv(type.getClassLoader()) == null)
      {
        // there is currently no ClassLoader registered for the given type
        pmvOfClass.set(type, pmv);
      }
    }
    
    public void deprecate(ClassLoader classLoader)
    {
      deprecatedClassLoaders.add(classLoader);
    }

    public boolean isDeprecated(ClassLoader classLoader)
    {
      return deprecatedClassLoaders.contains(classLoader);
    }

    public int generation(ClassLoader classLoader)
    {
      ClassLoaderInfo classLoaderInfo = classLoaders.get(classLoader);
      // -1 marks a loader that was never registered or has already been collected.
      return classLoaderInfo != null ? classLoaderInfo.generation : -1;
    }

    private static final class ClassLoaderInfo
    {
      /**
       * holder for associated ClassLoader object
       */
      private final IProjectClassLoaderHolder holder;
      private final int generation;

      private ClassLoaderInfo(IProjectClassLoaderHolder holder, int generation)
      {
        this.holder = holder;
        this.generation = generation;
      }
    }

    public IProcessModelVersion pmv(Class<?> clazz)
    {
      IProcessModelVersion pmv = pmv(clazz.getClassLoader());
      if (pmv != null)
      {
        return pmv;
      }
      // This is reached only when the loader is unregistered, and it returns null for a type that
      // never had a version set.
      return pmvOfClass.get(clazz);
    }

    public IProcessModelVersion pmv(ClassLoader classLoader)
    {
      ClassLoaderInfo classLoaderInfo = classLoaders.get(classLoader);
      return classLoaderInfo != null ? classLoaderInfo.holder.getProcessModelVersion() : null;
    }

    public IProjectClassLoaderHolder holder(ClassLoader classLoader)
    {
      ClassLoaderInfo info = classLoaders.get(classLoader);
      return info != null ? info.holder : null;
    }

  }

  private static final class PmvOfClass
  {
    /**
     * ClassValue lazily creates one empty AtomicReference per class, so get on an unseen type
     * returns null and set never needs to create a map entry itself.
     */
    private final ClassValue<AtomicReference<IProcessModelVersion>> processModelVersions =
            new ClassValue<AtomicReference<IProcessModelVersion>>()
            {
              @Override
              protected AtomicReference<IProcessModelVersion> computeValue(Class<?> type)
              {
                return new AtomicReference<>();
              }
            };

    IProcessModelVersion get(Class<?> type)
    {
      return processModelVersions.get(type).get();
    }

    void set(Class<?> type, IProcessModelVersion pmv)
    {
      processModelVersions.get(type).set(pmv);
    }
  }

}
