/*
 * Static facade over one shared registry that records, for each classloader, its project holder
 * and a generation number, plus a separate set of classloaders marked deprecated. Both structures
 * use weak keys, so entries can drop out once a classloader is otherwise unreachable. Project
 * lookups check the classloader first: a class whose loader is registered resolves through that
 * holder's project, and only otherwise is a per-class fallback consulted, which register(Class,
 * ProjectModel) fills. Dependency checks resolve both loaders to holders and then ask the first
 * holder.
 */
package ch.veltavan.ivy.application.classloader;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.project.model.ProjectModel;

import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

public class ClassLoaderServiceImpl
{
  /**
   * The single registry that every static method delegates to.
   */
  private static final ClassLoaderServiceInstance INSTANCE = new ClassLoaderServiceInstance();

  private ClassLoaderServiceImpl()
  {
  }

  public static void register(ClassLoader cl, IProjectClassLoaderHolder holder, int generation)
  {
    INSTANCE.register(cl, holder, generation);
  }

  public static void register(Class<?> type, ProjectModel project)
  {
    INSTANCE.register(type, project);
  }

  public static void deprecate(ClassLoader cl)
  {
    INSTANCE.deprecate(cl);
  }

  public static boolean isDeprecated(ClassLoader cl)
  {
    return INSTANCE.isDeprecated(cl);
  }

  public static int generation(ClassLoader cl)
  {
    return INSTANCE.generation(cl);
  }

  public static IProjectClassLoaderHolder holder(ClassLoader cl)
  {
    return INSTANCE.holder(cl);
  }

  public static ProjectModel project(Class<?> clazz)
  {
    return INSTANCE.project(clazz);
  }

  public static ProjectModel project(ClassLoader cl)
  {
    return INSTANCE.project(cl);
  }

  /**
   * Returns false unless both loaders are registered, so an unregistered requiredCl yields false
   * without the holder being asked.
   */
  public static boolean requiresClassLoader(ClassLoader cl, ClassLoader requiredCl)
  {
    IProjectClassLoaderHolder holder = INSTANCE.holder(cl);
    if (holder == null)
    {
      return false;
    }
    IProjectClassLoaderHolder requiredHolder = INSTANCE.holder(requiredCl);
    if (requiredHolder == null)
    {
      return false;
    }
    return holder.requiresClassLoaderHolder(requiredHolder);
  }

  private static final class ClassLoaderServiceInstance
  {
    /**
     * MapMaker weak keys compare by identity, and an entry goes away after its classloader is
     * garbage collected.
     */
    private final ConcurrentMap<ClassLoader, ClassLoaderInfo> classLoaders = new MapMaker().weakKeys().makeMap();
    /**
     * Deprecation marks are kept apart from registration, so a loader can be deprecated whether or
     * not it was registered.
     */
    private final Set<ClassLoader> deprecatedClassLoaders = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());
    private final ProjectOfClass projectOfClass = new ProjectOfClass();

    public void register(ClassLoader cl, IProjectClassLoaderHolder holder, int generation)
    {
      classLoaders.put(cl, new ClassLoaderInfo(holder, generation));
    }

    /**
     * The class is recorded only when its own loader is unregistered, because for a registered
     * loader the holder's project already answers project(Class).
     */
    public void register(Class<?> type, ProjectModel project)
    {
      if (project(type.getClassLoader()) == null)
      {
        projectOfClass.set(type, project);
      }
    }

    public void deprecate(ClassLoader cl)
    {
      deprecatedClassLoaders.add(cl);
    }

    public boolean isDeprecated(ClassLoader cl)
    {
      return deprecatedClassLoaders.contains(cl);
    }

    public int generation(ClassLoader cl)
    {
      ClassLoaderInfo info = classLoaders.get(cl);
      // -1 means the loader was never registered or its entry has been collected.
      return (info != null) ? info.generation : -1;
    }

    private static final class ClassLoaderInfo
    {
      private final IProjectClassLoaderHolder holder;
      private final int generation;

      private ClassLoaderInfo(IProjectClassLoaderHolder holder, int generation)
      {
        this.holder = holder;
        this.generation = generation;
      }
    }

    public ProjectModel project(Class<?> clazz)
    {
      ProjectModel project = project(clazz.getClassLoader());
      if (project != null)
      {
        return project;
      }
      return projectOfClass.get(clazz);
    }

    public ProjectModel project(ClassLoader classLoader)
    {
      ClassLoaderInfo info = classLoaders.get(classLoader);
      // Resolves through the holder's project converted by Project.of. Yields null when the loader
      // is unregistered or Project.of gives null, and in that case project(Class) falls back to
      // projectOfClass.
      return info != null ? Optional.ofNullable(Project.of(info.holder.project())).map(Project::model).orElse(null) : null;
    }

    public IProjectClassLoaderHolder holder(ClassLoader cl)
    {
      ClassLoaderInfo info = classLoaders.get(cl);
      return info != null ? info.holder : null;
    }
  }

  /**
   * Keeps the project of classes whose classloader is not a registered project classloader.
   */
  static final class ProjectOfClass
  {
    private ProjectOfClass()
    {
    }

    /**
     * ClassValue lazily attaches one AtomicReference to each class, so get returns null for a
     * class never set, and set replaces any earlier project.
     */
    private final ClassValue<AtomicReference<ProjectModel>> projects = new ClassValue<AtomicReference<ProjectModel>>()
    {
      @Override
      protected AtomicReference<ProjectModel> computeValue(Class<?> type)
      {
        return new AtomicReference<>();
      }
    };

    ProjectModel get(Class<?> type)
    {
      return projects.get(type).get();
    }

    void set(Class<?> type, ProjectModel projectModel)
    {
      projects.get(type).set(projectModel);
    }
  }
}
