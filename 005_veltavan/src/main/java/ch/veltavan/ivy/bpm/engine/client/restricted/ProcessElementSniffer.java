/*
 * Collects, in arrival order, every process element about to execute, with one entry per
 * PreElementExecutionEvent paired with the event source. Collection runs from construction until
 * stopSniffer. getExecutedElements returns a History built from a copy of the list taken at call
 * time.
 */
package ch.veltavan.ivy.bpm.engine.client.restricted;

import ch.veltavan.ivy.bpm.engine.client.History;
import ch.veltavan.ivy.bpm.engine.client.impl.HistoryImpl;
import ch.veltavan.ivy.bpm.engine.client.internal.element.BpmProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;

import java.util.ArrayList;
import java.util.List;

public class ProcessElementSniffer implements IBpmEngineEventListener {

  private final List<BpmProcessElement> processElements = new ArrayList<>();
  private final IBpmEngineManager bpmEngineManager;

  public ProcessElementSniffer(IBpmEngineManager bpmEngineManager) {
    this.bpmEngineManager = bpmEngineManager;
    startSniffer();
  }

  private void startSniffer() {
    bpmEngineManager.getEventPublisher().addEventListener(this);
  }

  public void stopSniffer() {
    bpmEngineManager.getEventPublisher().removeEventListener(this);
  }

  @Override
  public void eventOccured(BpmEngineEvent event) {
    if (event instanceof PreElementExecutionEvent) {
      // ArrayList is not thread-safe, so appends are synchronized on this, the same lock that
      // getExecutedElements holds while copying.
      synchronized (this) {
        var startedEvent = (PreElementExecutionEvent) event;
        var element = new BpmProcessElement(startedEvent.getSource(), startedEvent.getProcessElement());
        processElements.add(element);
      }
    }
  }

  public synchronized History getExecutedElements() {
      // List.copyOf produces an unmodifiable snapshot, so events arriving later do not change a
      // History that has already been returned.
      return new HistoryImpl(List.copyOf(processElements));
  }
}
