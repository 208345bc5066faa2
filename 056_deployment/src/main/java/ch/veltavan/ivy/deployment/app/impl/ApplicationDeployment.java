/*
 * Deploys a set of project locations into one application. All app configurations are stopped, the
 * projects are either only synchronized or fully deployed, and the configurations are restarted in
 * a finally block. A full deployment validates the projects and sorts one
 * ProcessModelVersionCreator per location. It then deactivates existing versions, copies
 * application folders, deploys each project, resolves libraries, and finally activates and
 * releases. The creator map, filled during validation, is the state every later step reads. The
 * set of extra deactivated versions carries dependents from deactivation over to activation.
 */
package ch.veltavan.ivy.deployment.app.impl;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.deployment.impl.DeploymentValidation;
import ch.veltavan.ivy.deployment.impl.ProcessModelVersionCreator;
import ch.veltavan.ivy.deployment.impl.ProjectHashCalculator;
import ch.veltavan.ivy.deployment.impl.ServerToServerProjectDeployer;
import ch.veltavan.ivy.deployment.synch.impl.ProjectDirectorySynchronizer;
import ch.veltavan.ivy.deployment.synch.impl.ProjectLocation;
import ch.veltavan.ivy.library.LibraryResolver;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.concurrent.Poll;

import java.io.IOException;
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

/**
 * Deploys a set of projects into an application.
 */
public class ApplicationDeployment {

  /**
   * Flags checked through deployment.options(); DEFAULTS holds only WAIT_FOR_ACTIVATION and cannot
   * be modified.
   */
  public static enum Option {
    ONLY_DEPLOY_IF_HASH_HAS_CHANGED,
    WAIT_FOR_ACTIVATION;

    public static final Set<Option> DEFAULTS =
            Collections.unmodifiableSet(EnumSet.of(WAIT_FOR_ACTIVATION));
  }

  /**
   * Static, so validation is serialized across all instances of this class, not only within one.
   */
  private static final Object VALIDATION_LOCK = new Object();

  /**
   * Insertion order matters: validate stores creators in dependency-sorted order, and deactivate,
   * doDeploy, activate and release all walk the map in that order.
   */
  private final Map<ProjectLocation, ProcessModelVersionCreator> pmvCreatorPerLocation = new LinkedHashMap<>();
  /**
   * Dependents that were not inactive when a deployed version was deactivated; activate turns them
   * back on after the deployed versions.
   */
  private final Set<IProcessModelVersion> additionalDeactivatedPmvs = new LinkedHashSet<>();
  private final Deployment deployment;

  public ApplicationDeployment(Deployment deployment) {
    this.deployment = deployment;
  }

  public void deploy() throws Exception {
    // Configurations are restarted even when deployment throws, and a failed restart is only
    // logged, so it cannot replace the original exception.
    try {
      deployment.app().stopAllConfigurations();
      if (onlySynchronize()) {
        synchronizeApplicationDirectory();
      } else {
        deployInternal();
      }
    } finally {
      try {
        deployment.app().startAllConfigurations();
      } catch (Exception ex) {
        deployment.context().log().error("Deployment failed: Can not start app config "+ex.getMessage(), ex);
      }
    }
  }

  /**
   * True only on an enterprise engine whose local cluster node is not master and only when
   * hash-only deployment was requested; every other case takes the full deployment path.
   */
  private boolean onlySynchronize() {
    if (!EngineMode.is(EngineMode.ENTERPRISE)) {
      return false;
    }
    var isMaster = IClusterManager.instance().getLocalClusterNode().isMaster();
    if (isMaster) {
      return false;
    }
    return deployment.options().contains(Option.ONLY_DEPLOY_IF_HASH_HAS_CHANGED);
  }

  private void synchronizeApplicationDirectory() throws Exception {
    new ApplicationFilesSynchronizer(deployment.app(), deployment.expandedRootDirectory(), deployment.projectLocations(), deployment.context()).synchronize();
  }

