/*
 * Replaces the contents of an ivy project's on-disk location with a source location while the
 * Eclipse project is closed. The target is taken from the project's root file at construction.
 * synchronize backs the target up (unless noBackup was called first), cleans it and copies the
 * source in. When the cleaned target is still a directory and the context is not a project build
 * plugin, the directory is removed, the target becomes a sibling .iar archive, and the project is
 * pointed at that archive after the copy.
 */
package ch.veltavan.ivy.deployment.synch.impl;

import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;

import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Synchronizes a project location of the ivy project with another one.
 */
public class ProjectDirectorySynchronizer
{
  private final IProject project;
  private final ProjectLocation sourceLocation;
  /**
   * Not final because a directory target is swapped for its .iar counterpart during synchronize.
   */
  private ProjectLocation targetLocation;
  private boolean backup = true;

  public ProjectDirectorySynchronizer(IProject targetProject, ProjectLocation sourceLocation)
  {
    this.project = targetProject;
    this.targetLocation = new ProjectLocation(FileSystemResourcePersistencyService.getRootFile(targetProject).toPath());
    this.sourceLocation = sourceLocation;
  }

  public void synchronize(DeploymentContext context) throws IOException, CoreException
  {
    // A null source, or a source equal to the target path, makes the call a no-op, so the project
    // is never closed.
    if (isOwnProjectDirectory())
    {
      return;
    }
    context.log().info("Synchronize project directory ...");
    // The project stays closed while files are replaced, and is reopened also when a step throws.
    project.close(new NullProgressMonitor());
    try
    {
      backupTargetLocation(context);
      cleanTargetLocation(context);
      // Read once after cleaning and reused for both checks below, because targetLocation itself
      // changes between them.
      boolean dirToZip = this.targetLocation.isDirectory();
    
      if(dirToZip && !context.projectBuildPlugin())
      {
        updateProjectLocationToZip();
      }

      copyProjectFile(context);
    
      if(dirToZip && !context.projectBuildPlugin())
      {
        updateProjectFileHandle();
      }
    }
    finally
    {
      int openFlags = 64;
      project.open(openFlags, new NullProgressMonitor());
    }
    context.log().info("Successfully synchronized project directory");
  }

  private boolean isOwnProjectDirectory()
  {
    if (this.sourceLocation == null)
    {
      return true;
    }
    return this.sourceLocation.equals(this.targetLocation);
  }

  private void updateProjectLocationToZip() throws IOException
  {
    // Files.delete throws if the directory is not empty, so this relies on the cleaning step
    // having run first.
    Files.delete(this.targetLocation.path());
    this.targetLocation = this.targetLocation.toIar();
  }
  
  private void updateProjectFileHandle()
  {
    // Runs after the copy and uses the .iar path that updateProjectLocationToZip stored in
    // targetLocation.
    IResourcePersistencyService.instance().updateProjectLocation(project, this.targetLocation.file().toPath());
  }

  private void backupTargetLocation(DeploymentContext context) throws IOException
  {
    if (this.backup)
    {
      new BackupProjectLocation(this.targetLocation).backup(context);
    }
  }

  private void cleanTargetLocation(DeploymentContext context) throws IOException
  {
    new CleanProjectLocation(this.targetLocation).clean(context);
  }

  private void copyProjectFile(DeploymentContext context) throws IOException
  {
    new CopyProjectLocation(this.sourceLocation, this.targetLocation).copy(context);
  }

  /**
   * Fluent switch that only has an effect when called before synchronize.
   */
  public ProjectDirectorySynchronizer noBackup()
  {
    this.backup = false;
    return this;
  }


}
