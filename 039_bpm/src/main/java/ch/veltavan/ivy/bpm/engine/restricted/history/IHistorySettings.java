package ch.veltavan.ivy.bpm.engine.restricted.history;

/**
 * Defines methods to read and change the settings for the history in the BPM Engine
 * 
 *
 */
public interface IHistorySettings
{
  /**
   * @return returns the number of requests for which the process data is also stored in this History
   */
  public int getNumRequestsToKeepInHistory();

  /**
   * Define the number of requests for which process data is also stored in this History
   * @param numRequests number of requests to keep in history
   */
  public void setNumRequestsToKeepInHistory(int numRequests);

  /**
   * The execution-count counterpart of the request limit above; the matching default in
   * HistorySettingsDefaults is "10".
   */
  public int getNumExecutionsToKeepInHistory();
  public void setNumExecutionsToKeepInHistory(int executions);
  
  /**
   * @return <code>true</code> if the history should be collected <code>false</code> otherwise.
   */
  public boolean isHistoryActivated();
  
  /**
   * @param historyActivated true if the history should be collected, false otherwise.
   */
  public void setHistoryActivated(boolean historyActivated);
}
