/*
 * Starts a project's engine in several ordered steps: check the library dependencies, start the
 * model service and debugger, stop the bean engines, deploy the process model version to the
 * designer, then restart the bean engines. The browser and the Problems view are updated last. If
 * dependencies are unresolved, the job shows an error and returns before anything is started.
 */
package ch.veltavan.ivy.designer.engine.ui.jobs;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.history.IEngineHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IHistorySettings;
import ch.veltavan.ivy.deployment.InternalDeploymentService;
import ch.veltavan.ivy.designer.engine.ui.EngineWebBrowserView;
import ch.veltavan.ivy.designer.preferences.EngineUISettings;
import ch.veltavan.ivy.designer.process.ui.DesignerProcessUIPlugin;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.HistoryViewEclipsePreferences;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.util.wait.WaitUtil;

import java.text.MessageFormat;
import java.time.Duration;

/**
 * Worker class to start the process engine, creating detailed build messages on the
 * job monitor.
 *
 */
class StartEngineJob extends ProcessEngineJob
{
  /**
   * Extra family token for start jobs only; they still belong to the engine family and to their
   * project through super.belongsTo.
   */
  static final Object START_ENGINE_JOB_FAMILY = new Object();
  
  /**
   * Creates a new worker for a project.
   * 
   * @param _project the project
   */
  StartEngineJob(IIvyProject _project, EngineWebBrowserView[] webBrowsers, boolean goToStartPage)
  {
    super("Starting engine of " + _project.getName(), _project, getNumberOfSubTasksForStart(_project), webBrowsers, goToStartPage);
  }

  private static int getNumberOfSubTasksForStart(IIvyProject project)
  {
    try
    {
      // Work units: 2000 plus 50 per enabled bean kind plus 250. With both start and intermediate
      // event beans enabled this is 2000 + 50 + 50 + 250 = 2350; with neither it is 2250.
      return 2000
              + (EngineUISettings.Engine.isExecuteStartEventBean(project) ? 1 : 0) *50
              + (EngineUISettings.Engine.isExecuteIntermediateEventBean(project) ? 1 : 0) * 50
              + 250;
    }
    catch (PersistencyException | ServiceException ex)
    {
      // -1 makes the base class skip beginTask, so the job runs without a total work count.
      return -1;
    }
  }

  @Override
  protected void runProcessEngineJob() throws Exception
  {
    checkJobAborted();
    try
    {
      ILibraryConfiguration libraryConfig = ILibraryConfiguration.of(project.project());
      if (libraryConfig != null)
      {
        // Polls until the process model version exposes a library, with a 10-second timeout.
        new WaitUtil(() -> IProcessModelVersion.of(project.project()).getLibrary() != null)
                .timeout(Duration.ofSeconds(10))
                .start();
        if (!IProcessModelVersion.of(project.project()).getLibrary().isResolved())
        {
          String msg = MessageFormat.format(
                  "The process engine of project ''{0}'' was not started.\n" +
                          "Reason: Required projects are missing.\n\nResolve all dependencies, then try again (check problem view for more info).",
                  project.getName());
          showAsyncErrorDialogAndProblemView("Unresolved project dependencies", msg, null);
          // Returns early, so no engine is started; run still reports an OK status because no
          // exception was thrown.
          return;
        }
      }
    }
    catch (ResourceDataModelException ex)
    {
      // A descriptor access error is only logged, and the start goes on without the dependency
      // check.
      LOGGER.warn("Deployment descriptor of project could not be accessed", ex);

    }
    start();
    // The bean engines are stopped after the model service starts and restarted after deployment,
    // so they start against the freshly deployed version.
    stopBeanEngines();
    checkJobAborted();
    InternalDeploymentService.instance().deployToDesigner(IProcessModelVersion.of(project.project()));
    checkJobAborted();
    startBeanEngines();
    updateWebBrowser();
    exposeErrorsOnProblemView();
  }

  protected void start() throws Exception
  {
    // Runs before start so that a model whose process count no longer matches is stopped and then
    // started again from the current processes.
    stopEngineWhenOutOfSync();
    bpmEngine.getModelService().start();
    setDesignerHistorySettings();
    var animationFollower = DesignerProcessUIPlugin.getDefault().getAnimationFollower();
    animationFollower.bpmEngineStarted(bpmEngine);
    bpmEngine.getDebugger().activate();
  }

  private void stopEngineWhenOutOfSync() throws ResourceDataModelException
  {
    // Compares the engine's top-level process count with the number of process data models in this
    // project alone; any difference stops the model service.
    if (bpmEngine.getModelService().getTopLevelProcessCount()
            != IProjectProcessManager.of(project.project()).getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels().size())
    {
      LOGGER.debug("Number of processes in BPM engine execution model is not correct, stopping the engine.");
      bpmEngine.getModelService().stop();
    }
  }

  private void setDesignerHistorySettings()
  {
    IEngineHistory history = bpmEngine.getHistory();
    // A missing history or history settings leaves the engine defaults untouched.
    if(history==null)
    {
      return;
    }
    IHistorySettings historySettings = history.getHistorySettings();
    if(historySettings==null)
    {
      return;
    }
    // Each project preference is read with the engine's current value as the fallback, then
    // written back.
    int numRequestsToKeepInHistory = HistoryViewEclipsePreferences.getNumRequestsToKeepInHistory(project,historySettings.getNumRequestsToKeepInHistory());
    historySettings.setNumRequestsToKeepInHistory(numRequestsToKeepInHistory);
    int numExecutionsToKeepInHistory = HistoryViewEclipsePreferences.getNumExecutionsToKeepInHistory(project,historySettings.getNumExecutionsToKeepInHistory());
    historySettings.setNumExecutionsToKeepInHistory(numExecutionsToKeepInHistory);
    boolean isHistoryActivated = HistoryViewEclipsePreferences.isHistoryActivated(project,historySettings.isHistoryActivated());
    historySettings.setHistoryActivated(isHistoryActivated);
  }

  private void stopBeanEngines() throws ServiceException
  {
    processStartWSBeanEngine.stop();
    processStartEventBeanEngine.stop();
    processIntermediateEventBeanEngine.stop();
  }

  private void startBeanEngines() throws ServiceException
  {
    // Each event bean engine runs only if the project's settings enable it; the web service bean
    // engine always starts.
    if (EngineUISettings.Engine.isExecuteStartEventBean(project))
    {
      processStartEventBeanEngine.start();
    }
    if (EngineUISettings.Engine.isExecuteIntermediateEventBean(project))
    {
      processIntermediateEventBeanEngine.start();
    }
    processStartWSBeanEngine.start();
  }
  
  @Override
  public boolean belongsTo(Object family)
  {
    if (family == START_ENGINE_JOB_FAMILY)
    {
      return true;
    }
    return super.belongsTo(family);
  }
}
