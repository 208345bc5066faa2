package ch.veltavan.ivy.project;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Finds the ivy project of a resource, a project, a process model version or a resource data model
 * (a process, a data class, a dialog, ...).
 */
public final class IvyProjectNavigationUtil
{
  private IvyProjectNavigationUtil()
  {
  }

  /**
   * @param project an Eclipse project
   * @return its ivy project, or null if it is none
   */
  public static IIvyProject getIvyProject(IProject project)
  {
    return IIvyProject.of(project);
  }

  /**
   * @param resource a resource
   * @return the ivy project the resource belongs to, or null if it is none
   */
  public static IIvyProject getIvyProject(IResource resource)
  {
    if (resource == null)
    {
      return null;
    }
    return IIvyProject.of(resource.getProject());
  }

  /**
   * @param project a project
   * @return its ivy project, or null if it is none
   */
  public static IIvyProject getIvyProject(Project project)
  {
    return IIvyProject.of(project);
  }

  /**
   * @param pmv a process model version
   * @return the ivy project deployed to it, or null if it has none
   */
  public static IIvyProject getIvyProject(IProcessModelVersion pmv)
  {
    return IIvyProject.of(pmv);
  }

  /**
   * @param dataModel a resource data model
   * @return the ivy project the data model belongs to, or null if it is none
   */
  public static IIvyProject getIvyProject(IResourceDataModel dataModel)
  {
    if (dataModel == null)
    {
      return null;
    }
    return IIvyProject.of(dataModel.project());
  }

  /**
   * @param project an Eclipse project
   * @return the manager of the ivy projects
   */
  public static IIvyProjectManager getIvyProjectManager(IProject project)
  {
    return IIvyProjectManager.instance();
  }

  /**
   * @param requiredProject a project
   * @param dependentProject another project
   * @return true if the dependent project requires the required project, directly or indirectly
   * @throws CoreException declared for the callers, which handle it (the project model read here throws none)
   */
  public static boolean isDependentProject(Project requiredProject, Project dependentProject) throws CoreException
  {
    var required = IIvyProject.of(requiredProject);
    var dependent = IIvyProject.of(dependentProject);
    if (required == null || dependent == null)
    {
      return false;
    }
    return dependent.getAllRequiredProjects().contains(required);
  }
}
