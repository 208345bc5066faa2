package ch.veltavan.ivy.bpm.engine.internal;

import ch.veltavan.ivy.application.ApplicationManager;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.service.AbstractProjectServiceManager;
import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundThreadPool;
import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.event.EventPublisher;
import ch.veltavan.ivy.bpm.engine.internal.statistic.ExecutionStatistic;
import ch.veltavan.ivy.bpm.engine.internal.statistic.ExecutionStatisticsFileWriter;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IExecutionStatistic;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.ProjectRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.util.exception.IvyPermissionDeniedException;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Started only after the application and workflow managers.
 */
@StartAfter({ ApplicationManager.class, IWorkflowManager.class })
@Singleton
public class BpmEngineManager extends AbstractProjectServiceManager<IBpmEngine> implements IBpmEngineManager {

  private final EventPublisher eventPublisher = new EventPublisher();
  private final IExecutionStatistic executionStatistic = new ExecutionStatistic(this);
  private final ExecutionStatisticsFileWriter executionStatisticFileWriterJob = new ExecutionStatisticsFileWriter(this);

  @Inject
  private BackgroundThreadPool backgroundThreadPool;

  @Override
  public String getName() {
    return "BPM Engine Manager";
  }

  // The statistics writer and background pool start before the inherited start runs. On stop they
  // are stopped before the inherited stop.
  @Override
  public void doStart() {
    executionStatisticFileWriterJob.start();
    backgroundThreadPool.start();
    super.doStart();
  }

  @Override
  public void doStop() {
    executionStatisticFileWriterJob.stop();
    backgroundThreadPool.stop();
    super.doStop();
  }

  @Override
  public IBpmEngine getBpmEngine(Project project) {
    return getService(project);
  }

  @Override
  protected IBpmEngine createService(Project project) {
    return createNewBpmEngine(project);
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

  private IBpmEngine createNewBpmEngine(Project project) {
    return new BpmEngine(this, project);
  }

  // Only fetches the engine through getBpmEngine. The returned engine is not used here.
  @Override
  public void requestEngineStart(Project project) {
    getBpmEngine(project);
  }

  // Maps failures to responses. A permission denial becomes 403 with its message. A
  // RequestException is rewrapped for this request and response. Anything else, including a
  // request that is not a ProjectRequest, is logged and becomes 500.
  @Override
  public void handleRequest(IRequest request, IResponse response) throws RequestException {
    try {
      getService(((ProjectRequest) request).project()).handleRequest(request, response);
    } catch (IvyPermissionDeniedException ex) {
      throw RequestExceptionBuilder.forbidden(request, response)
              .message(ex.getMessage())
              .build();
    } catch (RequestException ex) {
      throw RequestExceptionBuilder.wrap(ex, request, response).build();
    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
      throw RequestExceptionBuilder.internalServerError(ex, request, response).build();
    }
  }

  // Gathers threads of all engines into one set, so a thread reported twice appears once.
  public Set<RequestThread> getCurrentlyHandledRequestThreads() {
    var threads = new HashSet<RequestThread>();
    for (var engine : getServices()) {
      threads.addAll(((BpmEngine) engine).getCurrentlyHandledRequestThreads());
    }
    return threads;
  }

  // Hands the given engine to the inherited service store under this project.
  public void setBpmEngine(IBpmEngine bpmEngine, Project project) {
    putService(bpmEngine, project);
  }

}
