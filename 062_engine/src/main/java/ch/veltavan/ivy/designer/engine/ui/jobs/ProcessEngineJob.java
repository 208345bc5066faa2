/*
 * Runs the start or stop work for one project's process engine as an Eclipse background job. The
 * constructor resolves the project's process model version once and looks up the BPM engine and
 * three bean engines for it, storing them in protected fields that subclasses use in
 * runProcessEngineJob. The final run method stores the monitor, begins the task, removes process
 * build problem markers, calls the subclass step, and always closes the monitors. It then builds a
 * status, and any failure other than cancellation also opens an error dialog and the Problems
 * view. Subclasses call checkJobAborted between steps, and canceling sets the flag that this check
 * reads.
 */
package ch.veltavan.ivy.designer.engine.ui.jobs;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.designer.engine.ui.EclipseBrowserPrefs;
import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.designer.engine.ui.EngineWebBrowserView;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngine;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngineManager;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngine;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngineManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngine;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngineManager;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.text.MessageFormat;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract base class to run a process engine job that displays detailed build
 * information messages on a progress monitor.
 *
 */
public abstract class ProcessEngineJob extends Job
{
  /**
   * Shared token for which belongsTo always answers true, so callers can find, join or cancel
   * every engine job together through the job manager.
   */
  public static final Object ENGINE_JOB_FAMILY = new Object();

  protected static final Logger LOGGER = Logger.getPackageLogger(StartEngineJob.class);

  /** The engine job name */
  protected String name;
  /**
   * Set by run before any step; checkJobAborted, createSubProgressMonitor and canceling all read
   * it.
   */
  protected IIvyProject project;
  protected IProgressMonitor monitor;
  /**
   * The most recent sub monitor, kept so the next createSubProgressMonitor call or endMonitorTask
   * can mark it done.
   */
  protected IProgressMonitor subMonitor;

  /**
   * These four engines are looked up in the constructor and stay null if that lookup throws
   * ServiceException.
   */
  protected IProcessStartEventBeanEngine processStartEventBeanEngine;
  protected IProcessIntermediateEventBeanEngine processIntermediateEventBeanEngine;
  protected IWebServiceProcessBeanEngine processStartWSBeanEngine;
  protected IBpmEngine bpmEngine;
  
  /**
   * Total work units for the main monitor; zero or a negative value, such as the -1 StartEngineJob
   * uses on a settings error, skips both beginTask and the final done.
   */
  private final int numberOfSubTasks;
  private final EngineWebBrowserView[] webBrowsers;
  private final boolean goToStartPage;

  /**
   * Creates a new worker for a project
   * 
   * @param _name the engine job name
   * @param _project the project
   * @param _numberOfSubTasks number of sub task
   */
  public ProcessEngineJob(String _name, IIvyProject _project, int _numberOfSubTasks, EngineWebBrowserView[]
          _webBrowsers, boolean _goToStartPage)
  {
    // The progress label gets a trailing " ...", while name keeps the bare text for beginTask and
    // log messages.
    super(_name + " ...");
    name = _name;
    project = _project;
    numberOfSubTasks = _numberOfSubTasks;
    webBrowsers = _webBrowsers;
    goToStartPage = _goToStartPage;
    try
    {
      IProcessModelVersion pmv = IProcessModelVersion.of(project.project());
      bpmEngine = IBpmEngineManager.instance().getBpmEngine(pmv);
      processIntermediateEventBeanEngine = IProcessIntermediateEventBeanEngineManager.instance().getProcessIntermediateEventBeanEngine(pmv);
      processStartEventBeanEngine = IProcessStartEventBeanEngineManager.instance().getProcessStartEventBeanEngine(pmv);
      processStartWSBeanEngine = IWebServiceProcessBeanEngineManager.instance().getWebServiceProcessBeanEngine(pmv);
    }
    catch (ServiceException ex)
    {
      // The failure is only logged, so the job is still created, with the engine fields that were
      // not reached left null.
      LOGGER.error("Failed to setup process engine start job", ex);
    }
    setPriority(Job.BUILD);
  }

  /**
   * Extract a sub progress monitor from the main monitor.
   * 
   * @param amount the amount of work available for the progress monitor
   * @return the progress monitor
   */
  protected final IProgressMonitor createSubProgressMonitor(int amount)
  {
    // Only one sub monitor is active at a time; the previous one is finished before new work is
    // split off the main monitor.
    if (subMonitor != null)
    {
      subMonitor.done();
    }
    subMonitor = MonitorUtil.newSub(monitor, amount);
    return subMonitor;
  }

  private void removeAllBuildProblemMarkers()
  {
    IResource resource = project.getProject();
    try
    {
      // IResource.deleteMarkers throws for a missing resource or a closed project, so those cases
      // are skipped.
      if (resource.isAccessible())
      {
        // true also removes markers of subtypes, and DEPTH_INFINITE covers the project and all its
        // descendants.
        resource.deleteMarkers("ch.veltavan.ivy.process.buildproblemmarker", true, IResource.DEPTH_INFINITE);
      }
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Could not remove all process build problem markers in project", ex);
    }
  }

