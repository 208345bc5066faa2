/*
 * Engine preferences with typed static accessors that read and write them through the shared
 * instance. Every read goes through getOverlayedPreferenceValue for the engine page. Values are
 * stored as strings and parsed back: booleans with Boolean.parseBoolean, the delay with
 * Integer.parseInt, the follow mode with the enum's valueOf, and locales from separate language
 * and country keys. The animation delay is clamped to 0 to 100 on both read and write.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.ivy.bpm.engine.animation.AnimationFollowMode;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Locale;

public class EngineUISettings extends Settings
{
  public static class Engine
  {
    /**
     * Inclusive bounds applied by validateAnimationDelay.
     */
    public static final int ANIMATION_DELAY_MIN = 0;
    public static final int ANIMATION_DELAY_MAX = 100;

    public enum Key
    {
      START_ENGINES_ON_DESIGNER_START,
      ANIMATION_DELAY,
      ANIMATION_FOLLOWING_MODE,
      ENABLE_INSECURE_SSL,
      APPLICATION_SIMULATION_ENABLED,
      EXECUTE_START_EVENT_BEANS,
      EXECUTE_INTERMEDIATE_EVENT_BEANS,
      CONTENT_LOCALE_LANGUAGE,
      CONTENT_LOCALE_COUNTRY,
      FORMATTING_LOCALE_LANGUAGE,
      FORMATTING_LOCALE_COUNTRY,
      USE_REGION_OPTIONS_FOR_SIMULATING,
    }

    public static boolean isStartEnginesOnDesignerStartActivated()
    {
      // Boolean.parseBoolean gives false for null or any text other than "true" in any case.
      return Boolean.parseBoolean(SINGLETON.getOverlayedPreferenceValue(null, ENGINE_PAGE, Key.START_ENGINES_ON_DESIGNER_START));
    }
    
    public static int getAnimationDelay()
    {
      // Integer.parseInt throws NumberFormatException for a null or non-numeric stored value. A
      // stored 150 reads back as 100, and -5 reads back as 0.
      int animationDelay = Integer.parseInt(SINGLETON.getOverlayedPreferenceValue(null, ENGINE_PAGE, Key.ANIMATION_DELAY));
      return validateAnimationDelay(animationDelay);
    }
    
    public static void setAnimationDelay(int delay)
    {
      // The delay is clamped before storing, so setAnimationDelay(250) stores "100".
      int animationDelay = validateAnimationDelay(delay);
      SINGLETON.setOverlayedPreferenceValue(Key.ANIMATION_DELAY.toString(), Integer.toString(animationDelay));
    }

    private static int validateAnimationDelay(int delay)
    {
      if (delay < Engine.ANIMATION_DELAY_MIN)
      {
        return Engine.ANIMATION_DELAY_MIN;
      }
      if (delay > Engine.ANIMATION_DELAY_MAX)
      {
        return Engine.ANIMATION_DELAY_MAX;
      }
      return delay;
    }

    public static AnimationFollowMode getAnimationFollowMode(IIvyProject ivyProject)
    {
      String mode = SINGLETON.getOverlayedPreferenceValue(ivyProject, ENGINE_PAGE, Key.ANIMATION_FOLLOWING_MODE);
      // The stored text must equal a constant name exactly, otherwise valueOf throws
      // IllegalArgumentException.
      return AnimationFollowMode.valueOf(mode);
    }

    public static boolean isApplicationWideAnimationSimulationEnabled()
    {
      return Boolean.parseBoolean(SINGLETON.getOverlayedPreferenceValue(null, ENGINE_PAGE, Key.APPLICATION_SIMULATION_ENABLED));
    }
    
    public static void setApplicationWideAnimationSimulationEnabled(boolean enabled)
    {
      SINGLETON.setOverlayedPreferenceValue(Key.APPLICATION_SIMULATION_ENABLED.toString(), Boolean.toString(enabled));
    }

    public static boolean isExecuteStartEventBean(IIvyProject project)
    {
      // Passes the given project to the lookup, while the locale, delay and simulation getters
      // pass null.
      return Boolean.parseBoolean(SINGLETON.getOverlayedPreferenceValue(
        project, ENGINE_PAGE, Key.EXECUTE_START_EVENT_BEANS));
    }
    
    public static boolean isExecuteIntermediateEventBean(IIvyProject project)
    {
      return Boolean.parseBoolean(SINGLETON.getOverlayedPreferenceValue(
        project, ENGINE_PAGE, Key.EXECUTE_INTERMEDIATE_EVENT_BEANS));
    }

    public static Locale getContentLocale()
    {
      String language = SINGLETON.getOverlayedPreferenceValue(null, ENGINE_PAGE, EngineUISettings.Engine.Key.CONTENT_LOCALE_LANGUAGE);
      String country = SINGLETON.getOverlayedPreferenceValue(null, ENGINE_PAGE, EngineUISettings.Engine.Key.CONTENT_LOCALE_COUNTRY);
      // Locale.of accepts an empty country and then builds a language-only locale.
      return Locale.of(language, country);
    }

    public static Locale getFormattingLocale()
    {
      String language = SINGLETON.getOverlayedPreferenceValue(null, ENGINE_PAGE, EngineUISettings.Engine.Key.FORMATTING_LOCALE_LANGUAGE);
      String country = SINGLETON.getOverlayedPreferenceValue(null, ENGINE_PAGE, EngineUISettings.Engine.Key.FORMATTING_LOCALE_COUNTRY);
      return Locale.of(language, country);
    }
    
    public static boolean getUseRegionSettingsForSimulation()
    {
      return Boolean.parseBoolean(SINGLETON.getOverlayedPreferenceValue(null, ENGINE_PAGE, EngineUISettings.Engine.Key.USE_REGION_OPTIONS_FOR_SIMULATING));
    }

    public static void setContentLocale(Locale locale)
    {
      // Language and country are written as two separate keys, and getCountry yields "" when the
      // locale has no country.
      SINGLETON.setOverlayedPreferenceValue(EngineUISettings.Engine.Key.CONTENT_LOCALE_LANGUAGE.toString(), locale.getLanguage());
      SINGLETON.setOverlayedPreferenceValue(EngineUISettings.Engine.Key.CONTENT_LOCALE_COUNTRY.toString(), locale.getCountry());
    }

    public static void setFormattingLocale(Locale locale)
    {
      SINGLETON.setOverlayedPreferenceValue(EngineUISettings.Engine.Key.FORMATTING_LOCALE_LANGUAGE.toString(), locale.getLanguage());
      SINGLETON.setOverlayedPreferenceValue(EngineUISettings.Engine.Key.FORMATTING_LOCALE_COUNTRY.toString(), locale.getCountry());
    }
    
    public static void setUseRegionSettingsForSimulation(boolean use)
    {
      SINGLETON.setOverlayedPreferenceValue(EngineUISettings.Engine.Key.USE_REGION_OPTIONS_FOR_SIMULATING.toString(), Boolean.toString(use));
    }
  }
  
  /**
   * Read by the static accessors in Engine, which reach it through the outer class.
   */
  public final static EngineUISettings SINGLETON = new EngineUISettings();

  /**
   * Page id passed to every read and also the only assigned page.
   */
  private final static String ENGINE_PAGE = ProcessEnginePreferencePage.class.getCanonicalName();

  private final static String[] assignedPages = {ENGINE_PAGE};

  @Override
  public String[] getAssignedPages()
  {
    return assignedPages;
  }

}