  private void deployInternal() throws Exception {
    // An empty list is only logged; the steps below then run over an empty map.
    if (deployment.projectLocations().isEmpty()) {
      deployment.context().log().info("No projects to deploy");
    }
    // When every project hash matches, versions are neither deactivated nor redeployed, but
    // application folders and project directories are still brought up to date.
    var isAlreadyDeployed = validate();
    if (isAlreadyDeployed) {
      deployment.context().log().info("Skipping deployment. All projects have the same hash. Synchronize project directories only.");
      deployApplicationFolders();
      synchronizeProjectDirectories();
      return;
    }
    // Existing versions become inactive before any files change. Libraries are resolved after
    // every project is deployed and before activation.
    deactivate();
    deployApplicationFolders();
    doDeploy();
    resolveAndFixLibraries();
    activate();
    release();
  }

  private boolean validate() throws Exception {
    synchronized (VALIDATION_LOCK) { // Only one validation at the same time!
      // finishValidation runs in the finally block whether validation returns early, passes or
      // throws.
      var newDeploymentValidator = DeploymentValidation.create();
      try {
        var unsortedMap = new LinkedHashMap<ProjectLocation, ProcessModelVersionCreator>();
        for(var projectLocation: deployment.projectLocations()) {
          var project = newDeploymentValidator.prepareIvyProject(projectLocation, deployment.app());
          var pmvCreator = new ProcessModelVersionCreator(deployment.app(), project, deployment.context().options());
          unsortedMap.put(projectLocation, pmvCreator);
        }
        // DependencySorter reorders the creators before they are stored, so every later loop
        // handles projects in the sorted order.
        pmvCreatorPerLocation.putAll(new DependencySorter(unsortedMap).sortByDependencies());

        // The hash shortcut skips the YAML and process model version checks entirely.
        if (deployment.options().contains(Option.ONLY_DEPLOY_IF_HASH_HAS_CHANGED) && isAlreadyDeployed()) {
          return true;
        }
        validateYamlAndPmvs(newDeploymentValidator);
        return false;
      } finally {
        newDeploymentValidator.finishValidation();
      }
    }
  }

