/*
 * Keeps the engine-wide execution history by listening to engine events. Each pre-execution event
 * from this history's engine adds a data snapshot to the element's history and updates per-process
 * execution counters. Each failed-execution event marks the element as failed. Registered
 * listeners are told after every pre-execution or failed event and after clear. All state lives in
 * concurrent maps and sets, so events may arrive from several request threads while callers read
 * counts and histories.
 */
package ch.veltavan.ivy.bpm.engine.history.impl;

import ch.veltavan.ivy.bpm.engine.history.ElementExecutions;
import ch.veltavan.ivy.bpm.engine.history.ElementHistory;
import ch.veltavan.ivy.bpm.engine.history.ElementHistoryListener;
import ch.veltavan.ivy.bpm.engine.history.EngineHistory;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.FailedElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The histories records information about executed elements.
 */
public class HistoryImpl implements EngineHistory
{
  private final BpmEngineEventListener bpmEventListener = new BpmEngineEventListener();
  private final Map<PID, ElementHistoryImpl> processElementHistories = new ConcurrentHashMap<>();
  /**
   * Execution counters, keyed first by the process guid of the counted pid, then by element or
   * connector pid.
   */
  private final Map<String, Map<PID, AtomicInteger>> executed = new ConcurrentHashMap<>();
  /**
   * Elements whose latest event was a failure; a later pre-execution event removes the element
   * again.
   */
  private final Set<PID> failed = ConcurrentHashMap.newKeySet();
  private final Set<ElementHistoryListener> listeners = ConcurrentHashMap.newKeySet();
  
  public IBpmEngineEventListener getBpmEventListener()
  {
    return bpmEventListener;
  }
  
  public class BpmEngineEventListener implements IBpmEngineEventListener
  {
    @SuppressWarnings("restriction")
    @Override
    public void eventOccured(BpmEngineEvent event)
    {
      // Events raised for another history instance are ignored, so only this history's engine is
      // recorded.
      if (event.getSource().history() != HistoryImpl.this)
      {
        return;
      }
      
      // The snapshot is recorded before counting and notifying, so listeners reacting to
      // elementExecuted already find the new history entry.
      if (event instanceof PreElementExecutionEvent preEvent)
      {
        addToHistory(preEvent);
        markExecuted(preEvent);
      }

      // Failed elements are not counted here; only the flag is set before listeners are notified.
      if (event instanceof FailedElementExecutionEvent failedEvent)
      {
        PID elementId = failedEvent.getProcessElement().getId();
        failed.add(elementId);
        listeners.forEach(listener -> listener.elementExecuted(elementId));
      }
    }

  }
  
  private void addToHistory(PreElementExecutionEvent event)
  {
    PID pid = event.getProcessElement().getId();
    ElementHistoryImpl elementHistory = getOrCreateHistoryForElement(pid);
    elementHistory.push(event.getInputName(), event.getRequestThread(), event.getProcessData());
  }

  /**
   * increase execution count if connector or activate was at least tried to start or was not planned
   */
  private void markExecuted(PreElementExecutionEvent preEvent)
  {
    // The connector through which the element was entered is counted separately when present.
    var connectorId = preEvent.getInputSequenceFlowId();
    if (connectorId != null)
    {
      increaseExecutionCount(connectorId);
    }
    var elementId = preEvent.getProcessElement().getId();
    failed.remove(elementId);

    // Example: an element with flow inputs entered without a connector id is not counted, while an
    // element with no flow inputs is counted; listeners are notified either way.
    var onlyExecuteOnConfirmedConnectors = connectorId == null && !preEvent.getProcessElement().getFlowInputNames().isEmpty();
    if (!onlyExecuteOnConfirmedConnectors)
    {
      increaseExecutionCount(elementId);
    }
    listeners.forEach(listener -> listener.elementExecuted(elementId));
  }

  private void increaseExecutionCount(PID elementId)
  {
    var processId = elementId.getProcessGuid();
    // computeIfAbsent creates the nested map and counter atomically, so concurrent increments for
    // a new element are not lost.
    Map<PID, AtomicInteger> executionsPerProcess = executed.computeIfAbsent(processId, s -> new ConcurrentHashMap<>());
    AtomicInteger counter = executionsPerProcess.computeIfAbsent(elementId, pid -> new AtomicInteger());
    counter.incrementAndGet();
  }

  private ElementHistoryImpl getOrCreateHistoryForElement(PID pid)
  {
    // A new ElementHistoryImpl is built from the pid on first use.
    return this.processElementHistories.computeIfAbsent(pid, ElementHistoryImpl::new);
  }
  
  @Override
  public void clear()
  {
    // Listeners stay registered; they are only told that all data was cleared.
    this.processElementHistories.clear();
    this.executed.clear();
    this.failed.clear();
    for (var listener : listeners)
    {
      listener.cleared();
    }
  }

  @Override
  public ElementHistory getElementHistory(PID pid)
  {
    // Returns null for an element not executed since creation or the last clear.
    return this.processElementHistories.get(pid);
  }

  @Override
  public List<ElementExecutions> getExecutionsOfProcessPid(PID processPid)
  {
    // Counts are looked up by the process pid's raw pid, which must equal the process guid used as
    // key in increaseExecutionCount; a failed element appears only if it also has a counter.
    return this.executed.getOrDefault(processPid.getRawPid(), Map.of())
            .entrySet().stream()
            .map(e -> new ElementExecutions(e.getKey(), e.getValue().get(), failed.contains(e.getKey())))
            .toList();
  }
  
  @Override
  public void addElementHistoryListener(ElementHistoryListener listener)
  {
    listeners.add(listener);
  }
  
  @Override
  public void removeElementHistoryListener(ElementHistoryListener listener)
  {
    listeners.remove(listener);
  }
  
}
