/*
 * Turns a zip or iar archive, or a directory, into an IIvyProject that the deployers can work on.
 * create() first unpacks an archive into a temporary directory, or takes a directory as it is. A
 * directory where no workspace project sits gets a temporary process model version in the system
 * application; otherwise the existing project at that location, or the target project, is
 * returned. delete() removes that temporary process model and the unpacked directory, and must
 * follow create() even when create() throws. getMonitorTicks() tells callers how many ticks
 * create() will work, so they can size the parent monitor.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.io.FileUtil;
import ch.veltavan.io.ZipUtil;
import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Creates an ivy project suitable for the deployer classes. If the current project already is directly within the
 * applications process model version addressed by the given process model version that project can be directly used. If
 * the project comes from an external location a temporary process model version without the process elements of the
 * current project.
 * 
 */
class TemporaryIvyProject
{
  private File packedProjectFileOrDirectory;
  private final IApplication application;
  /**
   * Result of create(): the unpacked or given directory the project is read from.
   */
  private File projectDirectory;
  /**
   * Set only when an archive was unpacked; delete() removes it.
   */
  private File unpackedDirectory;
  /**
   * True only when create() set up a temporary process model, which delete() must then remove.
   */
  private boolean projectCreated;
  private IIvyProject temporaryProject;
  private final IIvyProject targetProject;
  private final IApplicationConfigurationManager manager;

  private final static Logger LOGGER = Logger.getLogger(TemporaryIvyProject.class);

  /**
   * Constructor<p>
   * 
   * @param packedProjectFileOrDirectory File pointing to zip file or project directory
   * @param targetProject IIvyProject the deployment target project
   */
  TemporaryIvyProject(File packedProjectFileOrDirectory, IIvyProject targetProject)
  {
    this.packedProjectFileOrDirectory = packedProjectFileOrDirectory;
    this.targetProject = targetProject;
    application = targetProject.getProcessModelVersion().getApplication();
    manager = ApplicationConfigurationManagerNavigationUtil.getApplicationConfigurationManager(application);
  }
  
  /**
   * Without a target project, getProjectToDeploy skips its target shortcut and only searches the
   * workspace projects.
   */
  TemporaryIvyProject(File packedProjectFileOrDirectory, IApplication application)
  {
    this.packedProjectFileOrDirectory = packedProjectFileOrDirectory;
    this.application = application;
    this.targetProject = null;
    manager = ApplicationConfigurationManagerNavigationUtil.getApplicationConfigurationManager(application);
  }

  /**
   * @return the number of monitor ticks which get worked by the creation
   */
  int getMonitorTicks()
  {
    // Matches the ticks create() hands to its sub monitors. A zip gives 500 + 100 = 600, an
    // external directory gives 0 + 100 = 100, and a directory that is already a workspace project
    // gives 0.
    return (isPackedProjectFile(packedProjectFileOrDirectory) ? 500 : 0) +
            (isPackedProjectFile(packedProjectFileOrDirectory) || isExternalProjectDirectory(packedProjectFileOrDirectory) ?
                    100 : 0);
  }
  
