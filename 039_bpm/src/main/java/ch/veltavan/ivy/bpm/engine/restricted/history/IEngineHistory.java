package ch.veltavan.ivy.bpm.engine.restricted.history;

import ch.veltavan.ivy.process.model.value.PID;

/**
 * Data about elements and requests executed in a bpm engine.
 *
 */
public interface IEngineHistory
{
  /**
   * Gets elementHistory for the {@link IProcessElement} with the specified processElementId.
   * @return returns the {@link IElementHistory} or null if none is found
   */
  IElementHistory getElementHistory(PID processElementId);
  
  /**
   * Adds a listener in order to get notified when history data is added.
   * @param listener 
   */
  public void addElementHistoryListener(IElementHistoryListener listener);

  /**
   * Removes a listener.
   * @param listener 
   */
  public void removeElementHistoryListener(IElementHistoryListener listener);
  
  /**
   * These settings control how much process data this history keeps; the starting values are in
   * HistorySettingsDefaults.
   */
  IHistorySettings getHistorySettings();
}
