/*
 * Brings the project folders of a cluster node's application in line with process model versions
 * that another node has already deployed, then validates them. synchronize handles the given
 * source locations one at a time. For each location, waitForPmv polls until that project has a
 * deployed pmv whose required libraries already have projects. That pmv's folder is then filled
 * from the source when it is missing or empty. A target whose checksums differ aborts the run
 * after the folders written so far are cleaned. Validation and the copying of the config and
 * webapp folders happen only when at least one project was synchronized.
 */
package ch.veltavan.ivy.deployment.internal.app;

import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.IProcessModelVersionInternal;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.internal.DeploymentInfo;
import ch.veltavan.ivy.deployment.internal.DeploymentValidation;
import ch.veltavan.ivy.deployment.internal.ProjectHashCalculator;
import ch.veltavan.ivy.deployment.internal.auto.ExistingPmvProvider;
import ch.veltavan.ivy.deployment.internal.synch.CleanProjectLocation;
import ch.veltavan.ivy.deployment.internal.synch.ProjectDirectorySynchronizer;
import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.date.Timeout;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

final class ApplicationFilesSynchronizer {

  /**
   * A fresh countdown is started from this on each waitForPmv call, so the one minute applies to
   * finding each project, not to the whole run.
   */
  private static final Timeout TIMEOUT = Timeout.of(Duration.ofMinutes(1));

  private final IApplicationInternal targetApplication;
  private final List<ProjectLocation> projectLocations;
  private final DeploymentContext context;
  /**
   * Passed on to the config and webapp deployers; ApplicationWebappDeployer skips its copy when
   * this is null.
   */
  private final Path deployApplicationRootDir;


  ApplicationFilesSynchronizer(IApplicationInternal targetApplication,
          Path deployApplicationRootDir, List<ProjectLocation> projectLocations, DeploymentContext context) {
    this.targetApplication = targetApplication;
    this.deployApplicationRootDir = deployApplicationRootDir;
    this.projectLocations = projectLocations;
    this.context = context;
  }


  void synchronize() throws Exception {
    context.logger().info("Running on a slave cluster node. Only synchronize project files and validate them. Deployment is done on master.");
    // Mutable copy, so handled projects can be removed without touching the caller's list; the
    // loop ends only when every project is handled or an exception escapes.
    var notSynchedProjects = new ArrayList<>(projectLocations);
    var synchedPmvs = new ArrayList<Result>();
    while(!notSynchedProjects.isEmpty()) {
      var result = waitForPmv(notSynchedProjects);
      // waitForPmv only returns locations from this list, so removing it here shrinks the list on
      // every pass and each project is handled once.
      notSynchedProjects.remove(result.sourceLocation);
      logDeploymentInfo(result);
      // Three cases: an absent or empty target folder is filled; an existing folder with different
      // checksums is rejected; identical checksums need no work.
      if (isTargetProjectMissing(result)) {
        synchronizeFiles(result);
        refreshProject(result);
        // Only newly filled pmvs are recorded, so later cleanup and validation never touch folders
        // that were already up to date.
        synchedPmvs.add(result);
      } else if (isTargetOutdated(result)) {
        // Cleans the folders written earlier in this run before failing, so they are not left in
        // place after the exception.
        cleanSynchronizedPmvs(synchedPmvs);
        throw new DeploymentException("Already another project version available for '" + result.targetPmv.getName()
        + "'. Not allowed to redeploy another version in same Docker Image of a cluster node. Create a new image instead.");
      } else {
        context.logger().info("Project files are up to date. Nothing to synchronize or validate.");
      }
    }
    // If every target was already up to date, nothing is validated or copied.
    if (!synchedPmvs.isEmpty()) {
      validate(synchedPmvs);
      copyApplicationFolders();
    }
  }

  private void logDeploymentInfo(Result result) {
    new DeploymentInfo(result.targetPmv, result.targetPmv.getName(), "Synchronizing")
    .log(context);
  }

  private void cleanSynchronizedPmvs(List<Result> synchedPmvs) {
    synchedPmvs.forEach(this::cleanPmv);
  }

