/*
 * Deploys a project from a location into an existing process model version on the engine. The
 * public deploy overloads converge on deploy(context), which runs deployAsSystem through Sudo.
 * That method logs the target, synchronizes the project directory from the location, points the
 * version at the project's root folder, clears cached data models, checks the project version and
 * optionally converts it, then runs all "engine" resource deployers. Afterwards the version
 * receives a checksum of the location, is prepared and refreshed, and content management caches
 * for the project are invalidated.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.ProjectDeploymentValidator;
import ch.veltavan.ivy.deployment.internal.synch.ProjectDirectorySynchronizer;
import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;
import ch.veltavan.ivy.deployment.restricted.IProjectDeployer;
import ch.veltavan.ivy.deployment.restricted.IProjectDeploymentValidationMonitor;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.project.IvyProjectVersion;
import ch.veltavan.ivy.project.internal.IvyProjectManager;
import ch.veltavan.ivy.project.internal.version.ProjectConverter;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ServerToServerProjectDeployer implements IProjectDeployer
{
  private final IIvyProject ivyProject;
  private final IProcessModelVersionInternal pmv;
  /**
   * May be null; getProjectName then uses the ivy project's name, and the checksum becomes null.
   */
  private final ProjectLocation projectLocation;

  public ServerToServerProjectDeployer(ProjectLocation projectLocation, IProcessModelVersion pmvToDeployTo)
  {
    this.ivyProject = IvyProjectNavigationUtil.getIvyProject(pmvToDeployTo);
    this.pmv = (IProcessModelVersionInternal) pmvToDeployTo;
    this.projectLocation = projectLocation;
  }

  @Override
  public void validate(IProjectDeploymentValidationMonitor validationMonitor, IProgressMonitor monitor)
  {
    for (var issue : ProjectDeploymentValidator.create().validate(ivyProject, pmv, monitor))
    {
      // Issues are reported with no resource attached.
      validationMonitor.reportIssue(null, issue);
    }
  }

  @Override
  public void deploy(String userName, String hostName, IProgressMonitor monitor) throws Exception
  {
    deploy(userName, hostName, monitor, null);
  }

  @Override
  public void deploy(String userName, String hostName, IProgressMonitor monitor, IDeploymentLogger deploymentLogger) throws Exception
  {
    deploy(DeploymentContext.create().userName(userName).hostName(hostName).progressMonitor(monitor)
            .deploymentLogger(deploymentLogger).toDeploymentContext());
  }

  /**
   * Same as deploy: every resource deployer replaces what an earlier deployment left.
   */
  @Override
  public void reDeploy(String userName, String hostName, IProgressMonitor monitor, IDeploymentLogger deploymentLogger) throws Exception
  {
    deploy(userName, hostName, monitor, deploymentLogger);
  }

  /**
   * @return null: the project is deployed from its own location, no temporary copy is made
   */
  @Override
  public File getTemporaryProjectDirectory()
  {
    return null;
  }

  public void deploy(DeploymentContext context) throws Exception
  {
    // The check runs before Sudo, so a missing context fails at once with the parameter name.
    API.checkParameterNotNull(context, "context");
    Sudo.execute(() -> deployAsSystem(context));
  }

  private void deployAsSystem(DeploymentContext context) throws Exception
  {
    logDeploymentInfo(context);

    var projectDirectorySynchronizer = new ProjectDirectorySynchronizer(this.ivyProject.getProject(), projectLocation);
    var deployers = IProjectResourceDeployer.allOf("engine");
    // A null location passes this check; a location without a project descriptor stops deployment
    // before any file is synchronized.
    if ((this.projectLocation != null) && (!this.projectLocation.containsProjectDescriptor()))
    {
      throw new IllegalArgumentException("No valid project directory");
    }
    projectDirectorySynchronizer.synchronize(context);
    // Must follow synchronize, so that the version's project directory points at the synchronized
    // root folder.
    update(this.ivyProject);

    // Runs after synchronization, so the converter and the later data model query start from empty
    // caches.
    clearCaches();
    var log = new DeployProjectConversionLog(context.logger());
    var converter = new ProjectConverter(null, this.ivyProject, log, false);

    IResourcePersistencyService.instance().clearProjectPreferenceScopeContext(this.ivyProject.getProject());

    // Runs before conversion and resource deployment, so a project version that is not deployable
    // throws before anything is converted or deployed, although the files are already synchronized
    // by then.
    checkCompliant(ivyProject.getVersion());

    // The converter is built regardless of this flag, but conversion runs only when the context
    // asks for it.
    if (context.convertProjects())
    {
      converter.run();
    }

    IProjectProcessManager.of(ivyProject.project()).getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();

    IWorkflowProcessModelVersion wfPmv = IWorkflowProcessModelVersion.of(this.ivyProject.getProcessModelVersion());
    // Each deployer gets the same context, in the order that allOf returns them.
    for (IProjectResourceDeployer deployer : deployers)
    {
      deployer.deploy(wfPmv, context);
    }
    // Computed after the deployers have run; it is null for a directory or a null location and is
    // passed to setNewUpdate either way.
    String projectHash = ProjectHashCalculator.calculateCheckums(this.projectLocation);
    pmv.setNewUpdate(projectHash);
    pmv.prepare();
    pmv.refreshProjectStatus();
    pmv.refreshAppConfig();
    // Invalidated last, after the version is prepared and its status and application configuration
    // are refreshed.
    ContentManagementManager.instance().invalidateCache(Project.of(pmv));
    context.logger().info(MessageFormat.format("Successful deployed ''{0}'' to process model version ''{1}'' in application ''{2}''.\r\n", getProjectName(), this.pmv
            .getVersionName(), this.pmv.getApplication().getName()));
  }

  @SuppressWarnings("deprecation")
  private void checkCompliant(IvyProjectVersion version)
  {
    // Only a deployable project version may continue; the exception message names the project and
    // its version.
    if (!version.isDeployable())
    {
      throw new RuntimeException("Can only use project with version 80000 or newer, but got "
              + this.ivyProject + " on version " + version);
    }
  }

  private static void update(IIvyProject ivyProject)
  {
    IProcessModelVersionInternal pmv = (IProcessModelVersionInternal) ivyProject.getProcessModelVersion();
    // The filesystem root of the Eclipse project becomes the version's project directory.
    File rootFile = FileSystemResourcePersistencyService.getRootFile(ivyProject.getProject());
    pmv.setProjectDirectory(rootFile.getPath());
  }

  private void logDeploymentInfo(DeploymentContext context)
  {
    new DeploymentInfo(this.pmv, getProjectName(), "Deploying").log(context);
  }

  private void clearCaches()
  {
    clearResourceDataModelCaches();
    IResourcePersistencyService.instance()
            .clearProjectPreferenceScopeContext(this.ivyProject.getProject());
  }

  private void clearResourceDataModelCaches()
  {
    List<IProjectResourceDataModel<?>> models = getProjectDataModelProviders();
    for (IProjectResourceDataModel<?> model : models)
    {
      model.clearCache();
    }
  }

  @SuppressWarnings("rawtypes")
  private List<IProjectResourceDataModel<?>> getProjectDataModelProviders()
  {
    var result = new ArrayList<IProjectResourceDataModel<?>>();
    // Casts to the internal manager to reach its data model provider manager. Each provider yields
    // the project-level model of this project, so clearResourceDataModelCaches clears one cache
    // per provider.
    var providers = ((IvyProjectManager) IIvyProjectManager.instance()).getDataModelProviderManager().getResourceDataModelProviders();
    for (IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel> provider : providers)
    {
      result.add(provider.getProjectDataModelFor(this.ivyProject.project()));
    }
    return result;
  }

  private String getProjectName()
  {
    // Without a location, the name comes from the ivy project; otherwise it comes from the
    // location and is shown in the log lines.
    if(projectLocation == null)
    {
      return this.ivyProject.getName();
    }
    return this.projectLocation.name();
  }

}
