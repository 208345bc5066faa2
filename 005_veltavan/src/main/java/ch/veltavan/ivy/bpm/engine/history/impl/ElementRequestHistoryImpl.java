/*
 * Holds the executions of one element within one root process request, in arrival order. push
 * appends a new execution entry, trims memory, then records the data in that entry. Once more than
 * ten entries exist, each push clears the data of the entry five places before the newest, so the
 * latest five keep their snapshots. Older entries keep only their timestamps. Request id, state
 * and description are read live from the request thread given at creation.
 */
package ch.veltavan.ivy.bpm.engine.history.impl;

import ch.veltavan.ivy.bpm.engine.history.ElementExecutionHistory;
import ch.veltavan.ivy.bpm.engine.history.ElementHistory;
import ch.veltavan.ivy.bpm.engine.history.ElementRequestHistory;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("restriction")
public class ElementRequestHistoryImpl implements ElementRequestHistory
{
  public static final int NUM_EXECUTIONS_TO_KEEP_IN_HISTORY = 10;

  /**
   * Copy-on-write, so readers of getExecutions can iterate while push appends; the list only
   * grows.
   */
  private final List<ElementExecutionHistory> executionHistories = new CopyOnWriteArrayList<ElementExecutionHistory>();
  private final ElementHistoryImpl elementHistory;
  private final IRequestThread requestThread;

  public ElementRequestHistoryImpl(ElementHistoryImpl elementHistory, IRequestThread requestThread)
  {
    this.elementHistory = elementHistory;
    this.requestThread = requestThread;
  }

  @Override
  public List<ElementExecutionHistory> getExecutions()
  {
    // An unmodifiable view over the live list, so it reflects later pushes.
    return Collections.unmodifiableList(this.executionHistories);
  }

  @Override
  public ElementHistory getElementHistory()
  {
    return elementHistory;
  }

  /**
   * Synchronized with clearAllExecutionHistoryEntries so a clear cannot run between appending an
   * entry and storing its data.
   */
  public synchronized void push(InputName inputName, Object processData)
  {
    ElementExecutionHistoryImpl executionHistory = new ElementExecutionHistoryImpl(this);
    this.executionHistories.add(executionHistory);
    // Trimming runs before the new entry is filled; the cleared index is five below the new
    // entry's, so the new one is never the target.
    clearExecutionHistoryEntryIfNeeded();
    executionHistory.push(inputName, processData);
  }
  
  private void clearExecutionHistoryEntryIfNeeded()
  {
    if(executionHistories.size() > NUM_EXECUTIONS_TO_KEEP_IN_HISTORY)
    {
      // With 11 entries the index is 11 - 5 - 1 = 5, the sixth entry; with 12 it is 6.
      int indexToMiddleOfTheList = (executionHistories.size() - NUM_EXECUTIONS_TO_KEEP_IN_HISTORY/2) - 1;
      ElementExecutionHistoryImpl executionHistoryToBeCleard = (ElementExecutionHistoryImpl) this.executionHistories.get(indexToMiddleOfTheList);
      executionHistoryToBeCleard.clearData();
    }
  }
  
  @Override
  public synchronized void clearAllExecutionHistoryEntries()
  {
    // Only the data snapshots are dropped; the entries and their timestamps remain in the list.
    for(ElementExecutionHistory executionHistory : this.executionHistories)
    {
      ElementExecutionHistoryImpl executionHistoryToBeCleard = (ElementExecutionHistoryImpl) executionHistory;
      executionHistoryToBeCleard.clearData();
    }
  }

  @Override
  public String getRequestId()
  {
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
    return requestThread.toString();
  }
}
