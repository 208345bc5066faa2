/*
 * Collects per-request timings from BPM engine events and merges them into project-level totals.
 * start registers this object as a listener with the engine's event publisher, and events are then
 * dispatched by type. A pre-element event creates a RequestExecutionStatistic for its request, and
 * later element and background-operation events update it. A finished or failed process moves the
 * request's data into ProjectsExecutionStatistic and removes it from the request map. Events for a
 * request without an entry are ignored, so counting for a request begins with its first
 * pre-element event. stop unregisters the listener and clears all data, including the shared
 * execution order counter.
 */
package ch.veltavan.ivy.bpm.engine.internal.statistic;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.PostElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PostFinishBackgroundOperationEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PostStartBackgroundOperationEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreFinishBackgroundOperationEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ProcessFailedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ProcessFinishedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestEvent;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IExecutionStatistic;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IProcessElementExecutionStatistic;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.log.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class ExecutionStatistic implements IExecutionStatistic, IBpmEngineEventListener {

  public static final Logger LOGGER = Logger.getClassLogger(ExecutionStatistic.class);
  private final ProjectsExecutionStatistic stats = new ProjectsExecutionStatistic();
  private final IBpmEngineManager bpmEngineManager;
  private boolean isStarted;
  /**
   * Holds in-flight data per process request until that request's process finishes or fails.
   */
  private final ConcurrentHashMap<IProcessRequest, RequestExecutionStatistic> requestStatistics = new ConcurrentHashMap<IProcessRequest, RequestExecutionStatistic>();

  public ExecutionStatistic(IBpmEngineManager bpmEngineManager) {
    this.bpmEngineManager = bpmEngineManager;
  }

  @Override
  public IProcessElementExecutionStatistic[] getProcessElementExecutionStatistic() {
    return stats.getProcessElementExecutionStatistic();
  }

  @Override
  public void start() {
    // The flag keeps a repeated start from registering the listener twice.
    if (!isStarted) {
      bpmEngineManager.getEventPublisher().addEventListener(this);
    }
    isStarted = true;
  }

  @Override
  public void stop() {
    if (isStarted) {
      bpmEngineManager.getEventPublisher().removeEventListener(this);
      // Stopping discards all data collected so far, including unfinished request data.
      clear();
    }
    isStarted = false;
  }

  @Override
  public boolean isRunning() {
    return isStarted;
  }

  @Override
  public void clear() {
    stats.clear();
    requestStatistics.clear();
    // The execution order counter is static on ProcessElementExecutions, so numbering restarts for
    // every collector after a clear.
    ProcessElementExecutions.resetExecutionOrder();
  }

  @Override
  public IProcessElementExecutionStatistic getFirstProcessElementExecutionStatistic(Project project, PID processElementId) {
    return stats.getFirstProcessElementExecutionStatistic(project, processElementId);
  }

  @Override
  public void eventOccured(BpmEngineEvent event) {
    // Any exception is logged and not rethrown, so a statistics failure never leaves eventOccured.
    // Event types not listed below are ignored.
    try {
      if (event instanceof PreElementExecutionEvent) {
        preElementExecution((PreElementExecutionEvent) event);
      } else if (event instanceof PostElementExecutionEvent) {
        postElementExecution((PostElementExecutionEvent) event);
      } else if (event instanceof ProcessFinishedEvent) {
        processFinished((ProcessFinishedEvent) event);
      } else if (event instanceof ProcessFailedEvent) {
        processFailed((ProcessFailedEvent) event);
      } else if (event instanceof PostStartBackgroundOperationEvent) {
        postStartBackgroundOperation((PostStartBackgroundOperationEvent) event);
      } else if (event instanceof PreFinishBackgroundOperationEvent) {
        preFinishBackgroundOperation((PreFinishBackgroundOperationEvent) event);
      } else if (event instanceof PostFinishBackgroundOperationEvent) {
        postFinishBackgroundOperation((PostFinishBackgroundOperationEvent) event);
      }
    } catch (Exception ex) {
      LOGGER.error("Error while collection Execution Statistic.", ex);
    }
  }

  private void preElementExecution(PreElementExecutionEvent event) {
    ensureExistingRequestExecutionStatistic(event);
  }

  private void processFinished(ProcessFinishedEvent event) {
    takeOverAndCleanRequestResults(event);
  }

  private void processFailed(ProcessFailedEvent event) {
    takeOverAndCleanRequestResults(event);
  }

  private void takeOverAndCleanRequestResults(RequestEvent event) {
    RequestExecutionStatistic requestStatistic = getRequestExecutionStatistic(event);
    if (requestStatistic == null) {
      return;
    }
    // The entry is removed before the merge, so a later event for the same request finds no entry
    // and is ignored.
    requestStatistics.remove(getProcessRequest(event));
    stats.takeOverRequestResults(event.getSource().project(), requestStatistic);
  }

  private void postElementExecution(PostElementExecutionEvent event) {
    RequestExecutionStatistic requestStatistic = getRequestExecutionStatistic(event);
    if (requestStatistic == null) {
      return;
    }
    requestStatistic.postElementExecution(event);
  }

  private void postStartBackgroundOperation(PostStartBackgroundOperationEvent event) {
    RequestExecutionStatistic requestStatistic = getRequestExecutionStatistic(event);
    if (requestStatistic == null) {
      return;
    }
    requestStatistic.postStartBackgroundOperation(event);
  }

  private void preFinishBackgroundOperation(PreFinishBackgroundOperationEvent event) {
    RequestExecutionStatistic requestStatistic = getRequestExecutionStatistic(event);
    if (requestStatistic == null) {
      return;
    }
    requestStatistic.preFinishBackgroundOperation(event);
  }

  private void postFinishBackgroundOperation(PostFinishBackgroundOperationEvent event) {
    RequestExecutionStatistic requestStatistic = getRequestExecutionStatistic(event);
    if (requestStatistic == null) {
      return;
    }
    requestStatistic.postFinishBackgroundOperation(event);
  }

  private RequestExecutionStatistic getRequestExecutionStatistic(RequestEvent event) {
    IProcessRequest processRequest = getProcessRequest(event);
    return requestStatistics.get(processRequest);
  }

  private void ensureExistingRequestExecutionStatistic(RequestEvent event) {
    // The early get avoids allocating a new object on every element execution; putIfAbsent keeps
    // the first object if two events race.
    if (getRequestExecutionStatistic(event) != null) {
      return;
    }
    IProcessRequest processRequest = getProcessRequest(event);
    requestStatistics.putIfAbsent(processRequest, new RequestExecutionStatistic());
  }

  private IProcessRequest getProcessRequest(RequestEvent event) {
    return event.getRequestThread().getProcessRequest();
  }
}
