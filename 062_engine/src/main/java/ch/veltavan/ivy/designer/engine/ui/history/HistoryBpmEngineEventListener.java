/*
 * Adapter that forwards each engine event to the history view. register and unregister both fetch
 * the publisher from the engine manager singleton, and removal only works when the same listener
 * instance is passed back.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.IEventPublisher;

public class HistoryBpmEngineEventListener implements IBpmEngineEventListener {

  private final HistoryView historyView;

  public HistoryBpmEngineEventListener(HistoryView historyView) {
    this.historyView = historyView;
  }

  @Override
  public void eventOccured(BpmEngineEvent event) {
    this.historyView.handleBpmEngineEvent(event);
  }

  public void register() {
    getEventPublisher().addEventListener(this);
  }

  public void unregister() {
    getEventPublisher().removeEventListener(this);
  }

  private IEventPublisher getEventPublisher() {
    return IBpmEngineManager.instance().getEventPublisher();
  }
}
