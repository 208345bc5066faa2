package ch.veltavan.ivy.bpm.engine.restricted.history;

import ch.veltavan.ivy.server.restricted.EngineMode;

/**
 * Default values for the history settings.
 * 
 *
 */
public class HistorySettingsDefaults
{
  /**
   * The defaults are kept as strings, "10" and "true".
   */
  public static final String DEFAULT_VALUE_NUMBER_OF_REQUESTS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY = Integer.toString(10);
  public static final String DEFAULT_VALUE_NUMBER_OF_EXECUTIONS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY = Integer.toString(10);
  public static final String DEFAULT_VALUE_ACTIVATE_PROCESS_DATA_HISTORY = Boolean.toString(true);

  /**
   * Null means not set; useHistory() then falls back to the engine mode.
   */
  private static Boolean useHistory = null;
  
  /**
   * Set the default history setting that will be applied.
   * If it is not set (<code>null</code>) the history is used only when the engine
   * is embedded in the designer.
   * @param aUseHistory
   */
  public static void setUseHistory(Boolean aUseHistory)
  {
    useHistory = aUseHistory;
  }
  
  public static boolean useHistory()
  {
    // An explicit setting wins; otherwise history is on only when the engine is embedded in the
    // designer.
    if (useHistory == null)
    {
      return EngineMode.isEmbeddedInDesigner();
    }
    return useHistory;
  }
}
