/*
 * Redeploys a project that already lives in a process model version, running as system through
 * Sudo. After validating the location, it optionally applies the deployment modifiers and
 * refreshes loaded resource data models that are out of sync. It then runs the engine project
 * deployers and the after-invalidation hooks, and refreshes the application config. Compared with
 * ServerToServerProjectDeployer, this class does no directory synchronization, runs no
 * before-invalidation hooks or modifier checks, stores no checksum and sends no cluster message.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployer;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployerContext;
import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;
import ch.veltavan.ivy.deployment.modifier.DeploymentModifer;
import ch.veltavan.ivy.deployment.synch.impl.ProjectLocation;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

public class WebIdeToWebIdeProjectDeployer
{
  private final IProcessModelVersionInternal pmv;
  private final ProjectLocation projectLocation;

  public WebIdeToWebIdeProjectDeployer(ProjectLocation projectLocation, IProcessModelVersion pmvToDeployTo)
  {
    this.pmv = (IProcessModelVersionInternal) pmvToDeployTo;
    this.projectLocation = projectLocation;
  }

  public void deploy(DeploymentContext context) throws Exception
  {
    API.checkParameterNotNull(context, "context");
    Sudo.execute(() -> deployAsSystem(context));
  }

  private void deployAsSystem(DeploymentContext context)
  {
    if (projectLocation != null && !projectLocation.containsProjectDescriptor())
    {
      throw new IllegalArgumentException("No valid project directory: " + projectLocation.toString());
    }
    // Conversion comes before the data model refresh, so models reflect any files the modifiers
    // changed.
    convertProject(context);

    refreshLoadedRdms(pmv);

    IWorkflowProcessModelVersion wfPmv = IWorkflowProcessModelVersion.of(pmv);
    ProjectDeployerContext ctx = ProjectDeployerContext.of(context, wfPmv);
    for (ProjectDeployer deployer : ProjectDeployer.allOf(ProjectDeployer.Category.ENGINE))
    {
      deployer.deploy(ctx);
    }

    DeploymentInvalidation.all().stream().forEach(invalidator -> invalidator.after(pmv));

    // Refreshed again here even when conversion already did it, because the deployers and hooks
    // run afterwards.
    pmv.refreshAppConfig();
  }

  private void convertProject(DeploymentContext context)
  {
    if (!context.convertProjects())
    {
      return;
    }
    // Modifiers run without a prior check() pass. The project status and app config are refreshed
    // afterwards.
    DeploymentModifer.all().stream().forEach(modifier -> modifier.run(pmv, context.log()));

    pmv.refreshProjectStatus();
    pmv.refreshAppConfig();
  }

  private static void refreshLoadedRdms(IProcessModelVersion pmv)
  {
    // Returns early when the project directory ends with the iar suffix, so only non-archive
    // projects have their models refreshed.
    if (IvyArchiveUtils.endsWithIarFileSuffix(pmv.getProjectDirectory()))
    {
      return;
    }
    for (var model : getProjectDataModelProviders(IProcessModelVersionInternal.of(pmv).getEclipseProject()))
    {
      for (var rdm : model.getLoadedDataModels())
      {
        var resource = rdm.getResource();
        // Only models that are out of sync and whose resource still exists are refreshed. Models
        // of deleted resources are left untouched.
        if (!rdm.isSynchron() && resource.exists())
        {
          rdm.refresh();
        }
      }
    }
  }

  /**
   * Maps every registered provider to its data model for the project. The raw List cast is needed
   * because the stream's element type does not match the declared wildcard type.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static List<IProjectResourceDataModel<? extends IResourceDataModel>> getProjectDataModelProviders(IProject project)
  {
    return (List) IResourceDataModelProviderManager.instance().getResourceDataModelProviders()
            .stream()
            .map(provider -> provider.getProjectDataModelFor(project))
            .collect(Collectors.toList());
  }
}
