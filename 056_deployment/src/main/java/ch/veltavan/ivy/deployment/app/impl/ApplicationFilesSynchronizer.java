/*
 * On a non-master cluster node, waits for each project's process model version to be created by
 * the master, then copies that project's files into the version's project directory and validates
 * the result; the deployment itself is left to the master. synchronize drives the loop: waitForPmv
 * picks one ready project, files are copied and the project refreshed only if its target directory
 * is missing or empty, and the result is kept. After all projects are handled, the kept results
 * are validated together. On errors their target directories are cleaned and a DeploymentException
 * is thrown; otherwise the application config and webapp folders are deployed.
 */
package ch.veltavan.ivy.deployment.app.impl;

import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.impl.DeploymentInfo;
import ch.veltavan.ivy.deployment.impl.DeploymentValidation;
import ch.veltavan.ivy.deployment.impl.ExistingPmvProvider;
import ch.veltavan.ivy.deployment.modifier.DeploymentModifer;
import ch.veltavan.ivy.deployment.synch.impl.CleanProjectLocation;
import ch.veltavan.ivy.deployment.synch.impl.ProjectDirectorySynchronizer;
import ch.veltavan.ivy.deployment.synch.impl.ProjectLocation;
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
import java.util.Optional;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;

final class ApplicationFilesSynchronizer
{
  /**
   * Pairs a process model version created by the master with the directory the project was
   * delivered in (source) and the version's own project directory (target).
   */
  private record Result(IProcessModelVersion targetPmv, ProjectLocation sourceLocation, ProjectLocation targetLocation) {}
  /**
   * Limit for each single waitForPmv call, restarted per call, so the whole run can take up to one
   * minute per project.
   */
  private static final Timeout TIMEOUT = Timeout.of(Duration.ofMinutes(1));

  private final IApplicationInternal targetApplication;
  private final List<ProjectLocation> projectLocations;
  private final DeploymentContext context;
  private final Path deployApplicationRootDir;

  ApplicationFilesSynchronizer(IApplicationInternal targetApplication, Path deployApplicationRootDir,
          List<ProjectLocation> projectLocations, DeploymentContext context)
  {
    this.targetApplication = targetApplication;
    this.deployApplicationRootDir = deployApplicationRootDir;
    this.projectLocations = projectLocations;
    this.context = context;
  }

  void synchronize() throws Exception
  {
    context.log().info("Running on a slave cluster node. Only synchronize project files and validate them. Deployment is done on master.");
    // Working copy so processed locations can be removed without changing the caller's list; the
    // loop ends only when every location has been handled or waitForPmv throws.
    var notSynchedProjects = new ArrayList<>(projectLocations);
    var synchedPmvs = new ArrayList<Result>();
    while (!notSynchedProjects.isEmpty())
    {
      var result = waitForPmv(notSynchedProjects);
      // waitForPmv returns the location object from this list, so removal by equality takes out
      // exactly that entry.
      notSynchedProjects.remove(result.sourceLocation);
      logDeploymentInfo(result);
      if (isTargetProjectMissing(result))
      {
        synchronizeFiles(result);
        refreshProject(result);
        synchedPmvs.add(result);
      }
      else
      {
        context.log().info("Project files are up to date. Nothing to synchronize or validate.");
      }
    }

    // Validation and folder copying are skipped entirely when every target directory was already
    // filled, for example on a second run of the same deployment.
    if (!synchedPmvs.isEmpty())
    {
      validate(synchedPmvs);
      copyApplicationFolders();
    }
  }

  private void logDeploymentInfo(Result result)
  {
    new DeploymentInfo(result.targetPmv(), result.targetPmv.getName(), "Synchronizing").log(context);
  }

  private void cleanSynchronizedPmvs(List<Result> synchedPmvs)
  {
    synchedPmvs.forEach(this::cleanPmv);
  }

