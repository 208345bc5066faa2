package ch.veltavan.ivy.bpm.engine.history;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;

import java.util.List;

public interface ElementRequestHistory
{
  /**
   * @return A unique identifier used to track any information related to this request.
   */
  String getRequestId();

  /**
   * @return the current {@link IRequestThread.State} of the connected {@link IRequestThread}
   */
  IRequestThread.State getRequestThreadState();

  /**
   * @return A human readable description of this request.
   */
  String getRequestDescription();

  /**
   * Executions in push order; older entries may have had their data cleared.
   */
  List<ElementExecutionHistory> getExecutions();
  
  /**
   * Clears the data of every execution but keeps the entries and their times.
   */
  void clearAllExecutionHistoryEntries();

  /**
   * @return The execution history for which this {@link ElementRequestHistory} instance
   *  was created.
   */
  ElementHistory getElementHistory();
}
