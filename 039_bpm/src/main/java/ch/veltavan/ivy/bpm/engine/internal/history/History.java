/*
 * Collects execution history for process elements by listening to BPM engine events: each
 * PreElementExecutionEvent whose source belongs to this History becomes a push into the
 * ElementHistory for that element's PID, created on first use. From there data flows down to
 * per-request and per-execution entries. One listener list and one settings object are created
 * here and shared by reference with every history object beneath, so listeners added and settings
 * changed later affect existing entries. clear drops all element histories and tells listeners.
 */
package ch.veltavan.ivy.bpm.engine.internal.history;

import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.history.HistorySettingsDefaults;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementHistoryListener;
import ch.veltavan.ivy.bpm.engine.restricted.history.IEngineHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IHistorySettings;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class History implements IEngineHistory
{

  /**
   * History reacts only to events delivered to this listener, which getBpmEventListener hands out
   * for registration.
   */
  private final BpmEngineEventListener bpmEventListener = new BpmEngineEventListener();
  private final Map<PID, ElementHistory> processElementHistories = new ConcurrentHashMap<PID, ElementHistory>();
  /**
   * CopyOnWriteArrayList lets the notification loops at every level iterate while listeners are
   * added or removed.
   */
  private final List<IElementHistoryListener> listeners = new CopyOnWriteArrayList<IElementHistoryListener>();
  private final HistorySettings historySettings = new HistorySettings();

  public IBpmEngineEventListener getBpmEventListener()
  {
    return bpmEventListener;
  }

  public class BpmEngineEventListener implements IBpmEngineEventListener
  {
    @Override
    public void eventOccured(BpmEngineEvent event)
    {
      // Events from a source tied to another History instance are dropped, so they never enter
      // this one.
      if (event.getSource().getHistory() != History.this)
      {
        return;
      }
      if (event instanceof PreElementExecutionEvent)
      {
        addToHistory((PreElementExecutionEvent) event);
      }
    }
  }

  private void addToHistory(PreElementExecutionEvent event)
  {
    // Checked per event, so switching history off stops recording at once but keeps what is
    // already stored.
    if (!historySettings.isHistoryActivated())
    {
      return;
    }
    PID pid = event.getProcessElement().getId();
    ElementHistory elementHistory = getOrCreateHistoryForElement(pid);
    elementHistory.push(event.getInputName(), event.getRequestThread(), event.getProcessData());
  }

  private ElementHistory getOrCreateHistoryForElement(PID pid)
  {
    return processElementHistories.computeIfAbsent(pid, (processId) -> new ElementHistory(processId, listeners,
            historySettings));
  }

  public void clear()
  {
    // The next event for an element creates a new ElementHistory for it.
    processElementHistories.clear();
    for (IElementHistoryListener listener : listeners)
    {
      listener.historyCleared();
    }
  }

  @Override
  public IElementHistory getElementHistory(PID pid)
  {
    // Returns null for a PID with no recorded execution since creation or the last clear.
    return processElementHistories.get(pid);
  }

  @Override
  public void addElementHistoryListener(IElementHistoryListener listener)
  {
    listeners.add(listener);
  }

  @Override
  public void removeElementHistoryListener(IElementHistoryListener listener)
  {
    listeners.remove(listener);
  }

  @Override
  public IHistorySettings getHistorySettings()
  {
    return historySettings;
  }

  public class HistorySettings implements IHistorySettings
  {

    /**
     * For either limit, 0 means no clearing; the settings object is shared, so setters take effect
     * at the next pushed execution.
     */
    private int numRequestsToKeepInHistory = Integer.parseInt(HistorySettingsDefaults.DEFAULT_VALUE_NUMBER_OF_REQUESTS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY);
    private int numExecutionsToKeepInHistory = Integer.parseInt(HistorySettingsDefaults.DEFAULT_VALUE_NUMBER_OF_EXECUTIONS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY);
    private boolean isHistoryActivated = Boolean.parseBoolean(HistorySettingsDefaults.DEFAULT_VALUE_ACTIVATE_PROCESS_DATA_HISTORY);

    @Override
    public int getNumRequestsToKeepInHistory()
    {
      return numRequestsToKeepInHistory;
    }

    @Override
    public void setNumRequestsToKeepInHistory(int numRequestsToKeepInHistory)
    {
      this.numRequestsToKeepInHistory = numRequestsToKeepInHistory;
    }

    @Override
    public int getNumExecutionsToKeepInHistory()
    {
      return numExecutionsToKeepInHistory;
    }

    @Override
    public void setNumExecutionsToKeepInHistory(int numExecutionsToKeepInHistory)
    {
      this.numExecutionsToKeepInHistory = numExecutionsToKeepInHistory;
    }

    @Override
    public boolean isHistoryActivated()
    {
      return isHistoryActivated;
    }

    @Override
    public void setHistoryActivated(boolean isHistoryActivated)
    {
      this.isHistoryActivated = isHistoryActivated;
    }

  }
}