  /**
   * Wraps the IOException because this method is used as a forEach consumer, which cannot throw
   * checked exceptions.
   */
  private void cleanPmv(Result pmv)
  {
    try
    {
      new CleanProjectLocation(pmv.targetLocation).clean(context);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Polls the remaining locations in list order and returns the first whose version exists,
   * carries a project hash and has all required libraries backed by a workspace project. With
   * locations [A, B] where only B is ready, B is returned even though A comes first. Nothing
   * matching within the timeout raises a TimeoutException naming every remaining project.
   */
  private Result waitForPmv(List<ProjectLocation> notSynchedProjects) throws TimeoutException, ResourceDataModelException
  {
    IProcessModelVersionInternal pmv;
    ProjectLocation projectLocation;
    ProjectLocation targetLocation;

    var timeout = TIMEOUT.start();
    while (timeout.notReached())
    {
      for (var location : notSynchedProjects)
      {
        projectLocation = location;

        // Re-reads the library configuration from the source directory on every poll, since the
        // version can appear at any time.
        var existingPmv = getExistingPmvFor(location);
        if (existingPmv.isPresent() && isDeployed(existingPmv.get()) && requiredPmvsAreAlreadySynched(existingPmv.get()))
        {
          pmv = existingPmv.get();
          targetLocation = new ProjectLocation(Path.of(pmv.getProjectDirectory()));

          return new Result(pmv, projectLocation, targetLocation);
        }
      }
    }
    throw new TimeoutException(
            "Process model versions were not created by master for the following projects '"
                    + notSynchedProjects.stream().map(ProjectLocation::name).collect(Collectors.joining(","))
            + "'");
  }

  private boolean isDeployed(IProcessModelVersionInternal pmv)
  {
    // A non-null project hash is taken as the sign that the master finished deploying this
    // version.
    if (pmv.getProjectHash() != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Holding back a version until its required libraries have workspace projects makes library
   * projects get processed before the projects that depend on them.
   */
  private boolean requiredPmvsAreAlreadySynched(IProcessModelVersionInternal targetPmv)
  {
    var requiredLibs = targetPmv.getLibrary().getRequiredLibraries();
    return requiredLibs.stream().allMatch(this::isAlreadySynched);
  }

  private boolean isAlreadySynched(ILibrary lib)
  {
    var requiredPmv = lib.getProcessModelVersion();
    var eclipseProject = IProcessModelVersionInternal.of(requiredPmv).getEclipseProject();
    if (eclipseProject != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Treats a missing or empty target directory as not yet synchronized; an existing non-empty
   * directory counts as up to date, with no comparison of its contents.
   */
  private boolean isTargetProjectMissing(Result result) throws IOException
  {
    if (result.targetLocation.exists() && !result.targetLocation.isEmpty())
    {
      return false;
    }
    return true;
  }

  private void synchronizeFiles(Result result) throws IOException, CoreException
  {
    if (!result.targetLocation.exists())
    {
      result.targetLocation.create();
    }
    // Copies the source files into the workspace project of the target version without keeping a
    // backup of what was there.
    new ProjectDirectorySynchronizer(IProcessModelVersionInternal.of(result.targetPmv).getEclipseProject(),
            result.sourceLocation).noBackup().synchronize(context);
  }

  private void refreshProject(Result result)
  {
    // Every modifier's check runs before any modifier's run, and the runs happen only when the
    // context asks for projects to be converted.
    var modifiers = DeploymentModifer.all();

    for (DeploymentModifer modifier : modifiers)
    {
      modifier.check(result.targetPmv);
    }
    if (context.convertProjects())
    {
      for (DeploymentModifer modifier : modifiers)
      {
        modifier.run(result.targetPmv, context.log());
      }
    }
    // After the files change, the project status and application config of the version are
    // re-read, and its resource data model providers are created and started.
    var invPmv = (IProcessModelVersionInternal) result.targetPmv;
    invPmv.refreshProjectStatus();
    invPmv.refreshAppConfig();
    IResourceDataModelProviderManager.instance().ensureAllAreCreatedAndStartedFor(result.targetPmv);
  }

  private Optional<IProcessModelVersionInternal> getExistingPmvFor(ProjectLocation projectLocation) throws ResourceDataModelException
  {
    var libraryConfiguration = ILibraryConfiguration.readFrom(projectLocation.path());
    return new ExistingPmvProvider(targetApplication, libraryConfiguration, context.options()).get();
  }

  /**
   * Application config errors and project errors go into one list, so a single exception reports
   * all of them; cleaning first removes the files copied by this run before the failure is raised.
   */
  private void validate(List<Result> pmvs)
  {
    var errors = new ArrayList<String>();
    validateApplicationConfig(errors);
    validatePmvs(pmvs, errors);

    if (!errors.isEmpty())
    {
      cleanSynchronizedPmvs(pmvs);
      throw new DeploymentException("Validation errors in " + errors);
    }
  }

  private void validateApplicationConfig(List<String> errorList)
  {
    new ApplicationConfigDeployer(targetApplication, deployApplicationRootDir, context.log()).validate(errorList);
  }

  private void validatePmvs(List<Result> pmvs, List<String> errorList)
  {
    var validator = DeploymentValidation.create();

    for (Result result : pmvs)
    {
      var pmv = result.targetPmv;
      var project = IProcessModelVersionInternal.of(pmv).getEclipseProject();

      new PmvValidator(project, pmv, pmv.getName(), validator, context.log()).validate(errorList);
    }
  }

  private void copyApplicationFolders()
  {
    new ApplicationConfigDeployer(targetApplication, deployApplicationRootDir, context.log()).deploy();
    new ApplicationWebappDeployer(targetApplication, deployApplicationRootDir, context.log()).deploy();
  }
}
