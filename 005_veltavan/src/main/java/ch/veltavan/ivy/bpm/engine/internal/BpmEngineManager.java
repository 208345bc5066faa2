/*
 * Keeps one BPM engine per process model version through the inherited engine manager, which calls
 * createEngine to build a BpmEngine on demand. All engines share the manager's single event
 * publisher, its execution statistic and its statistics file writer. Starting launches the
 * statistics writer and the background thread pool and registers the adapter factory for process
 * model versions before the inherited start runs; stopping undoes these three before the inherited
 * stop. Engine start requests go to an optional external starter and otherwise fall back to
 * fetching the engine.
 */
package ch.veltavan.ivy.bpm.engine.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundThreadPool;
import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.event.EventPublisher;
import ch.veltavan.ivy.bpm.engine.internal.statistic.ExecutionStatistic;
import ch.veltavan.ivy.bpm.engine.internal.statistic.ExecutionStatisticsFileWriter;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineStarter;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IExecutionStatistic;
import ch.veltavan.ivy.enginemanagerbase.AbstractEngineManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.restricted.IServiceManager;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.util.adapter.IvyAdapterManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@StartAfter({ IApplicationConfigurationManager.class, IWorkflowManager.class })
@Singleton
public class BpmEngineManager extends AbstractEngineManager<IBpmEngine> implements IBpmEngineManager {

  // One publisher for all engines; each BpmEngine builds its debugger on it and attaches its
  // history listeners to it.
  private final EventPublisher eventPublisher = new EventPublisher();
  private final IExecutionStatistic executionStatistic = new ExecutionStatistic(this);
  private final ExecutionStatisticsFileWriter executionStatisticFileWriterJob = new ExecutionStatisticsFileWriter(this);

  @Inject
  private BackgroundThreadPool backgroundThreadPool;
  @Inject
  private BpmEngineAdapterFactory adapterFactory;
  // Optional and set from outside; while null, requestEngineStart only fetches the engine.
  private IBpmEngineStarter bpmEngineStarter;

  @Inject
  public BpmEngineManager(IApplicationConfigurationManager appConfigManager, IServiceManager serviceManager,
          ISecurityManager securityManager) {
    super(appConfigManager, serviceManager, securityManager);
  }

  @Override
  public String getName() {
    return "BPM Engine Manager";
  }

  @Override
  public void doStart() {
    executionStatisticFileWriterJob.start();
    backgroundThreadPool.start();
    IvyAdapterManager.getAdapterManager().registerAdapters(adapterFactory, IProcessModelVersion.class);
    super.doStart();
  }

  @Override
  public void doStop() {
    executionStatisticFileWriterJob.stop();
    backgroundThreadPool.stop();
    IvyAdapterManager.getAdapterManager().unregisterAdapters(adapterFactory, IProcessModelVersion.class);
    super.doStop();
  }

  @Override
  public IBpmEngine getBpmEngine(IProcessModelVersion pmv) {
    return getEngine(pmv);
  }

  @Override
  public IBpmEngine getBpmEngineIfExists(IProcessModelVersion pmv) {
    return isEngineInstantiated(pmv) ? getEngine(pmv) : null;
  }

  @Override
  public Set<IBpmEngine> getRequiredBpmEngines(IProcessModelVersion pmv) {
    return getRequiredEngines(pmv);
  }

  @Override
  protected IBpmEngine createEngine(IProcessModelVersion pmv) {
    return createNewBpmEngine(pmv);
  }

  @Override
  public EventPublisher getEventPublisher() {
    return eventPublisher;
  }

  @Override
  public List<IBpmEngine> getBpmEngines() {
    return getServices();
  }

  @Override
  public IExecutionStatistic getExecutionStatistic() {
    return executionStatistic;
  }

  private IBpmEngine createNewBpmEngine(IProcessModelVersion pmv) {
    return new BpmEngine(this, pmv);
  }

  @Override
  public void setBpmEngineStarter(IBpmEngineStarter bpmEngineStarter) {
    this.bpmEngineStarter = bpmEngineStarter;
  }

  // Hands the version to the registered starter. Without one it only fetches the engine through
  // getBpmEngine; the returned engine is not used here.
  @Override
  public void requestEngineStart(IProcessModelVersion pmv) {
    if (bpmEngineStarter != null) {
      bpmEngineStarter.startBpmEngine(pmv);
      return;
    }
    getBpmEngine(pmv);
  }

  // Asks for the start of the engines that run a version of the given project.
  public void requestEngineStart(Project project) {
    // Engines are matched by project id, and each match's version is passed to the version
    // overload, one start request per engine.
    getBpmEngines().stream().filter(engine -> engine.project().id() == project.id())
            .forEach(engine -> requestEngineStart(engine.getProcessModelVersion()));
  }

  // Collects the threads of all engines into one set, so a thread reported twice appears once; the
  // cast expects every service to be a BpmEngine.
  public Set<RequestThread> getCurrentlyHandledRequestThreads() {
    var threads = new HashSet<RequestThread>();
    for (var engine : getServices()) {
      threads.addAll(((BpmEngine) engine).getCurrentlyHandledRequestThreads());
    }
    return threads;
  }

  // Hands the given engine to the inherited service store under this process model version.
  public void setBpmEngine(IBpmEngine bpmEngine, IProcessModelVersion pmv) {
    putService(bpmEngine, pmv);
  }

}
