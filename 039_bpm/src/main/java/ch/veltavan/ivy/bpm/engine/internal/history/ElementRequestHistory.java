/*
 * Holds the ordered executions of one process element within one root request and answers request
 * information by reading the request thread on each call. push appends a new
 * ElementExecutionHistory, clears older data to honour the execution limit, and only then fills
 * the new entry, which notifies listeners. The owning ElementHistory clears whole requests through
 * clearAllExecutionHistoryEntries.
 */
package ch.veltavan.ivy.bpm.engine.internal.history;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementExecutionHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementHistoryListener;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementRequestHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IRequestHistoryInformation;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ElementRequestHistory implements IElementRequestHistory, IRequestHistoryInformation
{
  /**
   * Kept in push order; entries are never removed, only their data is cleared.
   */
  private final List<IElementExecutionHistory> executionHistories = new ArrayList<>();
  private final ElementHistory elementHistory;
  private final List<IElementHistoryListener> listeners;
  private final History.HistorySettings settings;
  private final IRequestThread requestThread;

  public ElementRequestHistory(ElementHistory elementHistory, List<IElementHistoryListener> listeners,
          History.HistorySettings settings, IRequestThread requestThread)
  {
    this.elementHistory = elementHistory;
    this.listeners = listeners;
    this.settings = settings;
    this.requestThread = requestThread;
    // Listeners learn of the request history as soon as it is constructed, before any execution is
    // pushed.
    notifyRequestHistoryAdded();
  }

  private void notifyRequestHistoryAdded()
  {
    for (IElementHistoryListener listener : listeners)
    {
      listener.elementRequestHistoryAdded(this);
    }
  }

  @Override
  public List<IElementExecutionHistory> getExecutions()
  {
    // Read-only view over the live list, so later pushes show through it.
    return Collections.unmodifiableList(executionHistories);
  }

  @Override
  public IElementHistory getElementHistory()
  {
    return elementHistory;
  }

  public void push(InputName inputName, Object processData)
  {
    ElementExecutionHistory executionHistory = new ElementExecutionHistory(this, listeners);
    // Adding first makes the new entry count toward the limit; for any positive limit the computed
    // index is at most size - 2, so the new entry is never the one cleared before its data is set.
    executionHistories.add(executionHistory);
    clearExecutionHistoryEntryIfNeeded();
    executionHistory.push(inputName, processData);
  }

  private void clearExecutionHistoryEntryIfNeeded()
  {
    int numExecutionsToKeepInHistory = settings.getNumExecutionsToKeepInHistory();
    if (numExecutionsToKeepInHistory != 0 && executionHistories.size() > numExecutionsToKeepInHistory)
    {
      // Clears one entry about half the limit back from the newest: with a limit of 4 and 5
      // entries, index 5 - 2 - 1 = 2 is cleared. A limit of 0 skips this.
      int indexToMiddleOfTheList = executionHistories.size() - ((numExecutionsToKeepInHistory + 1) / 2) - 1;
      ElementExecutionHistory oldestExecutionToClear = (ElementExecutionHistory) executionHistories
              .get(indexToMiddleOfTheList);
      oldestExecutionToClear.clearData();
    }

  }

  public void clearAllExecutionHistoryEntries()
  {
    for (IElementExecutionHistory executionHistory : executionHistories)
    {
      ((ElementExecutionHistory) executionHistory).clearData();
    }
  }

  @Override
  public IRequestHistoryInformation getRequestInformation()
  {
    return this;
  }

  @Override
  public String getRequestId()
  {
    // Read from the thread on every call rather than stored, so id, state and description follow
    // the thread's current root request.
    return requestThread.getRootProcessRequest().getRequestId();
  }

  @Override
  public IRequestThread.State getRequestThreadState()
  {
    return requestThread.getState();
  }

  @Override
  public String getRequestDescription()
  {
    return requestThread.toString() + " [new Engine]";
  }

}
