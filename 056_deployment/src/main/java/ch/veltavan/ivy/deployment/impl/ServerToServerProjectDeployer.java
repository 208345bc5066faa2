/*
 * Deploys one project location into an existing process model version, running as system through
 * Sudo. The steps run in a fixed order. The project is synchronized into the version's eclipse
 * project and the project directory is recorded. Then come the before-invalidation hooks, all
 * modifier checks, the modifier runs (only when convertProjects is set), the engine project
 * deployers and the after-invalidation hooks. Finally a checksum is stored, the version is
 * prepared and refreshed, and an InvalidateProject message with the version id goes to the cluster
 * channel. A null location is accepted: the name then comes from the eclipse project and no
 * checksum is stored.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployer;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployerContext;
import ch.veltavan.ivy.deployment.impl.cluster.InvalidateProject;
import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;
import ch.veltavan.ivy.deployment.modifier.DeploymentModifer;
import ch.veltavan.ivy.deployment.synch.impl.ProjectDirectorySynchronizer;
import ch.veltavan.ivy.deployment.synch.impl.ProjectLocation;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.io.File;
import java.util.List;

public class ServerToServerProjectDeployer
{
  private final IProcessModelVersionInternal pmv;
  private final ProjectLocation projectLocation;

  public ServerToServerProjectDeployer(ProjectLocation projectLocation, IProcessModelVersion pmvToDeployTo)
  {
    this.pmv = (IProcessModelVersionInternal) pmvToDeployTo;
    this.projectLocation = projectLocation;
  }

  public void deploy(DeploymentContext context) throws Exception
  {
    API.checkParameterNotNull(context, "context");
    Sudo.execute(() -> deployAsSystem(context));
  }

  private void deployAsSystem(DeploymentContext context) throws Exception
  {
    new DeploymentInfo(pmv, getProjectName(), "Deploying").log(context);
    // A null location skips this check. A non-null one must contain a project descriptor.
    if (projectLocation != null && !projectLocation.containsProjectDescriptor())
    {
      throw new IllegalArgumentException("No valid project directory");
    }
    new ProjectDirectorySynchronizer(pmv.getEclipseProject(), projectLocation).synchronize(context);
    File rootFile = FileSystemResourcePersistencyService.getRootFile(pmv.getEclipseProject());
    // The project directory is taken from the persistence root of the eclipse project after
    // synchronization, not from the location path.
    pmv.setProjectDirectory(rootFile.getPath());

    for (var invalidator : DeploymentInvalidation.all())
    {
      invalidator.before(pmv);
    }

    List<DeploymentModifer> modifiers = DeploymentModifer.all();

    // Every modifier is checked before any of them runs, so a failing check stops the deployment
    // before conversion.
    for (var modifier : modifiers)
    {
      modifier.check(pmv);
    }

    if (context.convertProjects())
    {
      for (DeploymentModifer modifier : modifiers)
      {
        modifier.run(pmv, context.log());
      }
    }

    IWorkflowProcessModelVersion wfPmv = IWorkflowProcessModelVersion.of(pmv);
    ProjectDeployerContext ctx = ProjectDeployerContext.of(context, wfPmv);
    for (ProjectDeployer deployer : ProjectDeployer.allOf(ProjectDeployer.Category.ENGINE))
    {
      deployer.deploy(ctx);
    }

    for (DeploymentInvalidation invalidator : DeploymentInvalidation.all())
    {
      invalidator.after(pmv);
    }

    // The stored value is the checksum of the deployed location, or null when none was given.
    pmv.setNewUpdate(projectLocation == null ? null : ProjectHashCalculator.checksum(projectLocation));
    pmv.prepare();
    pmv.refreshProjectStatus();
    pmv.refreshAppConfig();

    context.log().info("Successfully deployed '" + getProjectName() + "' to process model version '"
            + this.pmv.getVersionName() + "' in application '" + this.pmv.getApplication().getName() + "'");
    // Sent only after local deployment and refresh have finished.
    IClusterManager.instance().getClusterChannel().sendMessage(new InvalidateProject(this.pmv.getId()));
  }

  private String getProjectName()
  {
    if (projectLocation == null)
    {
      return pmv.getEclipseProject().getName();
    }
    return projectLocation.name();
  }
}
