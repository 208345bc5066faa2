package ch.veltavan.ivy.role;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * This configuration provides a instance for every
 * project resource, which can exist.
 * Within 'roles.xml', you can configure role hierarchy
 *
 * @see IProjectResourceDataModel
 */
public interface IProjectRoleConfigurationManager extends IProjectResourceDataModel<IRoleConfiguration>
{
  Set<IRoleConfiguration> getRoleModels();

  IRole getProjectRootRole();

  IRole getAllRootRole();

  IRoleConfigurationManager getRoleConfigurationManager();

  /**
   * @param project
   * @return managed roles for the given project.
   */
  public static IProjectRoleConfigurationManager of(Project project)
  {
    // Looks up the project's role data through the global manager instance.
    return IRoleConfigurationManager.instance().getProjectDataModelFor(project);
  }

  /**
   * @param project to work on
   * @return role configuration for a project
   */
  public static IProjectRoleConfigurationManager of(ProjectModel project)
  {
    return IRoleConfigurationManager.instance().getProjectDataModelFor(project);
  }

  /**
   * @deprecated use {@link #of(Project)} instead
   */
  @Deprecated(since = "13.2.0", forRemoval = true)
  public static IProjectRoleConfigurationManager of(IProject project)
  {
    // Same lookup for an Eclipse project. Deprecated and marked for removal.
    return IRoleConfigurationManager.instance().getProjectDataModelFor(project);
  }
}
