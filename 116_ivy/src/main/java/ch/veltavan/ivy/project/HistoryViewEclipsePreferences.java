/*
 * Reads the process data history settings as strings from EngineUISettings, keyed by the canonical
 * class name of the process engine preference page. The integer settings go through getInt and the
 * activation flag is parsed as a boolean. Blank values, and numbers that do not parse, fall back
 * to the caller's default.
 */
package ch.veltavan.ivy.project;

import ch.veltavan.ivy.designer.preferences.EngineUISettings;
import ch.veltavan.ivy.designer.preferences.ProcessEnginePreferencePage;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the process data history settings of the process engine preference page, with the
 * project's own values where the project overrides the page. A setting without a value keeps the
 * given default.
 */
public class HistoryViewEclipsePreferences
{
  private static final String ENGINE_PAGE = ProcessEnginePreferencePage.class.getCanonicalName();
  private static final String ACTIVATE_HISTORY = "ACTIVATE_PROCESS_DATA_HISTORY";
  private static final String NUM_REQUESTS = "NUMBER_OF_REQUESTS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY";
  private static final String NUM_EXECUTIONS = "NUMBER_OF_EXECUTIONS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY";

  private HistoryViewEclipsePreferences()
  {
  }

  public static int getNumRequestsToKeepInHistory(IIvyProject project, int defaultValue)
  {
    return getInt(project, NUM_REQUESTS, defaultValue);
  }

  public static int getNumExecutionsToKeepInHistory(IIvyProject project, int defaultValue)
  {
    return getInt(project, NUM_EXECUTIONS, defaultValue);
  }

  public static boolean isHistoryActivated(IIvyProject project, boolean defaultValue)
  {
    String value = getValue(project, ACTIVATE_HISTORY);
    if (StringUtils.isBlank(value))
    {
      return defaultValue;
    }
    // Any trimmed value other than "true" in any letter case gives false, e.g. "yes" gives false,
    // not the default.
    return Boolean.parseBoolean(value.trim());
  }

  private static int getInt(IIvyProject project, String key, int defaultValue)
  {
    String value = getValue(project, key);
    if (StringUtils.isBlank(value))
    {
      return defaultValue;
    }
    try
    {
      // Trimming lets " 25 " parse to 25.
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException ex)
    {
      // Non-integer text such as "abc" or "10.5" gives the default instead of an exception.
      return defaultValue;
    }
  }

  private static String getValue(IIvyProject project, String key)
  {
    return EngineUISettings.SINGLETON.getOverlayedPreferenceValue(project, ENGINE_PAGE, key);
  }
}
