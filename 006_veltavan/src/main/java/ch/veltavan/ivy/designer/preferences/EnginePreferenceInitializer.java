/*
 * Seeds default engine preferences in EngineUISettings' store. These cover engine start,
 * animation, application simulation, content and formatting locales, event bean execution and
 * process data history. The locale defaults come from the JVM default locale. Formatting falls
 * back to the UK locale when that locale has no usable country.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.ivy.bpm.engine.animation.AnimationFollowMode;
import ch.veltavan.ivy.bpm.engine.restricted.history.HistorySettingsDefaults;

import java.util.Locale;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Preference initializer for Engine stuff.
 */
public class EnginePreferenceInitializer extends AbstractPreferenceInitializer
{

  @Override
  public void initializeDefaultPreferences()
  {
    IPreferenceStore store = EngineUISettings.SINGLETON.getPreferenceStore();
    store.setDefault(EngineUISettings.Engine.Key.START_ENGINES_ON_DESIGNER_START.toString(), true);
    store.setDefault(EngineUISettings.Engine.Key.ANIMATION_FOLLOWING_MODE.toString(), AnimationFollowMode.FOLLOW_ALL_PROCESSES.toString());
    // 30 lies inside the 0 to 100 range that EngineUISettings clamps animation delays to.
    store.setDefault(EngineUISettings.Engine.Key.ANIMATION_DELAY.toString(), 30);
    store.setDefault(EngineUISettings.Engine.Key.APPLICATION_SIMULATION_ENABLED.toString(), true);

    String language = Locale.getDefault().getLanguage();
    String country = Locale.getDefault().getCountry();
    // The content locale takes the JVM language and country as they are, even when the country is
    // empty.
    store.setDefault(EngineUISettings.Engine.Key.CONTENT_LOCALE_LANGUAGE.toString(), language);
    store.setDefault(EngineUISettings.Engine.Key.CONTENT_LOCALE_COUNTRY.toString(), country);
    
    // Locale.getCountry returns an empty string when no country is set. For example, a default
    // locale of "de" gives country "", so the formatting defaults become en and GB while the
    // content locale stays de with an empty country.
    if (country == null || country.length()<2)
    {
      language = Locale.UK.getLanguage();
      country = Locale.UK.getCountry();
    }
    store.setDefault(EngineUISettings.Engine.Key.FORMATTING_LOCALE_LANGUAGE.toString(), language);
    store.setDefault(EngineUISettings.Engine.Key.FORMATTING_LOCALE_COUNTRY.toString(), country);
    store.setDefault(EngineUISettings.Engine.Key.USE_REGION_OPTIONS_FOR_SIMULATING.toString(), false);
    
    store.setDefault(EngineUISettings.Engine.Key.EXECUTE_START_EVENT_BEANS.toString(), true);
    store.setDefault(EngineUISettings.Engine.Key.EXECUTE_INTERMEDIATE_EVENT_BEANS.toString(), true);
    
    // These three keys are literal strings rather than Engine.Key names, and their values come
    // from HistorySettingsDefaults.
    store.setDefault("ACTIVATE_PROCESS_DATA_HISTORY",
                     HistorySettingsDefaults.DEFAULT_VALUE_ACTIVATE_PROCESS_DATA_HISTORY);
    store.setDefault("NUMBER_OF_REQUESTS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY",
                     HistorySettingsDefaults.DEFAULT_VALUE_NUMBER_OF_REQUESTS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY);
    store.setDefault("NUMBER_OF_EXECUTIONS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY",
                     HistorySettingsDefaults.DEFAULT_VALUE_NUMBER_OF_EXECUTIONS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY);
  }
}
