package ch.veltavan.ivy.user;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

/**
 * Handler to the users configuration file of an Axon Ivy Project.
 */
public interface IProjectUserConfigurationManager extends IProjectResourceDataModel<IUserConfiguration>
{
  /**
   * The provider of this interface.
   */
  static IProjectUserConfigurationManager of(ProjectModel project)
  {
    // Resolves the global manager on every call and returns its model for the given project.
    return IUserConfigurationManager.instance().getProjectDataModelFor(project);
  }
}
