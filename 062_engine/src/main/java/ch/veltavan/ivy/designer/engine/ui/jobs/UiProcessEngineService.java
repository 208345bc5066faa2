/*
 * Starts and stops the process engines of Ivy projects from the designer UI by scheduling one
 * Eclipse job per project. A start request backs off while a workspace refresh job runs, may
 * switch to the engine perspective and bring engine browser views to the front, then schedules
 * start jobs in one progress group and can wait for them. A stop request cancels jobs of the
 * start-job family, gathers the projects to stop, and drops those that already own a job or whose
 * model version is deleted. Both directions skip a project when the job manager finds any job in
 * that project's family, and both schedule under one shared lock.
 */
package ch.veltavan.ivy.designer.engine.ui.jobs;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.designer.engine.ui.EclipseBrowserPrefs;
import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.designer.engine.ui.EngineWebBrowserView;
import ch.veltavan.ivy.designer.preferences.DesignerSettings;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.runtime.log.RuntimeLogFactory;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class UiProcessEngineService
{
  private static final Logger LOGGER = Logger.getPackageLogger(UiProcessEngineService.class);

  /**
   * Held while start jobs are filtered and scheduled and while stop jobs are scheduled, so those
   * steps of concurrent requests don't interleave.
   */
  private final Object engineStartStopLock = new Object();
  private final IIvyProjectManager projectManager;
  private final IBpmEngineManager bpmEngineManager;

  /**
   * The constructor is private, so instances come only from the injector.
   */
  @Inject
  private UiProcessEngineService(IIvyProjectManager projectManager, IBpmEngineManager bpmEngineManager)
  {
    this.projectManager = projectManager;
    this.bpmEngineManager = bpmEngineManager;
  }

  /**
   * Looks the engine up without creating one. A missing engine counts as stopped, as does one
   * whose model service reports STOPPED; any other service state counts as running.
   */
  public boolean isProcessEngineStopped(IIvyProject ivyProject)
  {
    IProcessModelVersion pmv = IProcessModelVersion.of(ivyProject.project());
    IBpmEngine bpmEngine = bpmEngineManager.getBpmEngineIfExists(pmv);
    if (bpmEngine == null)
    {
      return true;
    }
    if (bpmEngine.getModelService().getServiceState() == ServiceState.STOPPED)
    {
      return true;
    }
    return false;
  }

  /**
   * If the project list can't be read, the error is logged and nothing is started.
   */
  public void startAllProcessEngines(EngineStartOptions options)
  {
    try
    {
      List<IIvyProject> projects = projectManager.getIvyProjects();
      new ProcessEngineStarter(projects, options).startEngines();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Error getting process engine", ex);
    }
  }

  /**
   * The given project comes first in the list, followed by every project it requires.
   */
  public void startProcessEngines(IIvyProject ivyProject, EngineStartOptions options)
  {
    List<IIvyProject> projects = new ArrayList<>();
    projects.add(ivyProject);
    projects.addAll(ivyProject.getAllRequiredProjects());
    new ProcessEngineStarter(projects, options).startEngines();
  }

  /**
   * Holds the projects and options of one start request; it is an inner class so it can use the
   * service's lock.
   */
  private class ProcessEngineStarter
  {
    private final List<IIvyProject> projects;
    private final EngineStartOptions options;

    ProcessEngineStarter(List<IIvyProject> projects, EngineStartOptions options)
    {
      this.projects = projects;
      this.options = options;
    }

    void startEngines()
    {
      // A running auto or manual refresh drops the whole request; it is not deferred or retried.
      if (isRefreshJobRunning())
      {
        return;
      }

      // Perspective switching and browser lookup happen outside the lock.
      boolean goToStartPage = handlePerspectiveSwitch();

      // A perspective switch forces the browsers to be collected even when refreshWebBrowsers is
      // off.
      EngineWebBrowserView[] webBrowsers = getRefreshableWebBrowsers(goToStartPage);

      synchronized (engineStartStopLock)
      {
        try
        {
          // The default runtime log is cleared on every attempt that gets past the refresh check,
          // even when every project is filtered out afterwards.
          RuntimeLogFactory.instance("default").clear();
          List<IIvyProject> startableProjects = UiProcessEngineService.filterProjectsWithRunningJobs(projects);
          if (startableProjects.isEmpty())
          {
            return;
          }

          scheduldeEngineStartJobs(startableProjects, webBrowsers, goToStartPage);
        }
        catch (Exception ex)
        {
          LOGGER.error("Error getting process engine", ex);
        }
      }
    }

    private boolean isRefreshJobRunning()
    {
      if (hasJobOfFamily(ResourcesPlugin.FAMILY_AUTO_REFRESH) ||
          hasJobOfFamily(ResourcesPlugin.FAMILY_MANUAL_REFRESH))
      {
        return true;
      }
      return false;
    }

    private boolean hasJobOfFamily(Object family)
    {
      // ArrayUtils.isEmpty treats both null and a zero-length array as no job.
      return !ArrayUtils.isEmpty(Job.getJobManager().find(family));
    }

    @SuppressWarnings("restriction")
    private boolean handlePerspectiveSwitch()
    {
      // Both the caller's option and the user preference must be on; the returned true also means
      // the start page should be shown.
      if (options.switchToEnginePerspective && isAutoPerspectiveSwitchingEnabled())
      {
        EngineUIPlugin.ensureEnginePerspective();
        return true;
      }
      return false;
    }

    private boolean isAutoPerspectiveSwitchingEnabled()
    {
      IPreferenceStore preferenceStore = DesignerSettings.SINGLETON.getPreferenceStore();
      return preferenceStore.getBoolean("ch.veltavan.ivy.exit.automaticPerspectiveSwitchingPolicy");
    }

    private EngineWebBrowserView[] getRefreshableWebBrowsers(boolean goToStartPage)
    {
      // An empty array by default makes the later loops over browsers do nothing.
      EngineWebBrowserView[] webBrowsers = new EngineWebBrowserView[0];
      if (options.refreshWebBrowsers || goToStartPage)
      {
        webBrowsers = EngineUIPlugin.findWebBrowsers();
        bringToTop(webBrowsers);
      }
      return webBrowsers;
    }

    private void bringToTop(EngineWebBrowserView[] webBrowsers)
    {
      IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      // With no active window, for example when called off the UI thread, no view is brought to
      // the front.
      if (activeWorkbenchWindow != null)
      {
        for (EngineWebBrowserView webBrowser : webBrowsers)
        {
          activeWorkbenchWindow.getActivePage().bringToTop(webBrowser);
        }
      }
    }

    private void scheduldeEngineStartJobs(final List<IIvyProject> startableProjects,
            final EngineWebBrowserView[] webBrowsers,
            final boolean goToStartPage)
    {
      // Groups all start jobs under one progress bar; each job adds one unit, so three projects
      // give a task of three units.
      IProgressMonitor startEnginesAggregate = Job.getJobManager().createProgressGroup();
      startEnginesAggregate.beginTask("Starting Process Engines", startableProjects.size());

      if (options.showOnUi)
      {
        showDebugView();
      }

      List<Job> jobs = new ArrayList<>();
      for (IIvyProject project : startableProjects)
      {
        Job job = new StartEngineJob(project, webBrowsers, goToStartPage);
        // User jobs show their progress to the user; otherwise they run as background jobs.
        job.setUser(options.showOnUi);
        job.setProgressGroup(startEnginesAggregate, 1);
        // Every job gets the same delay, so all engines in one request start together.
        job.schedule(options.delayInMilliseconds);

        jobs.add(job);
        LOGGER.trace("Schedulded engine start job for: " + project.getName());
      }

      // Returns at once unless joining was requested and this is not the UI thread.
      handleWaitForJoin(jobs, startEnginesAggregate);

      // With an external browser, the start URL is opened with "?refresh" appended once
      // scheduling, and any join, is done.
      if (EclipseBrowserPrefs.isExternalBrowserPreferred() && options.switchToEnginePerspective)
      {
        EngineUIPlugin.openUrl(EngineWebBrowserView.getStartUrl() + "?refresh", true, null);
      }
    }

    private void showDebugView()
    {
      // asyncExec runs the view change on the display thread, because this method may be called
      // from another thread.
      new SwtRunnable()
      {
        @Override
        public void run()
        {
          EclipseUiUtil.EclipseViewUtil.showViewUnobtrusive("org.eclipse.debug.ui.DebugView");
        }
      }.asyncExec();
    }

    private void handleWaitForJoin(List<Job> jobs, IProgressMonitor startEnginesAggregate)
    {
      if (!options.joinStartJob)
      {
        return;
      }

      // Joining on the display thread would freeze the UI until every engine has started.
      if (Display.getDefault().getThread() == Thread.currentThread())
      {
        // The new Exception is only there to log the caller's stack trace.
        LOGGER.error("Skipped joining of process engine start. Not allowed when running in UI thread!", new Exception());
        return;
      }

      for (Job job : jobs)
      {
        try
        {
          // If one join is interrupted, the error is logged and joining goes on with the next job.
          job.join();
        }
        catch (InterruptedException ex)
        {
          LOGGER.error("Job was not started.", ex);
        }
      }

      startEnginesAggregate.done();
    }
  }

  /**
   * Keeps the candidates' order; only the first found job is named in the trace message.
   */
  private static List<IIvyProject> filterProjectsWithRunningJobs(
          Collection<IIvyProject> candidates)
  {
    List<IIvyProject> filtered = new ArrayList<>();
    IJobManager jobManager = Job.getJobManager();
    for (IIvyProject project : candidates)
    {
      // The project object itself serves as the job family.
      Job[] engineJobs = jobManager.find(project);
      if (ArrayUtils.isEmpty(engineJobs))
      {
        filtered.add(project);
      }
      else
      {
        LOGGER.trace(
                "Skipping engine job creation for '" + project.getName() + "' because of already running job '"
                        + engineJobs[0].getName() + "'");
      }
    }

    return filtered;
  }

  public void stopAllProcessEngines()
  {
    // Cancelling before the projects are collected keeps queued start jobs from starting engines
    // after the stop.
    Job.getJobManager().cancel(StartEngineJob.START_ENGINE_JOB_FAMILY);
    // Only running engines: a stop job looks its project's engines up, which creates those that don't exist yet, and a
    // new engine starts with its active project.
    Set<IIvyProject> projects = new LinkedHashSet<>(projectManager.getIvyProjects());
    projects.removeIf(this::isProcessEngineStopped);
    stopEngines(projects);
  }

  /**
   * A null project leads to an empty set, so nothing is stopped. Dependent projects are added
   * before the project itself, and the set removes duplicates. If the project is no longer
   * accessible, it is still added here and is then removed by filterDeletedProjects.
   */
  public void stopProcessEngine(IIvyProject ivyProject)
  {
    Set<IIvyProject> allProjectsToStop = new LinkedHashSet<>();
    if (ivyProject != null)
    {
      try
      {
        allProjectsToStop.addAll(ivyProject.getAllDependentProjects());
      }
      catch (PersistentObjectDeletedException projectNoLongerAccessible)
      {
        LOGGER.debug(
                "Can not stop dependent projects of '" + ivyProject.getName() + "' as it is no longer accessible.");
      }
      allProjectsToStop.add(ivyProject);
    }
    stopEngines(allProjectsToStop);
  }

  /**
   * First removes projects that own a job, then deleted ones; any exception, including ones from
   * the deletion check, is logged and ends the request.
   */
  private void stopEngines(Set<IIvyProject> projects)
  {
    try
    {
      List<IIvyProject> stoppableProjects = UiProcessEngineService.filterProjectsWithRunningJobs(projects);
      UiProcessEngineService.filterDeletedProjects(stoppableProjects);
      if (stoppableProjects.isEmpty())
      {
        return;
      }

      // One browser lookup is shared by all stop jobs of this request.
      EngineWebBrowserView[] webBrowsers = EngineUIPlugin.findWebBrowsers();
      IProgressMonitor stopEngines = Job.getJobManager().createProgressGroup();
      stopEngines.beginTask("Stopping Process Engines", stoppableProjects.size());
      // Unlike starting, only the scheduling runs under the lock; the filtering above runs outside
      // it.
      synchronized (engineStartStopLock)
      {
        for (IIvyProject project : stoppableProjects)
        {
          Job job = new StopEngineJob(project, webBrowsers);
          job.setProgressGroup(stopEngines, 1);
          job.schedule();
          LOGGER.trace("Schedulded engine stop job for: " + project.getName());
        }
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not stop process engines", ex);
    }
  }

  /**
   * Edits the list in place. Only PersistentObjectDeletedException removes a project; any other
   * exception leaves this method and aborts the whole stop in stopEngines.
   */
  private static void filterDeletedProjects(List<IIvyProject> stoppableProjects)
  {
    Iterator<IIvyProject> it = stoppableProjects.iterator();
    while (it.hasNext())
    {
      IIvyProject stopCandidate = it.next();
      try
      {
        // check if the project is deleted
        IProcessModelVersion.of(stopCandidate.project()).getReleaseState();
      }
      catch (PersistentObjectDeletedException ex)
      {
        // Removing through the iterator avoids a ConcurrentModificationException during the loop.
        it.remove();
      }
    }
  }
}
