/*
 * Applies the engine's simulation language setting to every session whose user is not the system
 * user. When the setting is enabled, each session gets the configured content and formatting
 * locale. Otherwise, each session's locale info is cleared. The class keeps no state, so exec
 * reads the settings again on each call.
 */
package ch.veltavan.ivy.designer.ide.language;

import ch.veltavan.ivy.designer.preferences.EngineUISettings;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISessionInternal;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class SimulationSessionLanguageConfigurator
{
  public static void exec()
  {
    boolean enabled = EngineUISettings.Engine.getUseRegionSettingsForSimulation();
    if (enabled)
    {
      setSessionLanguage();
    }
    else
    {
      clearSessionLanguage();
    }
  }
  
  private static void clearSessionLanguage()
  {
    for (ISessionInternal session : sessions())
    {
      // When simulation is off, both locale infos are cleared instead of being set.
      session.getContentLocaleInfo().clear();
      session.getFormattingLocaleInfo().clear();
    }
  }

  private static void setSessionLanguage()
  {
    Locale contentLocale = EngineUISettings.Engine.getContentLocale();
    Locale formattingLocale = EngineUISettings.Engine.getFormattingLocale();
    for (ISessionInternal session : sessions())
    {
      session.setContentLocale(contentLocale);
      session.setFormattingLocale(formattingLocale);
    }
  }

  private static List<ISessionInternal> sessions()
  {
    // Sessions of the system user are skipped. The cast throws ClassCastException for a session
    // that is not an ISessionInternal.
    return ISecurityManager.instance().getSessions().stream()
            .filter(s -> !s.isSessionUserSystemUser())
            .map(ISessionInternal.class::cast)
            .collect(Collectors.toList());
  }
}
