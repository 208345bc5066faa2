/*
 * Deploys a set of project directories into one application. On the cluster master it builds a
 * ProcessModelVersionCreator per project, sorts these by dependency and validates them. If hash
 * checking is on and no project changed, it only syncs directories and app folders. Otherwise it
 * deactivates existing pmvs, copies the app folders, deploys each project, fixes libraries, then
 * activates and releases as the target state asks. Other nodes only synchronize the application
 * files. App configurations are stopped for the whole run and restarted afterwards.
 */
package ch.veltavan.ivy.deployment.internal.app;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.internal.DeploymentValidation;
import ch.veltavan.ivy.deployment.internal.ProjectHashCalculator;
import ch.veltavan.ivy.deployment.internal.ServerToServerProjectDeployer;
import ch.veltavan.ivy.deployment.internal.auto.ProcessModelVersionCreator;
import ch.veltavan.ivy.deployment.internal.synch.ProjectDirectorySynchronizer;
import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;
import ch.veltavan.ivy.library.LibraryResolver;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.StringUtil;
import ch.veltavan.util.concurrent.Poll;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ApplicationDeployment
{
  public enum Option
  {
    /**
     * Validate to prove plausibility of configuration and projects available
     */
    VALIDATE,

    /**
     * Deploy only if the project file hash value has changed
     * for at least one project
     */
    ONLY_DEPLOY_IF_HASH_HAS_CHANGED,

    /**
     * Wait after activation until all deployed process model versions have left the activating state
     */
    WAIT_FOR_ACTIVATION
    ;

    /**
     * The defaults validate and wait for activation but do not skip unchanged projects.
     */
    public static final Set<Option> DEFAULTS = Collections.unmodifiableSet(EnumSet.of(
            VALIDATE,
            WAIT_FOR_ACTIVATION));
  }

  /**
   * The lock is static, so validations from all ApplicationDeployment instances in this JVM run
   * one at a time, even for different applications.
   */
  private static final Object VALIDATION_LOCK = new Object();

  private final IApplicationInternal app;
  /**
   * Filled by validate in the order returned by DependencySorter; the LinkedHashMap keeps that
   * order for every later step.
   */
  private final Map<ProjectLocation, ProcessModelVersionCreator> pmvCreatorPerLocation = new LinkedHashMap<>();
  /**
   * Holds dependents that were active when a deployed pmv was deactivated, so activate can bring
   * them back too.
   */
  private final Set<IProcessModelVersion> additionalDeactivatedPmvs = new LinkedHashSet<>();
  private final ErrorAwareDeploymentLogger log;

  private final DeploymentOptions options;
  private final Path deployApplicationRootDir;
  private final List<ProjectLocation> projectLocations;
  private final DeploymentContext context;
  private final Set<Option> appOptions;

  public ApplicationDeployment(IApplication application,
          Path deployApplicationRootDir,
          List<ProjectLocation> projectLocations,
          DeploymentContext context,
          EnumSet<Option> options)
  {
    this.app = (IApplicationInternal) application;
    this.deployApplicationRootDir = deployApplicationRootDir;
    this.projectLocations = projectLocations;
    // Copying the set means later changes to the caller's EnumSet do not affect this deployment.
    this.appOptions = Collections.unmodifiableSet(EnumSet.copyOf(options));
    // Sorts the caller's list in place by ProjectLocation's natural order, so the caller also sees
    // the new order.
    Collections.sort(projectLocations);
    this.log = new ErrorAwareDeploymentLogger(context.logger());
    this.options = context.options();
    // The derived context carries the error-tracking logger, so errors logged by the project
    // deployers set the flag that deployPmv checks.
    this.context = DeploymentContext.create(context)
            .deploymentLogger(log)
            .toDeploymentContext();
  }

  public void deploy() throws Exception
  {
    try
    {
      // Configurations stay stopped for the whole deployment; the finally block restarts them even
      // when deployment throws.
      app.stopAllConfigurations();

      if (IClusterManager.instance().getLocalClusterNode().isMaster())
      {
        deployInternal();
      }
      else
      {
        synchronizeApplicationDirectory();
      }
    }
    finally
    {
      try
      {
        app.startAllConfigurations();
      }
      catch (Exception ex)
      {
        // A start failure is only logged, so it does not replace an exception already thrown from
        // the try block.
        log.error("Deployment failed: Can not start app config "+ex.getMessage(), ex);
      }
    }
  }

  private void synchronizeApplicationDirectory() throws Exception
  {
    new ApplicationFilesSynchronizer(app, deployApplicationRootDir, projectLocations, context)
            .synchronize();
  }

  /**
   * Deploys the projects to their process model versions.
   */
  private void deployInternal() throws Exception
  {
    // An empty list only logs a message; the remaining steps then run over an empty map.
    if (projectLocations.isEmpty())
    {
      log.info("No projects to deploy");
    }

    var isAlreadyDeployed = validate();
    if (isAlreadyDeployed)
    {
      log.info("Skipping deployment. All projects have the same hash. Synchronize project directories only.");
      // Unchanged projects still get their app folders deployed and their directories synced, but
      // no deactivation, redeploy or activation.
      deployApplicationFolders();
      synchronizeProjectDirectories();
      return;
    }

    // Existing pmvs must be inactive before projects are deployed over them; libraries are
    // resolved only once every project is deployed, and activation comes before release.
    deactivate();
    deployApplicationFolders();
    doDeploy();
    resolveAndFixLibraries();
    activate();
    release();
  }

  private boolean validate() throws Exception
  {
    synchronized (VALIDATION_LOCK)
    {
    DeploymentValidation newDeploymentValidator = DeploymentValidation.create();
      try
      {
        LinkedHashMap<ProjectLocation, ProcessModelVersionCreator> unsortedMap = new LinkedHashMap<>();

        for (ProjectLocation projectLocation : projectLocations)
        {
          IProject project = newDeploymentValidator
                  .prepareIvyProject(projectLocation, app);
          ProcessModelVersionCreator pmvCreator = new ProcessModelVersionCreator(app, project, options);
          unsortedMap.put(projectLocation, pmvCreator);
        }

        // Dependency Sort for correct implicit provided dependencies
        pmvCreatorPerLocation.putAll(new DependencySorter(unsortedMap).sortByDependencies());

        // The hash check runs before validation, so an unchanged deployment also skips the
        // app.yaml and pmv validation.
        if (appOptions.contains(Option.ONLY_DEPLOY_IF_HASH_HAS_CHANGED))
        {
          if (isAlreadyDeployed()) {
            return true;
          }
        }
        if (appOptions.contains(Option.VALIDATE))
        {
          validateYamlAndPmvs(newDeploymentValidator);
        }
        return false;
      }
      finally
      {
        // finishValidation runs whether validation returns, skips or throws.
        newDeploymentValidator.finishValidation();
      }
    }
  }

  private boolean isAlreadyDeployed()
  {
    for (var entry : pmvCreatorPerLocation.entrySet())
    {
      ProjectLocation projectLocation = entry.getKey();
      ProcessModelVersionCreator pmvCreator = entry.getValue();
      var existingPmv = pmvCreator.getExistingPmv();
      // A project without an existing pmv counts as changed. For example, with two unchanged
      // projects and one new one, the result is false and a full deployment runs.
      if (existingPmv == null)
      {
        return false;
      }
      var oldProjectHash = existingPmv.getProjectHash();
      var newProjectHash = ProjectHashCalculator.calculateCheckums(projectLocation);
      // An empty stored hash never matches, so a pmv without a recorded hash is always redeployed.
      if (StringUtils.isEmpty(oldProjectHash) || !oldProjectHash.equals(newProjectHash))
      {
        return false;
      }
    }
    return true;
  }

  private void synchronizeProjectDirectories() throws IOException,
          CoreException, ResourceDataModelException
  {
    for (var entry : pmvCreatorPerLocation.entrySet())
    {
      var projectLocation = entry.getKey();
      // Only reached when isAlreadyDeployed returned true, which guarantees every creator has an
      // existing pmv.
      var pmv = entry.getValue().getExistingPmv();

      var projectDirectorySynchronizer = new ProjectDirectorySynchronizer(pmv.getProject(), projectLocation);
      projectDirectorySynchronizer.synchronize(context);
    }
    refreshProjects();
  }

  private void refreshProjects() throws ResourceDataModelException
  {
    for (var entry : pmvCreatorPerLocation.values())
    {
      var pmv = entry.getExistingPmv();
      pmv.refreshProjectStatus();
      // After syncing, each pmv's status is re-read and its resource data models are created and
      // started.
      IResourceDataModelProviderManager.instance().ensureAllAreCreatedAndStartedFor(pmv);
    }
  }

  private void validateYamlAndPmvs(DeploymentValidation newDeploymentValidator)
  {
    ArrayList<String> errorList = new ArrayList<>();
    validateAppYaml(errorList);
    validatePmvs(newDeploymentValidator, errorList);
    // Problems are collected first, so one exception lists app.yaml and every failing project
    // together.
    if (!errorList.isEmpty())
    {
      throw new DeploymentException("Validation errors in "+errorList);
    }
  }

  private void validateAppYaml(List<String> errorList)
  {
    new ApplicationConfigDeployer(this.app, this.deployApplicationRootDir, this.log)
      .validate(errorList);
  }

  private void validatePmvs(DeploymentValidation deploymentValidator, List<String> errorList)
  {
    for (ProcessModelVersionCreator pmvCreator : pmvCreatorPerLocation.values())
    {
      IProject project = pmvCreator.project();
      // Null for a project that has no pmv yet; PmvValidator receives it as it is.
      IProcessModelVersionInternal targetPmv = pmvCreator.getExistingPmv();
      new PmvValidator(
              project, targetPmv, pmvCreator.getProjectName(),
              deploymentValidator, log)
                  .validate(errorList);
    }
  }

  private void deactivate() throws Exception
  {
    for (ProcessModelVersionCreator pmvCreator : pmvCreatorPerLocation.values())
    {
      IProcessModelVersion pmv = pmvCreator.getExistingPmv();
      deactivatePmv(pmv);
    }
  }

  private void deactivatePmv(IProcessModelVersion pmv) throws Exception
  {
    // Null pmvs (new projects), inactive pmvs and pmvs in the error state are skipped.
    if ((pmv != null) && (pmv.getActivityOperationState() != ActivityOperationState.INACTIVE)
            && (pmv.getActivityOperationState() != ActivityOperationState.ERROR))
    {
      log.info("Deactivate process model version '"+pmv.getVersionName()+"'.");
      // Dependents that are still active are recorded before they get deactivated, so activate can
      // reactivate them.
      additionalDeactivatedPmvs.addAll(getAllDependentNotInactive(pmv));
      pmv.deactivateDependentProcessModelVersions();
      // Waits, with Poll's default timeout, until the state leaves DEACTIVATING; any state other
      // than INACTIVE afterwards aborts the deployment.
      Poll.await().
        untilOrTimeout(() -> pmv.getActivityOperationState() !=  ActivityOperationState.DEACTIVATING);
      if (! (pmv.getActivityOperationState() == ActivityOperationState.INACTIVE))
      {
        throw new DeploymentException("Deactivation of process model version '"+pmv.getVersionName()+"' failed.");
      }
    }
  }

  private static List<IProcessModelVersion> getAllDependentNotInactive(IProcessModelVersion pmv)
  {
    List<IProcessModelVersion> dependentPmvs = pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT);
    return dependentPmvs.stream()
        .filter(dependentPmv -> dependentPmv.getActivityOperationState() != ActivityOperationState.INACTIVE)
        .collect(Collectors.toList());
  }

  private void deployApplicationFolders()
  {
    new ApplicationConfigDeployer(this.app, this.deployApplicationRootDir, this.log)
      .deploy();
    new ApplicationWebappDeployer(this.app, this.deployApplicationRootDir, this.log)
      .deploy();
  }

  private void doDeploy() throws Exception
  {
    for (var entry : pmvCreatorPerLocation.entrySet())
    {
      ProjectLocation projectLocation = entry.getKey();
      // getOrCreate creates the pmv for new projects; the later steps call getExistingPmv and rely
      // on this having run.
      IProcessModelVersion pmv = entry.getValue().getOrCreate();
      deployPmv(projectLocation, pmv);
    }
  }

  private void deployPmv(ProjectLocation projectLocation, IProcessModelVersion pmv)
          throws Exception
  {
    new ServerToServerProjectDeployer(projectLocation, pmv).deploy(this.context);

    // The error flag is shared and only ever set, so the first project whose deployers logged an
    // error ends the loop with an exception.
    if (log.hasError()) {
      throw new DeploymentException("Errors during deployment of project '"
              + pmv.getProcessModel().getName() + "' to version "
              + pmv.getVersionName() + "' in application " + app.getName());
    }
  }

  private void resolveAndFixLibraries()
  {
    List<ILibrary> libraries = pmvCreatorPerLocation.values().stream()
            .map(creator -> creator.getExistingPmv())
            .map(pmv -> pmv.getLibrary())
            .filter(library -> library != null)
            .collect(Collectors.toList());
    new LibraryResolver(context.log(), libraries).resolveAndFix();
  }

  private void activate() throws Exception
  {
    // If the target state does not ask for activation, the deployed pmvs and the recorded
    // dependents all stay deactivated.
    if (!this.options.targetState().shouldActivate())
    {
      return;
    }

    List<IProcessModelVersion> pmvs = new ArrayList<>(pmvCreatorPerLocation.values().stream()
            .map(creator -> creator.getExistingPmv())
            .collect(Collectors.toList()));

    // Recorded dependents are appended after the deployed pmvs, so they are activated last.
    pmvs.addAll(additionalDeactivatedPmvs);

    for (IProcessModelVersion pmv : pmvs)
    {
      activatePmv(pmv);
    }
    // Waiting is skipped when the option is off or the application itself is not ACTIVE.
    if (appOptions.contains(Option.WAIT_FOR_ACTIVATION)
        && app.getActivityState() == ActivityState.ACTIVE)
    {
      waitForActivation(pmvs);
    }
  }

  private void activatePmv(IProcessModelVersion pmv)
  {
    log.info("Activate process model version '"+pmv.getVersionName()+"'.");
    activateProcessModel(pmv);
    // The process model is activated first if it is inactive; then the pmv's required versions are
    // activated.
    pmv.activateRequiredProcessModelVersions();
  }

  private static void activateProcessModel(IProcessModelVersion pmv)
  {
    IProcessModel processModel = pmv.getProcessModel();
    if (processModel.getActivityState() == ActivityState.INACTIVE)
    {
      processModel.activate();
    }
  }

  private void release()
  {
    if (!this.options.targetState().shouldRelease())
    {
      return;
    }

    for (ProcessModelVersionCreator pmvCreator : pmvCreatorPerLocation.values())
    {
      IProcessModelVersion pmv = pmvCreator.getExistingPmv();
      releasePmv(pmv);
    }
  }

  private void releasePmv(IProcessModelVersion pmv)
  {
    IProcessModelVersion releasePmv = pmv.getProcessModel().getReleasedProcessModelVersion();
    // Releases only when the pmv is not already the released version; notEqual also handles a null
    // released version.
    if (ObjectUtils.notEqual(releasePmv, pmv))
    {
      log.info("Release process model version '"+pmv.getVersionName()+"'.");
      pmv.release();
    }
  }

  private void waitForActivation(List<IProcessModelVersion> pmvs) throws Exception
  {
    log.info("Wait until all deployed process model versions reach state '"
            + ActivityOperationState.ACTIVE.toString() + "'");
    waitUntilPmvsHaveLeftStateActivating(pmvs);
    checkAllPmvsHaveReachedStateActive(pmvs);
    log.info("All the deployed process model versions have reached state '"
            + ActivityOperationState.ACTIVE.toString() + "'");
  }

  private static void waitUntilPmvsHaveLeftStateActivating(List<IProcessModelVersion> pmvs) throws Exception
  {
    for (IProcessModelVersion pmv : pmvs)
    {
      // Each pmv has its own five-minute limit, so three slow pmvs can take up to fifteen minutes;
      // any pmv still not ACTIVE afterwards is reported by the check that follows.
      Poll.await().withTimeout(5, TimeUnit.MINUTES)
        .untilOrTimeout(
          () -> pmv.getActivityOperationState() != ActivityOperationState.ACTIVATING);
    }
  }

  private static void checkAllPmvsHaveReachedStateActive(List<IProcessModelVersion> pmvs)
  {
    List<String> pmvsNotReachedState = new ArrayList<>();
    for (IProcessModelVersion pmv : pmvs)
    {
      ActivityOperationState pmvState = pmv.getActivityOperationState();
      if (pmvState != ActivityOperationState.ACTIVE)
      {
        String pmvText = pmv.getVersionName() + " state '" + pmvState + "'";
        // Only the ERROR state adds the pmv's error message, for example "v2 state 'ERROR' message
        // '...'".
        if (pmvState == ActivityOperationState.ERROR)
        {
          pmvText += " message '" + pmv.getErrorMessage() + "'";
        }
        pmvsNotReachedState.add(pmvText);
      }
    }
    if (!pmvsNotReachedState.isEmpty())
    {
      // Each entry is prefixed with a newline, so the exception lists one pmv per line.
      String pmvStr = StringUtil.join(pmvsNotReachedState, (text) -> "\n" + text);
      throw new DeploymentException("The following process model versions have not reached state '"
              + ActivityOperationState.ACTIVE.toString() + "':" + pmvStr);
    }
  }

  /**
   * Forwards every call to the wrapped logger and records whether an error was logged; warnings do
   * not set the flag.
   */
  private static class ErrorAwareDeploymentLogger implements IDeploymentLogger
  {
    private final IDeploymentLogger logger;
    /**
     * Set by both error overloads and never cleared, so it stays true for the rest of the
     * deployment.
     */
    private boolean hasError = false;

    public ErrorAwareDeploymentLogger(IDeploymentLogger logger)
    {
      this.logger = logger;
    }

    @Override
    public void info(String message)
    {
      logger.info(message);
    }

    @Override
    public void warning(String message)
    {
      logger.warning(message);
    }

    @Override
    public void warning(String message, Throwable t)
    {
      logger.warning(message, t);
    }

    @Override
    public void error(String message)
    {
      hasError = true;
      logger.error(message);
    }

    @Override
    public void error(String message, Throwable t)
    {
      hasError = true;
      logger.error(message, t);
    }

    public boolean hasError()
    {
      return hasError;
    }
  }
}
