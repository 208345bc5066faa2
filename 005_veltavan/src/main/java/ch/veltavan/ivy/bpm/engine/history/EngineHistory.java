package ch.veltavan.ivy.bpm.engine.history;

import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

/**
 * Maintains some minimal history about interesting elements like processes
 * and their contents during execution with a proper limit.
 */
public interface EngineHistory
{
  /**
   * Returns null for an element not recorded since the last clear.
   */
  ElementHistory getElementHistory(PID processElementPid);

  void addElementHistoryListener(ElementHistoryListener listener);

  void removeElementHistoryListener(ElementHistoryListener listener);

  List<ElementExecutions> getExecutionsOfProcessPid(PID processPid);

  /**
   * Drops histories, execution counts and failure flags, then notifies listeners.
   */
  void clear();
}