  /**
   * True only if each location already has a version whose stored hash is non-empty and equals the
   * location's checksum. A missing version, an empty stored hash or a changed project returns
   * false at the first such project. With no locations the loop does not run and the result is
   * true.
   */
  private boolean isAlreadyDeployed() {
    for (var entry : pmvCreatorPerLocation.entrySet()) {
      var projectLocation = entry.getKey();
      var pmvCreator = entry.getValue();
      var existingPmv = pmvCreator.getExistingPmv();
      if (existingPmv == null) {
        return false;
      }
      IProcessModelVersionInternal pmv = existingPmv;
      var oldProjectHash = pmv.getProjectHash();
      var newProjectHash = ProjectHashCalculator.checksum(projectLocation);
      if (StringUtils.isEmpty(oldProjectHash) || !oldProjectHash.equals(newProjectHash)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Reached only after isAlreadyDeployed returned true, so every creator has an existing version
   * here; the refresh follows after all directories are synchronized.
   */
  private void synchronizeProjectDirectories() throws IOException, CoreException, ResourceDataModelException {
    for (var entry : pmvCreatorPerLocation.entrySet()) {
      var projectLocation = entry.getKey();
      var pmv = entry.getValue().getExistingPmv();
      var projectDirectorySynchronizer = new ProjectDirectorySynchronizer(IProcessModelVersionInternal.of(pmv).getEclipseProject(), projectLocation);
      projectDirectorySynchronizer.synchronize(deployment.context());
    }
    refreshProjects();
  }

  /**
   * For each existing version, refreshes its project status and has resource data model providers
   * created and started for it.
   */
  private void refreshProjects() throws ResourceDataModelException {
    for(var creator : pmvCreatorPerLocation.values()) {
      IProcessModelVersionInternal pmv = creator.getExistingPmv();
      pmv.refreshProjectStatus();
      IResourceDataModelProviderManager.instance().ensureAllAreCreatedAndStartedFor(pmv);
    }
  }

  /**
   * Both checks add to one list before anything is thrown, so a single DeploymentException names
   * every failed item.
   */
  private void validateYamlAndPmvs(DeploymentValidation newDeploymentValidator) {
    var errorList = new ArrayList<String>();
    validateAppYaml(errorList);
    validatePmvs(newDeploymentValidator, errorList);
    if (!errorList.isEmpty()) {
      throw new DeploymentException("Validation errors in "+errorList);
    }
  }

  private void validateAppYaml(List<String> errorList) {
    new ApplicationConfigDeployer(deployment.app(), deployment.expandedRootDirectory(), deployment.context().log())
            .validate(errorList);
  }

  private void validatePmvs(DeploymentValidation deploymentValidator, List<String> errorList) {
    for (var pmvCreator : pmvCreatorPerLocation.values()) {
      IProject project = pmvCreator.project();
      IProcessModelVersionInternal targetPmv = pmvCreator.getExistingPmv();
      new PmvValidator(project, targetPmv, pmvCreator.getProjectName(), deploymentValidator, deployment.context().log())
              .validate(errorList);
    }
  }

  /**
   * A creator without an existing version returns null, which deactivatePmv skips.
   */
  private void deactivate() throws Exception {
    for (ProcessModelVersionCreator pmvCreator : pmvCreatorPerLocation.values()) {
      var pmv = pmvCreator.getExistingPmv();
      deactivatePmv(pmv);
    }
  }

  /**
   * Versions that are already inactive or in error are skipped. Otherwise its dependents are
   * recorded and deactivateDependentProcessModelVersions is called. The state is then polled until
   * it leaves DEACTIVATING or the poll times out, and any state other than INACTIVE fails the
   * deployment.
   */
  private void deactivatePmv(IProcessModelVersion pmv) throws Exception {
    if(pmv == null
            || pmv.getActivityOperationState() == ActivityOperationState.INACTIVE
            || pmv.getActivityOperationState() == ActivityOperationState.ERROR)
    {
      return;
    }

    deployment.context().log().info("Deactivate process model version '"+ pmv.getVersionName() + "'.");
    // Recorded before deactivation, while their states still show which ones were not inactive.
    additionalDeactivatedPmvs.addAll(getAllDependentNotInactive(pmv));

    pmv.deactivateDependentProcessModelVersions();
    Poll.await()
      .untilOrTimeout(() -> pmv.getActivityOperationState() != ActivityOperationState.DEACTIVATING);

    if (pmv.getActivityOperationState() == ActivityOperationState.INACTIVE) {
      return;
    }
    throw new DeploymentException(
      "Deactivation of process model version '"+pmv.getVersionName()+"' failed.");
  }

  private static List<IProcessModelVersion> getAllDependentNotInactive(IProcessModelVersion pmv) {
    return pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT).stream()
      .filter(dependentPmv -> dependentPmv.getActivityOperationState() != ActivityOperationState.INACTIVE)
      .toList();
  }

  private void deployApplicationFolders() {
    new ApplicationConfigDeployer(deployment.app(), deployment.expandedRootDirectory(), deployment.context().log())
            .deploy();
    new ApplicationWebappDeployer(deployment.app(), deployment.expandedRootDirectory(), deployment.context().log())
            .deploy();
  }

  /**
   * getOrCreate runs inside Sudo.get, and projects are deployed one at a time in sorted order.
   */
  private void doDeploy() throws Exception {
    for (var entry : pmvCreatorPerLocation.entrySet()) {
      var projectLocation = entry.getKey();
      var pmv = Sudo.get(() -> entry.getValue().getOrCreate());
      deployPmv(projectLocation, pmv);
    }
  }

  private void deployPmv(ProjectLocation projectLocation, IProcessModelVersion pmv) throws Exception {
    new ServerToServerProjectDeployer(projectLocation, pmv).deploy(deployment.context());
    // Once the context log reports errors after a project, the remaining projects are not
    // deployed.
    if (deployment.context().log().errors()) {
      throw new DeploymentException("Errors during deployment of project '" + pmv.getProcessModel().getName()
              + "' to version " + pmv.getVersionName() + "' in application " + deployment.app().getName());
    }
  }

  private void resolveAndFixLibraries() {
    // doDeploy called getOrCreate for every creator, so each has a version here; versions without
    // a library are left out.
    var libraries = pmvCreatorPerLocation.values().stream()
            .map(ProcessModelVersionCreator::getExistingPmv)
            .map(IProcessModelVersion::getLibrary)
            .filter(library -> library != null)
            .toList();

    new LibraryResolver(deployment.context().log(), libraries)
            .resolveAndFix();
  }

  private void activate() throws Exception {
    // Returning here does not stop the release step that follows in deployInternal.
    if (!deployment.context().options().targetState().shouldActivate()) {
      return;
    }

    ArrayList<IProcessModelVersion> pmvs = new ArrayList<>(pmvCreatorPerLocation.values().stream()
            .map(ProcessModelVersionCreator::getExistingPmv)
            .collect(Collectors.toList()));

    // Dependents deactivated earlier are activated after the deployed versions.
    pmvs.addAll(additionalDeactivatedPmvs);

    for(IProcessModelVersion pmv : pmvs) {
      activatePmv(pmv);
    }

    // The wait happens only when WAIT_FOR_ACTIVATION is set and the application itself is active.
    if (deployment.options().contains(Option.WAIT_FOR_ACTIVATION)
            && deployment.app().getActivityState() == ActivityState.ACTIVE) {
      waitForActivation(pmvs);
    }
  }

  /**
   * The process model is activated first if it is inactive, then the version's required versions
   * are activated.
   */
  private void activatePmv(IProcessModelVersion pmv) {
    deployment.context().log().info("Activate process model version '"+pmv.getVersionName() +"'");
    activateProcessModel(pmv);
    pmv.activateRequiredProcessModelVersions();
  }

  private static void activateProcessModel(IProcessModelVersion pmv) {
    IProcessModel pm = pmv.getProcessModel();
    if (pm.getActivityState() == ActivityState.INACTIVE) {
      pm.activate();
    }
  }

  private void release() {
    if (!deployment.context().options().targetState().shouldRelease()) {
      return;
    }

    for (var pmvCreator : pmvCreatorPerLocation.values()) {
      IProcessModelVersionInternal pmv = pmvCreator.getExistingPmv();
      releasePmv(pmv);
    }
  }

  private void releasePmv(IProcessModelVersion pmv) {
    // Skipped when the model's released version already equals this one, so redeploying the
    // released version logs nothing.
    var releasePmv = pmv.getProcessModel().getReleasedProcessModelVersion();
    if (ObjectUtils.notEqual(releasePmv, pmv)) {
      deployment.context().log().info("Release process model version '" + pmv.getVersionName()+"'");
      pmv.release();
    }
  }

  private void waitForActivation(List<IProcessModelVersion> pmvs) throws Exception {
    deployment.context().log().info("Wait until all deployed process model versions reach state '"
            + ActivityOperationState.ACTIVE.toString() + "'");
    waitUntilPmvsHaveLeftStateActivating(pmvs);
    checkAllPmvsHaveReachedStateActive(pmvs);
    deployment.context().log().info("All the deployed process model versions have reached state '"
            + ActivityOperationState.ACTIVE.toString() + "'");
  }

  /**
   * Versions are polled one after another, each with its own five-minute timeout, so three
   * versions can wait up to fifteen minutes in total.
   */
  private static void waitUntilPmvsHaveLeftStateActivating(List<IProcessModelVersion> pmvs) throws Exception {
    for (var pmv : pmvs) {
      Poll.await()
        .withTimeout(5, TimeUnit.MINUTES).untilOrTimeout(
          () -> pmv.getActivityOperationState() != ActivityOperationState.ACTIVATING);
    }
  }

  /**
   * Collects every version that is not ACTIVE, adding the error message for those in ERROR, and
   * throws one exception that lists them all instead of stopping at the first.
   */
  private static void checkAllPmvsHaveReachedStateActive(List<IProcessModelVersion> pmvs) {
    var pmvsNotReachedState = new ArrayList<String>();
    for (var pmv : pmvs) {
      var pmvState = pmv.getActivityOperationState();
      if (pmvState != ActivityOperationState.ACTIVE) {
        var pmvText = pmv.getVersionName() + " state '" + pmvState + "'";
        if (pmvState == ActivityOperationState.ERROR) {
          pmvText += " message '" + pmv.getErrorMessage() + "'";
        }
        pmvsNotReachedState.add(pmvText);
      }
    }
    if (!pmvsNotReachedState.isEmpty()) {
      // Each entry starts on a new line, and joining with ", " leaves the comma at the end of the
      // previous entry.
      var pmvStr = pmvsNotReachedState.stream()
        .map(text -> "\n" + text)
        .collect(Collectors.joining(", "));
      throw new DeploymentException("The following process model versions have not reached state '" +
              ActivityOperationState.ACTIVE + "':" + pmvStr);
    }
  }

}
