/*
 * Groups the recorded history of one process element, identified by its PID, by the root request
 * that executed it. push looks up or creates the ElementRequestHistory for the thread's root
 * request id and delegates to it, then clears stored data when more requests are held than the
 * settings allow. The listener list and settings are references handed down from History, so later
 * changes to them apply here too.
 */
package ch.veltavan.ivy.bpm.engine.internal.history;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementHistoryListener;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementRequestHistory;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ElementHistory implements IElementHistory
{
  private final Map<String, ElementRequestHistory> requestHistories = new ConcurrentHashMap<>();
  private final PID pid;
  private final List<IElementHistoryListener> listeners;
  private final History.HistorySettings settings;
  private final IProcessModelVersion pmv;

  public ElementHistory(PID pid, List<IElementHistoryListener> listeners, History.HistorySettings settings)
  {
    this.pid = pid;
    // Captures, once at creation, the process model version current on the constructing thread.
    this.pmv = IProcessModelVersion.current();
    this.listeners = listeners;
    this.settings = settings;
    notifyElementHistoryAdded();
  }

  private void notifyElementHistoryAdded()
  {
    for (IElementHistoryListener listener : listeners)
    {
      listener.elementHistoryAdded(this);
    }
  }

  @Override
  public List<IElementRequestHistory> getRequests()
  {
    // Builds a new list on each call, sorted by comparing request id strings, so "10" sorts before
    // "9".
    List<IElementRequestHistory> sortedRequests = new ArrayList<IElementRequestHistory>(requestHistories.size());
    sortedRequests.addAll(requestHistories.values());
    Collections.sort(sortedRequests,
            (o1, o2) -> o1.getRequestInformation().getRequestId().compareTo(o2.getRequestInformation().getRequestId()));
    return Collections.unmodifiableList(sortedRequests);
  }

  public void push(InputName inputName, IRequestThread requestThread, Object processData)
  {
    String requestId = requestThread.getRootProcessRequest().getRequestId();
    // computeIfAbsent creates at most one ElementRequestHistory per root request id, so its
    // constructor's listener notification fires once per request.
    ElementRequestHistory requestHistory = requestHistories.computeIfAbsent(requestId,
            (id) -> new ElementRequestHistory(this, listeners, settings, requestThread));

    requestHistory.push(inputName, processData);
    clearRequestHistoryEntryIfNeeded();
  }

  private void clearRequestHistoryEntryIfNeeded()
  {
    int numRequestsToKeepInHistory = settings.getNumRequestsToKeepInHistory();
    // A limit of 0 disables this. Only data is cleared, never the map entry, so the map size keeps
    // counting every request and one request's data is cleared per push; with a limit of 3 and 5
    // requests, the one at sorted index 5 - 3 - 1 = 1 is cleared.
    if (numRequestsToKeepInHistory != 0 && requestHistories.size() > numRequestsToKeepInHistory)
    {
      int indexToFirstNotClearedElement = requestHistories.size() - numRequestsToKeepInHistory - 1;
      ElementRequestHistory oldestRequestToClear = (ElementRequestHistory) getRequests().get(
              indexToFirstNotClearedElement);
      oldestRequestToClear.clearAllExecutionHistoryEntries();
    }
  }

  @Override
  public PID getProcessElementId()
  {
    return pid;
  }

  @Override
  public IProcessModelVersion getPmv()
  {
    return pmv;
  }
}
