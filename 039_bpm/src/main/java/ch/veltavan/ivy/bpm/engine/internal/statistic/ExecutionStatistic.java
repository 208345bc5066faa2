/*
 * Gathers per-element execution times from engine events and folds them into totals per process
 * model version. While started, it listens on the engine's event publisher. A pre-element event
 * creates a RequestExecutionStatistic for the event's process request, and later element and
 * background-operation events are forwarded to it. A finished or failed event removes that entry
 * and hands its results to pmvStatistic. Events for requests without an entry are ignored, so a
 * request is counted only after a pre-element event seen while started.
 */
package ch.veltavan.ivy.bpm.engine.internal.statistic;

import ch.veltavan.ivy.application.IProcessModelVersion;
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

/**
 * Collects and accumulates executions statistics.
 *
 * This execution statistic is generated based on life cycle Events (fired whenever a process element is executed or a background operation is finished or started).
 *
 * The execution statistic is filled with all data until it is cleared again.
 */
public class ExecutionStatistic implements IExecutionStatistic, IBpmEngineEventListener
{
  public static final Logger LOGGER = Logger.getClassLogger(ExecutionStatistic.class);
  private final ProcessModelVersionsExecutionStatistic pmvStatistic = new ProcessModelVersionsExecutionStatistic();
  private final IBpmEngineManager bpmEngineManager;
  /**
   * Makes repeated start or stop calls no-ops, so the listener is added or removed only once for
   * each transition.
   */
  private boolean isStarted;
  /**
   * One entry per process request, living from its first pre-element event until its process
   * finishes or fails.
   */
  private final ConcurrentHashMap<IProcessRequest, RequestExecutionStatistic> requestStatistics = new ConcurrentHashMap<>();

  public ExecutionStatistic(IBpmEngineManager bpmEngineManager)
  {
    this.bpmEngineManager = bpmEngineManager;
  }

  @Override
  public IProcessElementExecutionStatistic[] getProcessElementExecutionStatistic()
  {
    return pmvStatistic.getProcessElementExecutionStatistic();
  }

  @Override
  public void start()
  {
    if (!isStarted)
    {
      bpmEngineManager.getEventPublisher().addEventListener(this);
    }
    isStarted = true;
  }

  @Override
  public void stop()
  {
    // Stopping also clears all data, so a later start begins from empty statistics.
    if (isStarted)
    {
      bpmEngineManager.getEventPublisher().removeEventListener(this);
      clear();
    }
    isStarted = false;
  }

  @Override
  public boolean isRunning()
  {
    return isStarted;
  }

  @Override
  public void clear()
  {
    pmvStatistic.clear();
    requestStatistics.clear();
    // Also resets the static order counter in ProcessElementExecutions, so execution order indices
    // restart for data collected afterwards.
    ProcessElementExecutions.resetExecutionOrder();
  }

  @Override
  public IProcessElementExecutionStatistic getFirstProcessElementExecutionStatistic(IProcessModelVersion processModelVersion,
          PID processElementId)
  {
    return pmvStatistic.getFirstProcessElementExecutionStatistic(processModelVersion, processElementId);
  }

  @Override
  public void eventOccured(BpmEngineEvent event)
  {
    // Any exception in the handling is logged and swallowed, so a failure in statistic collection
    // never propagates back to the publisher that fired the event.
    try
    {
      // Event types other than the seven listed fall through every branch and are ignored.
      if (event instanceof PreElementExecutionEvent)
      {
        preElementExecution((PreElementExecutionEvent)event);
      }
      else if (event instanceof PostElementExecutionEvent)
      {
        postElementExecution((PostElementExecutionEvent)event);
      }
      else if (event instanceof ProcessFinishedEvent)
      {
        processFinished((ProcessFinishedEvent)event);
      }
      else if (event instanceof ProcessFailedEvent)
      {
        processFailed((ProcessFailedEvent)event);
      }
      else if (event instanceof PostStartBackgroundOperationEvent)
      {
        postStartBackgroundOperation((PostStartBackgroundOperationEvent)event);
      }
      else if (event instanceof PreFinishBackgroundOperationEvent)
      {
        preFinishBackgroundOperation((PreFinishBackgroundOperationEvent)event);
      }
      else if (event instanceof PostFinishBackgroundOperationEvent)
      {
        postFinishBackgroundOperation((PostFinishBackgroundOperationEvent)event);
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Error while collection Execution Statistic.", ex);
    }
  }

  private void preElementExecution(PreElementExecutionEvent event)
  {
    ensureExistingRequestExecutionStatistic(event);
  }

  private void processFinished(ProcessFinishedEvent event)
  {
    takeOverAndCleanRequestResults(event);
  }

  private void processFailed(ProcessFailedEvent event)
  {
    takeOverAndCleanRequestResults(event);
  }

  /**
   * The entry is removed before the takeover, so a second finished or failed event for the same
   * request finds nothing and returns early, and results are merged only once.
   */
  private void takeOverAndCleanRequestResults(RequestEvent event)
  {
    RequestExecutionStatistic requestStatistic = getRequestExecutionStatistic(event);
    if (requestStatistic == null)
    {
      return;
    }
    requestStatistics.remove(getProcessRequest(event));
    // Results are merged under the process model version of the event's source.
    pmvStatistic.takeOverRequestResults(event.getSource().getProcessModelVersion(), requestStatistic);
  }

  private void postElementExecution(PostElementExecutionEvent event)
  {
    RequestExecutionStatistic requestStatistic = getRequestExecutionStatistic(event);
    if (requestStatistic == null)
    {
      return;
    }
    requestStatistic.postElementExecution(event);
  }

  private void postStartBackgroundOperation(PostStartBackgroundOperationEvent event)
  {
    RequestExecutionStatistic requestStatistic = getRequestExecutionStatistic(event);
    if (requestStatistic == null)
    {
      return;
    }
    requestStatistic.postStartBackgroundOperation(event);
  }

  private void preFinishBackgroundOperation(PreFinishBackgroundOperationEvent event)
  {
    RequestExecutionStatistic requestStatistic = getRequestExecutionStatistic(event);
    if (requestStatistic == null)
    {
      return;
    }
    requestStatistic.preFinishBackgroundOperation(event);
  }

  private void postFinishBackgroundOperation(PostFinishBackgroundOperationEvent event)
  {
    RequestExecutionStatistic requestStatistic = getRequestExecutionStatistic(event);
    if (requestStatistic == null)
    {
      return;
    }
    requestStatistic.postFinishBackgroundOperation(event);
  }

  private RequestExecutionStatistic getRequestExecutionStatistic(RequestEvent event)
  {
    IProcessRequest processRequest = getProcessRequest(event);
    return requestStatistics.get(processRequest);
  }

  /**
   * The get check avoids building a throwaway RequestExecutionStatistic on every pre-element
   * event. putIfAbsent keeps the first entry if one was added between the check and the put.
   */
  private void ensureExistingRequestExecutionStatistic(RequestEvent event)
  {
    if (getRequestExecutionStatistic(event) != null)
    {
      return;
    }
    IProcessRequest processRequest = getProcessRequest(event);
    requestStatistics.putIfAbsent(processRequest, new RequestExecutionStatistic());
  }

  /**
   * Requests are identified through the event's request thread, so events from any thread of the
   * same process request share one statistic.
   */
  private IProcessRequest getProcessRequest(RequestEvent event)
  {
    return event.getRequestThread().getProcessRequest();
  }
}