  /**
   * Always implemented final.
   * 
   * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
   */
  @Override
  protected final IStatus run(IProgressMonitor _monitor)
  {
    monitor = EclipseUtil.ensureProgressMonitor(_monitor);
    // A job cancelled before it began returns at once, without touching markers, monitors or
    // engines.
    if (monitor.isCanceled())
    {
      return Status.CANCEL_STATUS;
    }
    beginMonitorTask();
    removeAllBuildProblemMarkers();
    Throwable buildError = null;
    try
    {
      runProcessEngineJob();
    }
    catch (OperationCanceledException ex)
    {
      // Do not create a status when the build was aborted:
      return Status.CANCEL_STATUS;
    }
    catch (Exception ex)
    {
      // The job name fills the {0} placeholder in the log text.
      LOGGER.error("Error during process engine job {0}", ex, name);
      buildError = ex;
    }
    finally
    {
      endMonitorTask();
    }
    return createFinalStatus(buildError);
  }

  /**
   * Start the monitor task
   */
  private void beginMonitorTask()
  {
    if (numberOfSubTasks > 0)
    {
      monitor.beginTask(name, numberOfSubTasks);
    }
  }

  /**
   * Ends the monitor task
   */
  private void endMonitorTask()
  {
    if (subMonitor != null)
    {
      subMonitor.done();
    }
    if (numberOfSubTasks > 0)
    {
      monitor.done();
    }
  }

  protected final void checkJobAborted()
  {
    if (monitor.isCanceled())
    {
      throw new OperationCanceledException();
    }
  }

  /**
   * Creates final status.
   * 
   * @param buildError an exception occurred during any build phase
   * @return status the status of the job
   */
  private IStatus createFinalStatus(Throwable buildError)
  {
    String jobStatusMsg = "OK";
    if (buildError != null)
    {
      jobStatusMsg = "FAILED";
      // The doubled single quotes make MessageFormat print literal quotes around the project name.
      String msg = MessageFormat.format("The process engine of project ''{0}'' could not be started.\n" +
              "Fix all process build problems, then try again (check problem view for more info).",
              project.getName());
      showAsyncErrorDialogAndProblemView("Application build failure", msg, buildError);
    }
    // The severity is OK in both cases; only the message, the project name followed by OK or
    // FAILED, differs.
    return new Status(Status.OK, "ch.veltavan.ivy.designer.engine.ui", project.getName() + " " + jobStatusMsg);
  }

  /**
   * Shows an error dialog in UI thread asynchronously.
   * 
   * @param title error dialog title
   * @param msg error dialog message
   * @param error error exception
   */
  protected final void showAsyncErrorDialogAndProblemView(final String title, final String msg, final Throwable error)
  {

    // The dialog is queued with asyncExec, so the job thread does not wait for the user to close
    // it.
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        // The Problems view is opened even when there is no active shell for the dialog.
        showProblemView();

        Shell shell = EclipseUiUtil.getActiveWorkbenchShell();
        if (shell == null)
        {
          return;
        }
        // A null error gives a dialog without exception details; StartEngineJob passes null for
        // unresolved dependencies.
        if (error == null)
        {
          SwtCommonDialogs.openErrorDialog(shell, title, msg);
        }
        else
        {
          SwtCommonDialogs.openErrorDialog(shell, title, msg, error);
        }
      }
    }.asyncExec();
  }

  /**
   * The base returns false, so exposeErrorsOnProblemView does nothing unless a subclass overrides
   * this.
   */
  protected boolean hasErrors()
  {
    return false;
  }

  /**
   * The real process engine job implementation.
   * 
   * @throws Exception
   */
  protected abstract void runProcessEngineJob() throws Exception;

  protected void updateWebBrowser()
  {
    // Nothing happens here when the external browser is preferred, so the flag passed to openUrl
    // below is false whenever showStartPage runs.
    if (EclipseBrowserPrefs.isExternalBrowserPreferred())
    {
      return;
    }
    if (goToStartPage)
    {
      showStartPage();
    }
    else
    {
      refreshStartPage();
    }
  }

  private void showStartPage()
  {
    String startUrl = EngineWebBrowserView.getStartUrl();
    EngineUIPlugin.openUrl(startUrl, EclipseBrowserPrefs.isExternalBrowserPreferred(), webBrowsers);
  }

  /**
   * Refreshes every view in the array given to the constructor; an empty array does nothing.
   */
  protected void refreshStartPage()
  {
    for (EngineWebBrowserView webBrowser : webBrowsers)
    {
      webBrowser.refreshStartPage();
    }
  }

  @Override
  public boolean belongsTo(Object family)
  {
    if (ProcessEngineJob.ENGINE_JOB_FAMILY == family)
    {
      return true;
    }
    // Passing the IIvyProject itself as the family selects all engine jobs of that project,
    // through equals.
    return project.equals(family);
  }

  protected final void exposeErrorsOnProblemView()
  {
    if (!hasErrors())
    {
      return;
    }
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        showProblemView();
      }
    }.asyncExec();
  }

  private static void showProblemView()
  {
    EclipseUiUtil.EclipseViewUtil.showView("org.eclipse.ui.views.ProblemView");
  }
  
  @Override
  protected void canceling()
  {
    // Job.cancel can call this before run has stored a monitor; otherwise the flag makes the next
    // checkJobAborted throw.
    if (monitor != null)
    {
      monitor.setCanceled(true);
    }
  }
}
