package ch.veltavan.ivy.deployment.internal.synch;

import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;

import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Replaces a deployed project's content on disk with a source location's content while the Eclipse
 * project is closed. synchronize backs up the current target and then cleans it. If the requested
 * format differs from the target's, it switches the target between a directory and an archive. It
 * then copies the source over and, after a switch, updates the project's stored location. The
 * project is reopened in the finally block, so this also happens when a step fails. The target
 * starts as the project's root file and is reassigned only by a format switch.
 */
public class ProjectDirectorySynchronizer
{
  private final IProject project;
  private final ProjectLocation sourceLocation;
  /**
   * Not final because a format switch replaces it with its archive or directory form.
   */
  private ProjectLocation targetLocation;
  private boolean backup = true;

  public ProjectDirectorySynchronizer(IProject targetProject, ProjectLocation sourceLocation)
  {
    this.project = targetProject;
    this.targetLocation = new ProjectLocation(FileSystemResourcePersistencyService.getRootFile(targetProject).toPath());
    this.sourceLocation = sourceLocation;
  }

  public boolean isOwnProjectDirectory()
  {
    // With no source there is nothing to copy, so this counts as the project's own directory and
    // synchronize does nothing.
    if (sourceLocation == null)
    {
      return true;
    }
    return sourceLocation.equals(targetLocation);
  }

  public void synchronize(DeploymentContext context) throws IOException, CoreException
  {
    if (isOwnProjectDirectory())
    {
      return;
    }
    context.logger().info("Synchronize project directory ...");

    project.close(new NullProgressMonitor());
    try
    {
      backupTargetLocation(context);
      cleanTargetLocation(context);

      var targetFileFormat = context.options().targetFileFormat();
      // Example: the target is a directory and PACKED is requested, so the emptied directory is
      // deleted and the target becomes its .iar form before copying.
      var dirToZip = targetLocation.isDirectory() && targetFileFormat == DeploymentOptions.TargetFileFormat.PACKED;
      var zipToDir = targetLocation.isIarOrZip() && targetFileFormat == DeploymentOptions.TargetFileFormat.EXPANDED;
      if (dirToZip)
      {
        updateProjectLocationToZip();
      }
      else if (zipToDir)
      {
        updateProjectLocationToDir();
      }
      copyProjectFile(context);
      if (dirToZip || zipToDir)
      {
        updateProjectFileHandle();
      }
    }
    finally
    {
      int openFlags = IResource.BACKGROUND_REFRESH;
      project.open(openFlags, new NullProgressMonitor());
    }
    context.logger().info("Successful synchronized.\r\n");
  }

  private void updateProjectLocationToZip() throws IOException
  {
    // Files.delete succeeds here because cleanTargetLocation has just emptied the directory.
    Files.delete(targetLocation.path());
    targetLocation = targetLocation.toIar();
  }

  private void updateProjectLocationToDir() throws IOException
  {
    targetLocation = targetLocation.toDirectory();
    Files.createDirectories(targetLocation.path());
  }

  private void updateProjectFileHandle()
  {
    IResourcePersistencyService.instance().updateProjectLocation(project, targetLocation.path());
  }

  private void backupTargetLocation(DeploymentContext context) throws IOException
  {
    if (backup)
    {
      new BackupProjectLocation(targetLocation).backup(context);
    }
  }

  private void cleanTargetLocation(DeploymentContext context) throws IOException
  {
    new CleanProjectLocation(targetLocation).clean(context);
  }

  private void copyProjectFile(DeploymentContext context) throws IOException
  {
    new CopyProjectLocation(sourceLocation, targetLocation)
            .copy(context);
  }

  public ProjectDirectorySynchronizer noBackup()
  {
    this.backup = false;
    return this;
  }

}
