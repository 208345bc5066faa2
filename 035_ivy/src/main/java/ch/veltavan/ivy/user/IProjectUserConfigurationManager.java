package ch.veltavan.ivy.user;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.Set;

/**
 * Per-project data model that gives access to that project's user configuration.
 */
public interface IProjectUserConfigurationManager extends IProjectResourceDataModel<IUserConfiguration>
{
  Set<IUserConfiguration> getUserModels();

  /**
   * The user configuration of the project that the process model version of the given project
   * model stands for.
   */
  static IProjectUserConfigurationManager of(ProjectModel project)
  {
    var pmv = IProcessModelVersion.of(project);
    return pmv == null ? null : IUserConfigurationManager.instance().getProjectDataModelFor(pmv);
  }
}
