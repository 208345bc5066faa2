package ch.veltavan.ivy.bpm.engine.restricted.history;

/**
 * Gets notified when history data is added or cleared.
 *
 */
public interface IElementHistoryListener
{
  /**
   * Called when new history data about a request of an element was logged.
   */
  void elementRequestHistoryAdded(IElementRequestHistory requestHistory);

  /**
   * Called when new history data about an element was logged.
   * @param elementHistory
   */
  void elementHistoryAdded(IElementHistory elementHistory);
  
  /**
   * Called when new history data about an execution of an element was logged.
   * @param elementExecutionHistory
   */
  void elementExecutionHistoryAdded(IElementExecutionHistory elementExecutionHistory);

  /**
   * Called when history data is cleared.
   */
  void historyCleared();
}
