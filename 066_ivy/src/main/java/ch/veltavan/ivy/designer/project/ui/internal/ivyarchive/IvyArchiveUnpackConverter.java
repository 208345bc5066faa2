/*
 * Turns a workspace project that is an ivy archive into a normal unpacked project. It works in
 * three steps that share one monitor weighted 1, 2 and 1. First it removes the archive project
 * from the workspace. Then it imports the project, from an original source if one is found and
 * otherwise by unpacking the archive file. Last, it deletes the archive file if it lies inside the
 * workspace directory. The archive file path is resolved once at construction and reused by every
 * step. If removal or import fails, the archive is re-imported so the workspace keeps an archive
 * project, and a CoreException is thrown.
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.api.API;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.designer.refactor.restricted.change.DeleteProjectChange;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.project.IIvyProjectManager;

import java.nio.file.Path;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class IvyArchiveUnpackConverter extends AbstractIvyArchiveConverter
{
  private final IProject project;
  private final IIvyProjectManager ivyProjectManager;
  private final Path ivyArchiveFile;

  /**
   * Markers handed to checkMonitor at each step boundary, so tests can choose where in the
   * sequence a failure is simulated.
   */
  public enum TestException
  {
    BEFORE_DELETE_SOURCE_PROJECT,
    AFTER_DELETE_SOURCE_PROJECT,
    BEFORE_CREATE_PROJECT,
    AFTER_CREATE_PROJECT;
  }

  /**
   * Appends the project name to the workspace root location, e.g. root /ws and name demo give
   * /ws/demo.
   */
  public static Path getProjectWorkspaceDirectory(String projectName)
  {
    IPath location = ResourcesPlugin.getWorkspace().getRoot().getLocation();
    return location.append(new org.eclipse.core.runtime.Path(projectName)).toFile().toPath();
  }

  /**
   * @param project must be an existing ivy archive in the local workspace
   * @param monitor progress monitor, may be null
   * 
   * @throws IllegalArgumentException the precondition is not met, the project does not exists or is
   *           not an ivy-archive
   */
  public static void unpackIvyArchive(IProject project, IProgressMonitor monitor)
          throws IllegalArgumentException, CoreException
  {
    // Both checks run before construction because the constructor resolves the archive file from
    // the project location.
    API.checkTrue(project.exists(), "project must exist");
    API.checkTrue(IvyArchiveUtils.isIvyArchiveProject(project),
            "project must be an ivy archive");
    IvyArchiveUnpackConverter converter = new IvyArchiveUnpackConverter(project);
    converter.unpackIvyArchive(monitor);
  }

  /**
   * @param project must be an ivy archive for unpacking into a local workspace
   * @param testCaseException for tests that simulate exception in different cases
   */
  public static void unpackIvyArchive(IProject project, Object testCaseException)
          throws IllegalArgumentException, CoreException
  {
    // Unlike the monitor variant, this entry checks no preconditions and always runs without a
    // progress monitor.
    IvyArchiveUnpackConverter converter = new IvyArchiveUnpackConverter(project);
    converter.setTestCaseException(testCaseException);
    converter.unpackIvyArchive(null);
  }

  private IvyArchiveUnpackConverter(IProject project)
  {
    this.project = project;
    this.ivyProjectManager = IIvyProjectManager.instance();
    // Resolved while the project still exists; the import, recovery and deletion steps use this
    // path after the project has been removed.
    this.ivyArchiveFile = IvyArchiveUtils.getIvyArchiveFile(project.getLocationURI());
  }

  private void unpackIvyArchive(IProgressMonitor monitor) throws CoreException
  {
    // Four units: removal and deletion get one each, and the import gets two, half of the bar.
    monitor = MonitorUtil.begin(monitor, "Unpack Project", 4);
    try
    {
      // The order matters: the archive project must leave the workspace before a project of the
      // same name can be imported, and the archive file is deleted only after the import
      // succeeded.
      removeSourceProjectFromWorkspace(MonitorUtil.newSub(monitor, 1));
      importProjectFromIvyArchive(MonitorUtil.newSub(monitor, 2));
      deleteSourceProject(MonitorUtil.newSub(monitor, 1));
    }
    catch (CoreException ex)
    {
      throw ex;
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void removeSourceProjectFromWorkspace(IProgressMonitor monitor) throws CoreException
  {
    try
    {
      checkMonitor(monitor, TestException.BEFORE_DELETE_SOURCE_PROJECT);
      monitor.subTask("Remove project from workspace");
      removeProject(monitor);
      checkMonitor(monitor, TestException.AFTER_DELETE_SOURCE_PROJECT);
    }
    catch (CoreException ex)
    {
      // Only when the project is already gone is the archive re-imported; if removal failed with
      // the project still present, the exception is only wrapped.
      if (!project.exists())
      {
        //try to recreate project before throwing exception
        recreateProject(ex);
      }
      throw createCoreException("Could not remove source project", ex);
    }
  }

  private void removeProject(IProgressMonitor monitor) throws CoreException
  {
    Job job = new Job("Remove project from workspace") {
      @Override
      protected IStatus run(IProgressMonitor jobMonitor)
      {
        try
        {
          // Job.run cannot throw checked exceptions, so a deletion failure is rethrown as an
          // IllegalStateException carrying the CoreException.
          new DeleteProjectChange(project, false).perform(jobMonitor);
        }
        catch (CoreException ex)
        {
          throw new IllegalStateException(ex);
        }
        return Status.OK_STATUS;
      }
    };
    executeAndJoinJob(job, monitor);
  }

  private void importProjectFromIvyArchive(IProgressMonitor monitor) throws CoreException
  {
    try
    {
      checkMonitor(monitor, TestException.BEFORE_CREATE_PROJECT);
      monitor.subTask("Create project in workspace");
      // True means the project was recreated from an original source next to the archive; only
      // otherwise is the archive file unpacked.
      boolean importedFromSrc = IvyArchiveOriginalSource.importFromOriginalSource(monitor, ivyArchiveFile, ivyProjectManager);
      if (!importedFromSrc)
      {
        importProject(monitor);
      }
      checkMonitor(monitor, TestException.AFTER_CREATE_PROJECT);
    }
    catch (Exception ex)
    {
      // Looked up by name because the import may have created a new project under the same name as
      // the removed one.
      IProject workspaceProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.getName());
      if (workspaceProject != null && workspaceProject.exists())
      {
        // Deletes content with force, so a half-created project does not block re-importing the
        // archive under that name.
        workspaceProject.delete(true, true, null);
      }
      recreateProject(ex);
      throw createCoreException("Could not create project in workspace", ex);
    }
  }
  
  private void importProject(IProgressMonitor monitor) throws CoreException
  {
    Job job = new Job("Remove project from workspace") {
      @Override
      protected IStatus run(IProgressMonitor jobMonitor)
      {
        try
        {
          // The resulting ivy project is not kept; only success or failure of the unpack matters
          // here.
          ivyProjectManager.importer().unpackIvyArchives(ivyArchiveFile).run(jobMonitor).ivyProject();
        }
        catch (CoreException | TimeoutException ex)
        {
          throw new IllegalStateException(ex);
        }
        return Status.OK_STATUS;
      }
    };
    executeAndJoinJob(job, monitor);
  }
  
  private void deleteSourceProject(IProgressMonitor monitor)
  {
    // Archives outside the workspace directory are left untouched, together with their original
    // source file.
    if (IvyArchivePackConverter.isLocatedInWorkspaceDirectory(ivyArchiveFile))
    {
      // also remove archive, but only from within the workspace directory
      monitor.subTask("Delete Ivy Archiv");
      PathUtils.delete(ivyArchiveFile);
      
      IvyArchiveOriginalSource.deleteOriginalSourceFile(ivyArchiveFile);
    }
  }

  private void recreateProject(Exception ex) throws CoreException
  {
    try
    {
      // Re-imports the archive file as an archive project. If this fails, the CoreException thrown
      // wraps the first exception and the caller's own message is never reached.
      ivyProjectManager.importer().ivyArchives(ivyArchiveFile).run();
    }
    catch (Exception recreateEx)
    {
      throw createCoreException("Could not recreate Ivy Archive, after exception", ex);
    }
  }
}
