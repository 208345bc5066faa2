/*
 * Redeploys a project into its target pmv. Inside Sudo.execute it optionally converts the project
 * and refreshes loaded resource data models that are out of sync. It then runs each deployer
 * returned by IProjectResourceDeployer.allOf("engine"). Finally it marks the pmv as updated,
 * reloads its app config and invalidates the content-management cache for its project. The
 * optional ProjectLocation is only checked for a project descriptor and supplies the project name
 * used in log messages.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.conversion.InMemoryProjectConversionLog;
import ch.veltavan.ivy.project.internal.version.ProjectConverter;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class WebIdeToWebIdeProjectDeployer
{
  private final IProcessModelVersionInternal pmv;
  /**
   * May be null; then the descriptor check is skipped and the project name is taken from the pmv
   * instead.
   */
  private final ProjectLocation projectLocation;

  public WebIdeToWebIdeProjectDeployer(ProjectLocation projectLocation, IProcessModelVersion pmvToDeployTo)
  {
    // The cast gives access to the refresh and update methods used below; a version that does not
    // implement the internal interface fails here with a ClassCastException.
    this.pmv = (IProcessModelVersionInternal)pmvToDeployTo;
    this.projectLocation = projectLocation;
  }

  public void deploy(DeploymentContext context) throws Exception
  {
    API.checkParameterNotNull(context, "context");
    // A null context is rejected before anything runs under Sudo, so no deployment step starts
    // without a context.
    Sudo.execute(() -> deployAsSystem(context));
  }

  private void deployAsSystem(DeploymentContext context)
  {
    // Logging comes first, so the "Deploying" entry is written even when the descriptor check
    // below throws.
    logDeploymentInfo(context);
    if (projectLocation != null && !projectLocation.containsProjectDescriptor())
    {
      throw new IllegalArgumentException("No valid project directory: "+projectLocation.toString());
    }
    // Conversion runs before the data-model refresh and the resource deployers, so those later
    // steps work on the converted project.
    convertProject(context);
    refreshLoadedRdms(pmv);
    List<IProjectResourceDeployer> deployers = IProjectResourceDeployer.allOf("engine");
    IWorkflowProcessModelVersion wfPmv = IWorkflowProcessModelVersion.of(pmv);
    for (IProjectResourceDeployer deployer : deployers)
    {
      deployer.deploy(wfPmv, context);
    }
    // Reached only after every deployer returned without throwing; only then is the pmv marked as
    // updated and its app config reloaded.
    pmv.setNewUpdate("Web-IDE");
    pmv.refreshAppConfig();
    // Drops cached content-management data for the project so that later reads load the redeployed
    // content.
    ContentManagementManager.instance().invalidateCache(Project.of(pmv));
    String message = MessageFormat.format("Successful deployed ''{0}'' to process model version ''{1}'' in application ''{2}''.\r\n",
            getProjectName(), pmv.getVersionName(), pmv.getApplication().getName());
    context.logger().info(message);
  }

  private void logDeploymentInfo(DeploymentContext context)
  {
    new DeploymentInfo(pmv, getProjectName(), "Deploying")
            .log(context);
  }

  private void convertProject(DeploymentContext context)
  {
    // When the context does not request conversion, the project status and app config are not
    // refreshed here either.
    if (!context.convertProjects())
    {
      return;
    }
    IIvyProject ivyProject = IIvyProject.of(pmv);
    InMemoryProjectConversionLog log = new InMemoryProjectConversionLog();
    ProjectConverter converter = new ProjectConverter(
            pmv.getApplication(), ivyProject, log, false);
    converter.run();
    // After conversion, the pmv's status and app config are re-read so they match the converted
    // files.
    pmv.refreshProjectStatus();
    pmv.refreshAppConfig();
  }

  private static void refreshLoadedRdms(IProcessModelVersion pmv)
  {
    // Projects whose directory ends with the archive suffix are skipped; only directory-based
    // projects have their data models refreshed.
    if (IvyArchiveUtils.endsWithIarFileSuffix(pmv.getProjectDirectory()))
    {
      return;
    }

    for (IProjectResourceDataModel<? extends IResourceDataModel> projectModel : getProjectDataModelProviders(
            pmv.getProject()))
    {
      for (IResourceDataModel rdm : projectModel.getLoadedDataModels())
      {
        IResource resource = rdm.getResource();
        // Only models that are not in sync and whose resource still exists are refreshed; a model
        // whose resource is gone is left as it is.
        if (!rdm.isSynchron() && resource.exists())
        {
          rdm.refresh();
        }
      }
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static List<IProjectResourceDataModel<? extends IResourceDataModel>> getProjectDataModelProviders(IProject project)
  {
    // The raw List cast gives the mapped stream the declared wildcard element type; the result has
    // one entry per provider returned by the manager, in that order.
    return (List) IResourceDataModelProviderManager.instance().getResourceDataModelProviders().stream()
            .map(provider -> provider.getProjectDataModelFor(project))
            .collect(Collectors.toList());
  }

  private String getProjectName()
  {
    // Prefers the deployed location's name and falls back to the pmv's project name when no
    // location was given.
    if (projectLocation == null)
    {
      return pmv.project().name();
    }
    else
    {
      return projectLocation.name();
    }
  }
}