  /**
   * Creates the ivy project and returns it.
   * 
   * @param progressMonitor the monitor to use for progress or cancellation
   * @return the created ivy project
   * @throws IOException failed to unpack project archive, etc.
   */
  IIvyProject create(IProgressMonitor progressMonitor) throws IOException
  {
    projectDirectory = ensureUnpackedProjectDirectory(progressMonitor);
    // An unpacked archive lies in a new temporary directory, so it normally counts as external as
    // well.
    if (isExternalProjectDirectory(projectDirectory))
    {
      // The flag is set before the creation runs, so delete() still cleans up a partly created
      // process model if that step throws.
      projectCreated = true;
      temporaryProject = createTemporaryIvyProjectOnExternalDirectory(projectDirectory, new SubProgressMonitor(
              progressMonitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
    }
    else
    {
      // May return null when no workspace project matches the directory.
      temporaryProject = getProjectToDeploy(projectDirectory);
    }
    return temporaryProject;
  }

  /**
   * Deletes the previously created temporary ivy project. This must be always called, also if the {@link #create(IProgressMonitor)}
   * leads to an exception.
   */
  void delete()
  {
    try
    {
      // Nothing was created, so only the unpacked directory is removed. The return still passes
      // through the finally block.
      if(!projectCreated)
      {
        return;
      }
      IApplication systemApplication = manager.getSystemApplication();
      if (systemApplication != null)
      {
        IProcessModel processModel = systemApplication.findProcessModel(ServerToServerDeploymentManager.TEMPORARY_PROCESS_MODEL_FOR_DEPLOYMENT);
        if (processModel != null)
        {
          systemApplication.deleteProcessModel(ServerToServerDeploymentManager.TEMPORARY_PROCESS_MODEL_FOR_DEPLOYMENT);
        }
      }
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Could not delete temporary process model version used to validate project for deployment", ex);
    }
    finally
    {
      // deleteQuietly accepts null and swallows errors, so this is harmless when nothing was
      // unpacked.
      FileUtils.deleteQuietly(unpackedDirectory);
      unpackedDirectory = null;
    }
  }

  File getProjectDirectory()
  {
    return projectDirectory;
  }

  private File ensureUnpackedProjectDirectory(IProgressMonitor progressMonitor) throws IOException
  {
    if (isPackedProjectFile(packedProjectFileOrDirectory))
    {
      return unpackProjectFile(packedProjectFileOrDirectory, new SubProgressMonitor(progressMonitor, 500,
              SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
    }
    else if (packedProjectFileOrDirectory.isDirectory())
    {
      return packedProjectFileOrDirectory;
    }
    // For example, a path that does not exist, or a file with any other extension.
    throw new IllegalArgumentException("No valid project directory, zip or iar file.");
  }

  private IIvyProject getProjectToDeploy(File projectLocation) throws PersistencyException
  {
    // A null location yields targetProject, which is itself null when the application constructor
    // was used.
    if (projectLocation == null
            || (targetProject != null && projectLocation.equals(targetProject.getProject().getLocation().toFile())))
    {
      return targetProject;
    }

    IApplicationConfigurationManager manager = ApplicationConfigurationManagerNavigationUtil
            .getApplicationConfigurationManager(application);
    for (IProject project : manager.getResourcePersistencyService().getProjects())
    {
      // File.equals compares path names, so another spelling of the same directory does not match.
      if (project.getLocation().toFile().equals(projectLocation))
      {
        return IvyProjectNavigationUtil.getIvyProject(project);
      }
    }
    return null;
  }

  private IIvyProject createTemporaryIvyProjectOnExternalDirectory(File projectDir,
          IProgressMonitor progressMonitor) throws PersistencyException
  {
    try
    {
      // 300 ticks in three steps of 100: look up the system application, recreate the process
      // model, create the version.
      progressMonitor.beginTask("Creating temporary ivy project", 300);
      progressMonitor.subTask("");
      IApplication systemApplication = manager.getSystemApplication();
      // Checked only when assertions are enabled; otherwise a null application fails on the next
      // call.
      assert systemApplication != null : "System application must not be null";
      progressMonitor.worked(100);
      IProcessModel processModel = systemApplication.findProcessModel(ServerToServerDeploymentManager.TEMPORARY_PROCESS_MODEL_FOR_DEPLOYMENT);
      // A leftover temporary model from an earlier run is removed first, so the create call below
      // starts from a fresh model.
      if (processModel != null)
      {
        systemApplication.deleteProcessModel(ServerToServerDeploymentManager.TEMPORARY_PROCESS_MODEL_FOR_DEPLOYMENT);
      }
      processModel = systemApplication.createProcessModel(
              ServerToServerDeploymentManager.TEMPORARY_PROCESS_MODEL_FOR_DEPLOYMENT,
              ServerToServerDeploymentManager.TEMPORARY_PROCESS_MODEL_FOR_DEPLOYMENT);
      progressMonitor.worked(100);
      // Gives "<applicationId>_<processModelId>_1".
      String projectName = systemApplication.getId() + "_" + processModel.getId() + "_" + 1;
      IProcessModelVersion pmv = processModel.createProcessModelVersion(
              ServerToServerDeploymentManager.TEMPORARY_PROCESS_MODEL_FOR_DEPLOYMENT,
              ServerToServerDeploymentManager.TEMPORARY_PROCESS_MODEL_FOR_DEPLOYMENT, projectName, projectDir,
              0, "System", "localhost");
      progressMonitor.worked(100);
      return IvyProjectNavigationUtil.getIvyProject(pmv);
    }
    finally
    {
      progressMonitor.done();
    }
  }

  private File unpackProjectFile(File packedProjectFile, IProgressMonitor progressMonitor) throws IOException
  {
    // The temporary directory is removed by delete(), or at the latest at JVM exit.
    File tempDir = FileUtil.createTemporaryDirectoryWhichIsDeleteOnExit();
    // Recorded before extraction, so delete() also removes a partly extracted archive.
    unpackedDirectory = tempDir;
    ZipUtil.extractFromZipFile(packedProjectFile.toPath(), tempDir.toPath(), false);
    File projectDir = tempDir;
    // descend through single-entry directories until the project descriptor is found
    while (!new File(projectDir, ".project").exists())
    {
      File[] projectDirs = projectDir.listFiles();
      // For example, an archive holding only "myproj/.project" descends into myproj. With several
      // entries, or a single entry that is a file (listFiles then returns null), the temporary
      // root is returned as it is.
      if (projectDirs != null && projectDirs.length == 1)
      {
        projectDir = projectDirs[0];
      }
      else
      {
        return tempDir;
      }
    }
    return projectDir;
  }

  private boolean isPackedProjectFile(File projectZipFile)
  {
    // Only an existing regular file whose name ends in .zip or .iar counts as packed.
    if ((projectZipFile != null) && projectZipFile.exists() && !projectZipFile.isDirectory()
            && FilenameUtils.isExtension(projectZipFile.getName(), new String[] { "zip", "iar" }))
    {
      return true;
    }
    return false;
  }

  private boolean isExternalProjectDirectory(File projectDir) throws PersistencyException
  {
    // External means an existing directory that is not the location of any workspace project.
    if ((projectDir != null) && projectDir.exists() && projectDir.isDirectory()
            && !isExistingProjectLocation(projectDir))
    {
      return true;
    }
    return false;
  }

  private boolean isExistingProjectLocation(File projectDir) throws PersistencyException
  {
    for (IProject project : manager.getResourcePersistencyService().getProjects())
    {
      if (project.getLocation().toFile().equals(projectDir))
      {
        return true;
      }
    }
    return false;
  }

  IIvyProject getIvyProject()
  {
    return temporaryProject;
  }
}
