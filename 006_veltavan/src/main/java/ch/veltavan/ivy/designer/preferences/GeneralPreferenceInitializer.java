/*
 * Seeds defaults in DesignerSettings' store for exit and update behaviour. By default editors are
 * not closed and the perspective is not switched, while automatic perspective switching and
 * automatic update checking are on. The keys are literal strings, and the policy defaults are
 * stored as the enum constants' toString text.
 */
package ch.veltavan.ivy.designer.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Preference initializer for general stuff.
 */
public class GeneralPreferenceInitializer extends AbstractPreferenceInitializer
{
  @Override
  public void initializeDefaultPreferences()
  {
    IPreferenceStore store = DesignerSettings.SINGLETON.getPreferenceStore();
    store.setDefault("ch.veltavan.ivy.exit.closeEditorPolicy", GeneralPreferencePage.CloseEditorPolicy.DO_NOT_CLOSE.toString());
    store.setDefault("ch.veltavan.ivy.exit.switchPerspectivePolicy", GeneralPreferencePage.SwitchPerspectivePolicy.DO_NOT_SWITCH.toString());
    store.setDefault("ch.veltavan.ivy.exit.automaticPerspectiveSwitchingPolicy" , true);
    store.setDefault("ch.veltavan.ivy.exit.automaticUpdateCheckingPolicy" , true);
  }

}
