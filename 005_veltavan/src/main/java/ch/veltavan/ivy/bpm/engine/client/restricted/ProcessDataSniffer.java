/*
 * Records, for each process element id, copies of the process data seen on the events before and
 * after that element executes. It also remembers the id of the most recently recorded element. The
 * sniffer registers itself as an event listener on construction and stops receiving events after
 * stopSniffer. getRecordedData hands over the map and the last id as a ProcessData.
 */
package ch.veltavan.ivy.bpm.engine.client.restricted;

import ch.veltavan.ivy.bpm.engine.client.ProcessData;
import ch.veltavan.ivy.bpm.engine.client.impl.ProcessDataImpl;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.PostElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessDataSniffer implements IBpmEngineEventListener {

  /**
   * Snapshots per element id, in arrival order; one execution can add up to two entries, one from
   * the pre event and one from the post event.
   */
  private final Map<PID, LinkedList<CompositeObject>> processElementData = new ConcurrentHashMap<>();
  private final IBpmEngineManager bpmEngineManager;
  /**
   * Volatile, so that a reader thread sees the id most recently written by the event thread.
   */
  private volatile PID last;

  public ProcessDataSniffer(IBpmEngineManager bpmEngineManager) {
    this.bpmEngineManager = bpmEngineManager;
    bpmEngineManager.getEventPublisher().addEventListener(this);
  }

  public void stopSniffer() {
    bpmEngineManager.getEventPublisher().removeEventListener(this);
  }

  @Override
  public void eventOccured(BpmEngineEvent event) {
    if (event instanceof PreElementExecutionEvent || event instanceof PostElementExecutionEvent) {
      var elementExecutionEvent = (ElementExecutionEvent) event;
      // Events without process data are skipped entirely and leave last unchanged.
      if (elementExecutionEvent.getProcessData() != null) {
        var pid = elementExecutionEvent.getProcessElement().getId();
        // The data is deep-cloned before it is stored, so the recorded entry is not the object
        // carried by the event.
        var processData = ((CompositeObject) elementExecutionEvent.getProcessData()).deepClone();
        addProcessElementData(pid, processData);
        last = pid;
      }
    }
  }

  private void addProcessElementData(PID id, CompositeObject data) {
    // computeIfAbsent on the ConcurrentHashMap creates exactly one list per id even under
    // concurrent events. LinkedList itself is not thread-safe, so each append is synchronized on
    // that list.
    LinkedList<CompositeObject> processDatas = processElementData.computeIfAbsent(id, (pid) -> new LinkedList<>());
    synchronized (processDatas) {
      processDatas.add(data);
    }
  }

  public ProcessData getRecordedData() {
    // Passes the map itself together with the current value of last.
    return new ProcessDataImpl(processElementData, last);
  }
}
