/*
 * Collects the execution history of one process element, with one request history per root process
 * request id. push creates that request history on first use and forwards the input name and data
 * to it. It then limits memory: once more than ten requests are known, each push clears the
 * recorded data of one request. The request entries themselves stay in the map.
 */
package ch.veltavan.ivy.bpm.engine.history.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.history.ElementHistory;
import ch.veltavan.ivy.bpm.engine.history.ElementRequestHistory;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("restriction")
public class ElementHistoryImpl implements ElementHistory
{
  public static final int NUM_REQUESTS_TO_KEEP_IN_HISTORY = 10;
  
  /**
   * Keyed by root process request id; entries are never removed, only emptied of their data.
   */
  private final Map<String, ElementRequestHistoryImpl> requestHistories = new ConcurrentHashMap<String, ElementRequestHistoryImpl>();
  private final PID pid;
  private final Project project;
  
  public ElementHistoryImpl(PID pid)
  {
    super();
    this.pid = pid;
    // Captures the project that is current when this instance is created, which HistoryImpl does
    // on the element's first recorded execution.
    project = Project.current();;
  }

  @Override
  public List<ElementRequestHistory> getRequests()
  {
    List<ElementRequestHistory> sortedRequests = new ArrayList<ElementRequestHistory>(requestHistories.size());
    sortedRequests.addAll(requestHistories.values());
    // Ordered by request id as strings, so the order is lexicographic; the result is a sorted copy
    // that later pushes do not change.
    Collections.sort(sortedRequests, Comparator.comparing(ElementRequestHistory::getRequestId));
    return Collections.unmodifiableList(sortedRequests);
  }

  public void push(InputName inputName, IRequestThread requestThread, Object processData)
  {
    String requestId = requestThread.getRootProcessRequest().getRequestId();
    // computeIfAbsent makes concurrent first pushes of the same request share one history, which
    // keeps the thread of the first push.
    ElementRequestHistoryImpl requestHistory = this.requestHistories.computeIfAbsent(requestId, s -> {
      return new ElementRequestHistoryImpl(this, requestThread);
    });
    requestHistory.push(inputName, processData);

    clearRequestHistoryEntryIfNeeded();
  }
  
  private void clearRequestHistoryEntryIfNeeded()
  {
    if(requestHistories.size() > NUM_REQUESTS_TO_KEEP_IN_HISTORY)
    {
      // With 11 requests the index is 0, and with 15 it is 4: the request just below the ten
      // highest request ids loses its data on this push.
      int indexToFirstNotClearedElement = (requestHistories.size() - NUM_REQUESTS_TO_KEEP_IN_HISTORY) - 1;

      // get the request history element to be cleared
      ElementRequestHistory requestHistoryToBeCleard = getRequests().get(indexToFirstNotClearedElement);
      requestHistoryToBeCleard.clearAllExecutionHistoryEntries();
    }
  }
  
  @Override
  public PID getProcessElementId()
  {
    return this.pid;
  }

  @Override
  public Project project()
  {
    return this.project;
  }
}
