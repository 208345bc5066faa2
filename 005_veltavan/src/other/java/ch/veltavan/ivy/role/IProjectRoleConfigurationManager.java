package ch.veltavan.ivy.role;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

/**
 * Manager for the {@link IRoleConfiguration} to a {@link ProjectModel}.
 */
public interface IProjectRoleConfigurationManager extends //
    IProjectResourceDataModel<IRoleConfiguration> {

  /**
   * Retrieves the root role for the currently selected project.
   *
   * @return The root role
   */
  IRole getProjectRootRole();

  /**
   * Retrieves the root role for all projects.
   *
   * @return The role representation
   */
  IRole getAllRootRole();
  
  /**
   * Retrieves the restricted {@link IRoleConfigurationManager}.
   * 
   * @return the global role configuration manager
   */
  IRoleConfigurationManager getRoleConfigurationManager();
  
  /**
   * @param project to work on
   * @return role configuration for a project
   */
  static IProjectRoleConfigurationManager of(ProjectModel project) {
    // Delegates to the global role manager from the injector. Each call looks up this project's
    // data model again.
    return IRoleConfigurationManager.instance().getProjectDataModelFor(project);
  }

}
