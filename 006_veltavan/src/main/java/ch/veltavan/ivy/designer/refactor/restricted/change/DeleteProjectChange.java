/*
 * Deletes a project, treating projects for which IvyArchiveUtils.isIvyArchiveProject holds
 * differently. For those, the workspace deletion never removes content. When content deletion was
 * requested, the file resolved by IvyArchiveUtils.getIvyArchiveFile from the project location is
 * deleted afterwards in a background job.
 */
package ch.veltavan.ivy.designer.refactor.restricted.change;

import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourceChange;

public class DeleteProjectChange extends DeleteResourceChange
{
  private final IProject project;
  private Path iarToDelete;

  public DeleteProjectChange(IProject project, boolean deleteContent)
  {
    // For archive projects the content flag passed up is false even when deleteContent is true;
    // the archive file is handled separately.
    super(project.getFullPath(), true, deleteContent && !IvyArchiveUtils.isIvyArchiveProject(project));
    this.project = project;
    if (deleteContent && IvyArchiveUtils.isIvyArchiveProject(project))
    {
      this.iarToDelete = IvyArchiveUtils.getIvyArchiveFile(project.getLocationURI());
    }
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException
  {
    Change perform = super.perform(pm);
    if (iarToDelete != null)
    {
      scheduldeDeleteArchiveJob();
      // Once the archive job is scheduled, null is returned, so no undo is offered; otherwise the
      // superclass undo is passed on.
      return null;
    }
    return perform;
  }

  private void scheduldeDeleteArchiveJob()
  {
    // The field is copied into a local so the job captures a fixed value.
    var iarFile = iarToDelete;
    var job = new Job("Delete IvyArchive: " + iarFile.getFileName())
    {
      @Override
      protected IStatus run(IProgressMonitor monitor)
      {
        if (Files.exists(iarFile))
        {
          try
          {
            // deleteOnExit is registered before the delete attempt, so a failed delete is retried
            // at JVM exit. An IOException yields a WARNING status rather than an error.
            iarFile.toFile().deleteOnExit();
            Files.delete(iarFile);
          }
          catch (IOException ex)
          {
            return new Status(IStatus.WARNING, "ch.veltavan.ivy.designer.ide", "Failed to delete ivy archive '"+iarFile+"'. The file will be " +
                    "delete when the Designer gets closed.");
          }
        }
        return Status.OK_STATUS;
      }
    };
    // Using the project as scheduling rule keeps the job from running alongside other jobs whose
    // rules conflict with that project.
    job.setRule(project);
    job.setSystem(true);
    job.schedule();
  }

}
