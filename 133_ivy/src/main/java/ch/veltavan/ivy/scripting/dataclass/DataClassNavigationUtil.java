/*
 * Finds data class information for Eclipse workspace resources. It maps the resource's Eclipse
 * project to a `Project` and asks that project's `IProjectDataClassManager`.
 */
package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.model.Project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public final class DataClassNavigationUtil
{
  public static IDataClass getDataClass(IResource resource)
  {
    // Returns null in three cases: a null resource, a project without a manager, or a resource
    // that is not a data model resource.
    if (resource == null)
    {
      return null;
    }
    
    Project project = ProjectMapper.from(resource.getProject());
    IProjectDataClassManager manager = IProjectDataClassManager.of(project);
    if (manager != null && manager.isDataModelResource(resource))
    {
      return manager.getDataClass(resource);
    }
    return null;
  }

  /**
   * Returns the data class manager of the project that the Eclipse project is deployed to.
   */
  public static IProjectDataClassManager getProjectDataClassManager(IProject project)
  {
    return IProjectDataClassManager.of(ProjectMapper.from(project));
  }
}
