package ch.veltavan.ivy.application.classloader;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.project.model.ProjectModel;

/**
 * Maps a class or classloader to its project.
 */
public interface ProjectMapper
{
  /**
   * Looks up what Axon Ivy project the specified class belongs to
   *
   * @param type
   * @return the project or null if the type belongs to no known project
   */
  public static Project from(Class<?> type)
  {
    // The class's loader registration is checked first, then a per-class project. Null when
    // neither is known.
    ProjectModel project = ClassLoaderServiceImpl.project(type);
    if (project == null)
    {
      return null;
    }
    return Project.of(project);
  }

  /**
   * Looks up what Axon Ivy project the specified classloader belongs to
   *
   * @param cl
   * @return the project or null if the classloader is not known
   */
  public static Project from(ClassLoader cl)
  {
    // Only loaders registered through ClassLoaderServiceImpl.register resolve; any other loader
    // gives null.
    ProjectModel project = ClassLoaderServiceImpl.project(cl);
    if (project == null)
    {
      return null;
    }
    return Project.of(project);
  }
}
