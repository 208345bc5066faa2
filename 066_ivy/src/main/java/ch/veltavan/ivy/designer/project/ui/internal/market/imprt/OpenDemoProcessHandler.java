/*
 * Opens the editors of a newly created project's demo processes. An event-bus handler reacts to
 * project creation and starts a thread. The thread waits for Eclipse's auto-refresh jobs, then
 * schedules a job that finds processes containing a "demo" tag. Each match is opened on the UI
 * thread in the first workbench window. Failures are only logged as warnings.
 */
package ch.veltavan.ivy.designer.project.ui.internal.market.imprt;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.restricted.ProjectCreatedEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.List;
import java.util.stream.Collectors;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;

public class OpenDemoProcessHandler
{
  private static final Logger LOGGER = Logger.getLogger(OpenDemoProcessHandler.class);

  @Handler
  public void projectCreated(ProjectCreatedEvent event)
  {
    // A missing workbench bundle means there is no UI to open editors in, so the handler does
    // nothing.
    Bundle eclipseWorkbench = EclipsePlatformUtils.getBundle("org.eclipse.ui.workbench");
    if (eclipseWorkbench == null)
    {
      return;
    }
    // Runs on its own thread because joining the refresh jobs blocks until they are done.
    Runnable r = () ->
    {
      try
      {
        Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_REFRESH, new NullProgressMonitor());
      }
      catch (Exception ex)
      {
        // A failed join is logged and the demo job is still scheduled.
        LOGGER.warn("Failed to join REFRESH job on " + event.project(), ex);
      }

      Job job = new Job("Opening demo processes")
      {
        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
          openDemo(event.project());
          return Status.OK_STATUS;
        }
      };
      // The project as scheduling rule keeps the job from running alongside other jobs that lock
      // this project.
      job.setRule(event.project());
      job.schedule();
    };
    new Thread(r).start();
  }

  static void openDemo(IProject project)
  {
    try
    {
      var demos = getDemoProcesses(project);
      for (var demo : demos)
      {
        ideOpen(demo);
      }
    }
    catch (ResourceDataModelException e)
    {
      LOGGER.warn("Failed to open demo tag on " + project, e);
    }
  }

  /**
   * Returns an empty list when the project has no process data model. Every matching resource is
   * cast to IFile, so a non-file resource would throw ClassCastException.
   */
  private static List<IFile> getDemoProcesses(IProject project) throws ResourceDataModelException
  {
    var projectDataModel = IProcessManager.instance().getProjectDataModelFor(project);
    if (projectDataModel == null)
    {
      return List.of();
    }
    return projectDataModel.getAllProcesses().stream()
           .filter(OpenDemoProcessHandler::hasDemo)
           .map(IResourceDataModel::getResource)
           .map(IFile.class::cast)
           .collect(Collectors.toList());
  }

  /**
   * Returns silently when the workbench is not running or has no windows. The editor is opened
   * through asyncExec because IDE.openEditor needs the UI thread.
   */
  private static void ideOpen(IFile file)
  {
    if (!PlatformUI.isWorkbenchRunning())
    {
      return;
    }
    IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
    if (ArrayUtils.isEmpty(workbenchWindows))
    {
      return;
    }
    Display.getDefault().asyncExec(() ->
    {
      try
      {
        IDE.openEditor(workbenchWindows[0].getActivePage(), file);
      }
      catch ( PartInitException e )
      {
        LOGGER.warn("Failed to open demo tag " + file, e);
      }
    });
  }

  private static boolean hasDemo(IProcess process)
  {
    // findOneDeep also searches nested elements, so a "demo" tag anywhere in the model counts.
    if (process.getModel().search().tag("demo").findOneDeep() != null)
    {
      return true;
    }
    return false;
  }
}
