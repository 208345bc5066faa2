package ch.veltavan.ivy.application.di;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.project.Project;

/**
 * Provides access to objects published in the {@link ProjectScoped}.
 *
 */
public class ProjectScopeUtil
{
  /**
   * Gets the instance of the requested class in the scope object store of the given project.
   *
   * @param <T> the requested type
   * @param project the project which holds the requested instance
   * @param clazz the class of the requested scoped object
   * @return the requested scoped object
   */
  public static <T> T getScopedObject(Project project, Class<T> clazz)
  {
    // The given project, not Project.current(), is the scope environment; ProjectScopeImpl rejects
    // any environment object that is not a Project.
    return DiCore.getScopeEnvironment(ProjectScoped.class, project).getScopeInstance(clazz);
  }

}
