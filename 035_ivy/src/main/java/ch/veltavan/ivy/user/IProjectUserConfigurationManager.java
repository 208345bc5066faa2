package ch.veltavan.ivy.user;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.user.internal.UserProjectDeployer;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Per-project data model that gives access to that project's user configuration.
 */
public interface IProjectUserConfigurationManager extends IProjectResourceDataModel<IUserConfiguration>
{
  Set<IUserConfiguration> getUserModels();

  /**
   * Creates or updates the users of this project's user configuration in the security context of
   * its application.
   */
  default void synchronizeWithServer(IProgressMonitor monitor, IDeploymentLogger logger)
  {
    var options = DeploymentOptions.create().deployTestUsers(DeploymentOptions.TestUser.TRUE).toDeploymentOptions();
    var context = DeploymentContext.create().deploymentLogger(logger).progressMonitor(monitor).options(options).toDeploymentContext();
    DiCore.getGlobalInjector().getInstance(UserProjectDeployer.class).deploy(getProcessModelVersion(), context);
  }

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
