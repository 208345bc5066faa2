/*
 * Converts a workspace project into an Ivy Archive (IAR) and swaps the archive in for the project.
 * packIvyArchive runs four steps in a fixed order: write the archive, detach the source project
 * from the workspace while keeping its files, import the archive as a project, and then delete the
 * source files from disk. The project, its location and its description are captured up front so
 * that a failed middle step can recreate the source project from them. Each step that fails undoes
 * its own partial work, such as deleting the half-written archive, before it rethrows as a
 * CoreException.
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.api.API;
import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.eclipse.util.WorkspaceRunnable;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourceChange;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class IvyArchivePackConverter extends AbstractIvyArchiveConverter {

  private final IIvyProjectManager ivyProjectManager;
  private final IIvyProject ivyProject;
  private final IProject project;
  private final IProjectDescription projectDescription;
  private final Path ivyArchiveFile;
  private Path projectFile;

  /**
   * Named checkpoints between the conversion steps, passed to checkMonitor together with the
   * monitor.
   */
  @SuppressWarnings("javadoc")
  public static enum TestException {
    BEFORE_DELETE_SOURCE_PROJECT, AFTER_DELETE_SOURCE_PROJECT, BEFORE_CREATE_ARCHIVE_PROJECT, AFTER_CREATE_ARCHIVE_PROJECT;
  }

  /**
   * Compares the file's URI string against the workspace root's URI string as a prefix. A file
   * anywhere below the root matches; a project linked from outside the workspace does not.
   */
  static boolean isLocatedInWorkspaceDirectory(Path anyWorkspaceFile) {
    IPath workspaceLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation();
    URI projectLocationUri = anyWorkspaceFile.toFile().toURI();
    return projectLocationUri.toString().startsWith(workspaceLocation.toFile().toURI().toString());
  }

  /**
   * Builds the default archive location in the workspace root from the project name; for example,
   * project "Shop" yields "<workspace root>/Shop.iar".
   */
  public static Path getPreferredIarFile(IProject project) {
    IPath workspaceLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation();
    return workspaceLocation.append(new org.eclipse.core.runtime.Path(project.getName()+".iar")).toFile().toPath();
  }

  /**
   * Instantiates the converter
   * @param ivyProject
   *          The IvyProject Adapter
   * @param ivyArchiveFile
   *          The destination archive file
   */
  public IvyArchivePackConverter(IIvyProject ivyProject, Path ivyArchiveFile) {
    this.ivyProject = ivyProject;
    this.ivyArchiveFile = ivyArchiveFile;
    try {
      this.project = ivyProject.getProject();
      projectFile = project.getLocation().toFile().toPath();
      this.projectDescription = project.getDescription();
      ivyProjectManager = IIvyProjectManager.instance();
    } catch (CoreException ex) {
      throw new IllegalStateException("Could not create Ivy Archive Packer Converter", ex);
    }
  }

  /**
   * Packs the project into an Ivy Archive, replaces the source project in the workspace with the archive
   * and deletes the content of the source project.
   * @param monitor
   *          A progress monitor
   * @throws CoreException
   * @throws IllegalArgumentException
   *          When the project is immutable or the archive already exists
   */
  public void packIvyArchive(IProgressMonitor monitor) throws CoreException, IllegalArgumentException {
    API.checkNotNull(ivyProject, "ivyProject");
    API.checkNotNull(ivyArchiveFile, "ivyArchiveFile");
    API.checkFalse(ivyProject.isImmutable(), "Given project is NOT immutable");
    API.checkFalse(Files.exists(ivyArchiveFile), "Ivy Archive already exists");
    // The monitor is split into five units: one each to pack, remove and delete, and two to
    // import. Packing must finish first, because the source project is not detached until a
    // complete archive exists.
    monitor = MonitorUtil.begin(monitor, "Pack Project", 5);
    packProject(MonitorUtil.newSub(monitor, 1));
    removeSourceProjectFromWorkspace(MonitorUtil.newSub(monitor, 1));
    importArchiveToWorkspace(MonitorUtil.newSub(monitor, 2));
    deleteSourceProjectContent(MonitorUtil.newSub(monitor, 1));
  }

  private void packProject(IProgressMonitor monitor) throws CoreException {
    try {
      checkMonitor(monitor, null);
      monitor.subTask("Pack project as Ivy Archive");
      IIvyProjectManager.instance().exportIvyArchive(this.ivyProject, this.ivyArchiveFile);
      // Adds a record of the source project path alongside the archive.
      IvyArchiveOriginalSource.createOriginalSourceFile(this.ivyArchiveFile, this.projectFile.toString());
      checkMonitor(monitor, null);

    } catch (Exception ex) {
      // A failure at any point, including a cancelled monitor, removes the partial archive so that
      // a later attempt does not fail the "already exists" check.
      PathUtils.delete(ivyArchiveFile);
      throw createCoreException("Could not pack project as Ivy Archive", ex);
    }
  }

  private void removeSourceProjectFromWorkspace(IProgressMonitor monitor) throws CoreException {
    try {
      checkMonitor(monitor, TestException.BEFORE_DELETE_SOURCE_PROJECT);
      removeSourceProjectFromWorkspaceAsJob(monitor);
      checkMonitor(monitor, TestException.AFTER_DELETE_SOURCE_PROJECT);
    } catch (CoreException ex) {
      PathUtils.delete(ivyArchiveFile);
      // Only rebuilds the source project if the delete actually took effect. If the failure
      // happened before the project was removed, it is still there and must not be created again.
      if (!project.exists()) {
        recreateProject("remove project from workspace");
      }
      throw createCoreException("Could not remove project from workspace", ex);
    }
  }

  /**
   * Runs the delete as a Job, and executeAndJoinJob waits for it, so the workspace change finishes
   * before the import step starts.
   */
  public void removeSourceProjectFromWorkspaceAsJob(IProgressMonitor monitor) throws CoreException {
    Job job = new Job("Remove project from workspace") {
      @Override
      protected IStatus run(IProgressMonitor jobMonitor) {
        try {
          // In the LTK constructor, the arguments mean forceOutOfSync = true and deleteContent =
          // false. The project leaves the workspace but its files stay on disk, which lets
          // recreateProject restore it.
          new DeleteResourceChange(project.getFullPath(), true, false).perform(jobMonitor);
        } catch (CoreException ex) {
          // Job.run cannot throw a CoreException, so the exception is wrapped in an unchecked one.
          throw new IllegalStateException(ex);
        }
        return Status.OK_STATUS;
      }
    };
    executeAndJoinJob(job, monitor);
  }

  private void importArchiveToWorkspace(IProgressMonitor monitor) throws CoreException {
    try {
      checkMonitor(monitor, TestException.BEFORE_CREATE_ARCHIVE_PROJECT);
      importArchiveToWorkspaceAsJob(monitor);
      checkMonitor(monitor, TestException.AFTER_CREATE_ARCHIVE_PROJECT);
    } catch (Exception ex) {
      // The import may already have created a project under the source project's name. That
      // project has to go before the source project can be recreated under the same name.
      IProject workspaceProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectDescription.getName());
      if (workspaceProject != null && workspaceProject.exists()) {
        // For IProject, the arguments are deleteContent = false and force = true.
        workspaceProject.delete(false, true, null);
      }
      PathUtils.delete(ivyArchiveFile);
      // Recreating the project is the last step of the rollback, after the archive file is gone,
      // so the workspace ends as it was before packIvyArchive.
      recreateProject("import Ivy Archive");
      throw createCoreException("Could not import Ivy Archive into workspace", ex);
    }
  }

  private void importArchiveToWorkspaceAsJob(IProgressMonitor monitor) throws CoreException {
    Job job = new Job("Import Ivy Archive") {
      @Override
      protected IStatus run(IProgressMonitor jobMonitor) {
        try {
          // Imports the single archive file. Only completion matters here; the resulting project
          // object is not used.
          ivyProjectManager.importer()
                           .ivyArchives(new Path[] { ivyArchiveFile })
                           .run(jobMonitor)
                           .ivyProject();
        } catch (Exception ex) {
          throw new IllegalStateException(ex);
        }
        return Status.OK_STATUS;
      }
    };
    executeAndJoinJob(job, monitor);
  }

  /**
   * By this point the archive is packed and already imported, so a failed delete is not rethrown.
   * Instead, an information dialog is shown synchronously on the UI thread, asking the user to
   * remove the folder by hand.
   */
  private void deleteSourceProjectContent(final IProgressMonitor monitor) {
    try {
      deleteSourceProjectContentInternal(monitor);
    } catch (CoreException ex) {
      new SwtRunnable() {
        @Override
        public void run() {
          Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
          SwtCommonDialogs.openInformationDialog(activeShell, "Error during IAR conversion",
                  "The project could be converted to an IAR. " +
                  "But the deletion of the source project failed as some files were locked under '" + projectFile+"'.\n" +
                  "Delete the project folder manually to avoid further problems.");
        }
      }.syncExec();
    }
  }

  /**
   * Deletes the content of the source project
   *
   * @param monitor
   *          The progress monitor used for source project deletion
   * @throws CoreException
   */
  public void deleteSourceProjectContentInternal(IProgressMonitor monitor) throws CoreException {
    // Runs inside a workspace operation. Files are deleted only when the source folder lies under
    // the workspace root, so a project linked from elsewhere keeps its files.
    new WorkspaceRunnable() {
      @Override
      public void run(IProgressMonitor runMonitor) throws Exception {
        monitor.subTask("Delete source project '" + projectFile + "' and its content");
        if (isLocatedInWorkspaceDirectory(projectFile)) {
          try {
            PathUtils.delete(projectFile);
          } catch (Exception ex) {
            waitAndRetryDeletion();
          }
        }
      }

      private void waitAndRetryDeletion() throws InterruptedException, IOException {
        boolean deleted = false;
        // Allows up to nine more attempts after the first failure, with a 100 ms pause before
        // each, for roughly 0.9 s in total. Files that are locked for a short time can be released
        // during this window.
        for (int deleteTry = 1; !deleted && deleteTry < 10 ; deleteTry++) {
          Thread.sleep(100);
          try {
            PathUtils.delete(projectFile);
            deleted = true;
          } catch (Exception ex) {
            // ignored, deletion is retried until the attempts run out
          }
        }
        // If every retry fails, the error reaches deleteSourceProjectContent, which reports it to
        // the user.
        if (!deleted) {
          throw new IOException("Failed to delete the IAR source project in '"+projectFile+"'.");
        }
      }
    }.execute();
  }

  private void recreateProject(String recreateReason) throws CoreException {
    try {
      // The project is looked up by the name saved in the constructor. It is created from the
      // saved description and then opened, so it is usable again right away.
      IProject eclipseProj = ResourcesPlugin.getWorkspace().getRoot().getProject(projectDescription.getName());
      eclipseProj.create(projectDescription, null);
      eclipseProj.open(null);
    } catch (Exception ex) {
      throw EclipseUtil.createCoreException("Failed: Recreated source project, after '" + recreateReason + "' failed", ex);
    }
  }

}
