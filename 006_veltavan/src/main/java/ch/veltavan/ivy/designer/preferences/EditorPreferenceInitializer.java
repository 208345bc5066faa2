/*
 * Makes the process editor grid visible by default in ProcessUISettings' store. A default applies
 * only while no explicit value has been stored for the key.
 */
package ch.veltavan.ivy.designer.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Preference initializer for editors.
 */
public class EditorPreferenceInitializer extends AbstractPreferenceInitializer
{
  @Override
  public void initializeDefaultPreferences()
  {
    IPreferenceStore store = ProcessUISettings.SINGLETON.getPreferenceStore();
    store.setDefault(ProcessUISettings.Editor.Key.SHOW_GRID.toString(), true);
  }
}
