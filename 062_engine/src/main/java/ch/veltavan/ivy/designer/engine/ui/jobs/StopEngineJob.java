/*
 * Stops a project's process engine: the model service, all three bean engines and an existing
 * process data persistence service. It publishes a StopEngineUiEvent, tells the animation
 * follower, clears every data cache and refreshes the open browser views.
 */
package ch.veltavan.ivy.designer.engine.ui.jobs;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.designer.engine.ui.EngineWebBrowserView;
import ch.veltavan.ivy.designer.process.ui.DesignerProcessUIPlugin;
import ch.veltavan.ivy.events.ui.StopEngineUiEvent;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceServiceManager;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * Worker class to stop the process engine.
 */
class StopEngineJob extends ProcessEngineJob
{
  /**
   * Create a new worker for a project
   * 
   * @param _project the project
   */
  public StopEngineJob(IIvyProject _project, EngineWebBrowserView[] webBrowsers)
  {
    // A fixed 1000 work units, and false means the browser is never sent to the start page.
    super("Stopping engine of " + _project.getName(), _project, 1000, webBrowsers, false);
  }

  @Override
  protected void runProcessEngineJob() throws Exception
  {
    // The model service stops first, then the start event, intermediate event and web service bean
    // engines.
    bpmEngine.getModelService().stop();
    processStartEventBeanEngine.stop();
    processIntermediateEventBeanEngine.stop();
    processStartWSBeanEngine.stop();
    IEventBus.getInstance().publish(new StopEngineUiEvent());
    DesignerProcessUIPlugin.getDefault().getAnimationFollower().bpmEngineStopped(bpmEngine);
    IProcessModelVersion pmv = IProcessModelVersion.of(project.project());
    IProcessDataPersistenceServiceManager processDataServiceManager = IProcessDataPersistenceServiceManager
            .instance();
    // The persistence service is stopped only if one already exists for this process model
    // version.
    if (processDataServiceManager.isServiceInstantiated(pmv))
    {
      processDataServiceManager.getService(pmv).stop();
    }
    removeAllDataCaches();
    exposeErrorsOnProblemView();
    refreshStartPage();
  }

  private void removeAllDataCaches()
  {
    IDataCacheManager dataCacheManager = IDataCacheManager.instance();
    if (dataCacheManager != null)
    {
      // Invalidates every data cache the manager holds, not only the ones for this project.
      dataCacheManager.invalidateAll();
    }
  }
}