  /**
   * IOException is wrapped because this runs as a method reference inside forEach, which cannot
   * throw checked exceptions.
   */
  private void cleanPmv(Result pmv) {
    try {
      new CleanProjectLocation(pmv.targetLocation).clean(context);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Polls until the master has deployed a pmv for one of the given projects
   * whose required pmvs are already synchronized.
   */
  private Result waitForPmv(ArrayList<ProjectLocation> notSynchedProjects)
          throws TimeoutException, ResourceDataModelException {
    var timeout = TIMEOUT.start();
    // Each round rechecks every remaining project; a pmv whose required libraries lack a project
    // is skipped and can qualify in a later call, once those libraries' pmvs have projects.
    while(timeout.notReached()) {
      for (var projectLocation : notSynchedProjects) {
        Optional<IProcessModelVersionInternal> existingPmv = getExistingPmvFor(projectLocation);
        if (!existingPmv.isPresent()) {
          continue;
        }
        if (!isDeployed(existingPmv.get())) {
          continue;
        }
        
        if (requiredPmvsAreAlreadySynched(existingPmv.get())) {
          return new Result(existingPmv.get(), projectLocation);
        }
      }
    }
    
    // Reached only when the limit expires; the message lists each project still unhandled, joined
    // by commas, e.g. 'a,b'.
    throw new TimeoutException("Process model versions were not created by master for the following projects '"
              + notSynchedProjects.stream().map(ProjectLocation::name).collect(Collectors.joining(","))+ "'");
  }

  /**
   * A pmv counts as deployed as soon as it carries a project hash.
   */
  private boolean isDeployed(IProcessModelVersionInternal pmv) {
    if (pmv.getProjectHash() != null) {
      return true;
    }
    return false;
  }

  /**
   * A pmv with no required libraries passes at once, since allMatch on an empty stream is true.
   */
  private boolean requiredPmvsAreAlreadySynched(IProcessModelVersionInternal pmv) {
    return pmv.getLibrary().getRequiredLibraries().stream()
    .allMatch(this::isAlreadySynched);
  }
  
  private boolean isAlreadySynched(ILibrary lib) {
    if (lib.getProcessModelVersion().getProject() != null) {
      return true;
    }
    return false;
  }

  /**
   * An existing but empty folder also counts as missing; synchronizeFiles then reuses it instead
   * of creating it.
   */
  private boolean isTargetProjectMissing(Result result) throws IOException {
    if (!result.targetLocation.exists() || result.targetLocation.isEmpty()) {
      return true;
    }
    return false;
  }
  
  /**
   * Compares checksums of the target and source folders; Objects.equals treats two null hashes as
   * equal.
   */
  private boolean isTargetOutdated(Result result) {
    String targetHash = ProjectHashCalculator.calculateCheckums(result.targetLocation);
    String sourceHash = ProjectHashCalculator.calculateCheckums(result.sourceLocation);
    return !Objects.equals(targetHash, sourceHash);
  }
  
  private void synchronizeFiles(Result result) throws IOException, CoreException {
    // Created only when absent, because an existing empty folder also reaches this method.
    if (!result.targetLocation.exists()) {
      result.targetLocation.create();
    }
    
    // Copies the source content into the pmv's project without keeping a backup of what was there.
    new ProjectDirectorySynchronizer(result.targetPmv.getProject(), result.sourceLocation)
        .noBackup()
        .synchronize(context);
  }

  /**
   * Runs after the files are written, so project status, app config and resource data models are
   * built from the new content.
   */
  private void refreshProject(Result result) {
    // The cast holds because every Result is built in waitForPmv from an
    // IProcessModelVersionInternal.
    var targetPmv = (IProcessModelVersionInternal)result.targetPmv;
    targetPmv.refreshProjectStatus();
    targetPmv.refreshAppConfig();
    IResourceDataModelProviderManager.instance().ensureAllAreCreatedAndStartedFor(result.targetPmv);
  }
  
  /**
   * Reads the library configuration from the source folder and asks ExistingPmvProvider for a
   * matching pmv in the target application; empty when none exists yet.
   */
  private Optional<IProcessModelVersionInternal> getExistingPmvFor(ProjectLocation projectLocation) throws ResourceDataModelException {
    var libraryConfiguration = ILibraryConfiguration.readFrom(projectLocation.path());
    return new ExistingPmvProvider(targetApplication, libraryConfiguration, context.options()).get();
  }

  /**
   * Collects errors from the application config and from every pmv before deciding, so all failing
   * names appear in one exception; any error cleans every folder filled in this run.
   */
  private void validate(List<Result> pmvs) {
    var errors = new ArrayList<String>();
    validateApplicationConfig(errors);
    validatePmvs(pmvs, errors);
    if (!errors.isEmpty()) {
      cleanSynchronizedPmvs(pmvs);
      throw new DeploymentException("Validation errors in " + errors);
    }
  }

  private void validateApplicationConfig(List<String> errorList) {
    new ApplicationConfigDeployer(targetApplication, deployApplicationRootDir, context.logger())
        .validate(errorList);
  }

  private void validatePmvs(List<Result> pmvs, List<String> errorList) {
    DeploymentValidation validator = DeploymentValidation.create();
    for (Result result : pmvs) {
      IProcessModelVersion pmv = result.targetPmv;
      IProject project = pmv.getProject();
      new PmvValidator(project, pmv, pmv.getName(), validator, context.logger()).validate(errorList);
    }
  }

  /**
   * Copies the config folder first, then the webapp folder.
   */
  private void copyApplicationFolders() {
    new ApplicationConfigDeployer(targetApplication, deployApplicationRootDir, context.logger())
        .deploy();
    new ApplicationWebappDeployer(targetApplication, deployApplicationRootDir, context.logger())
        .deploy();
  }

  /**
   * Pairs a found pmv with the source location it was found for; targetLocation is the pmv's own
   * project directory, which synchronizeFiles fills.
   */
  private static final class Result {
    private final ProjectLocation sourceLocation;
    private final ProjectLocation targetLocation;
    private final IProcessModelVersion targetPmv;

    private Result(IProcessModelVersion targetPmv, ProjectLocation sourceLocation) {
      this.targetPmv = targetPmv;
      this.sourceLocation = sourceLocation;
      this.targetLocation = new ProjectLocation(Path.of(targetPmv.getProjectDirectory()));
    }
  }
}
