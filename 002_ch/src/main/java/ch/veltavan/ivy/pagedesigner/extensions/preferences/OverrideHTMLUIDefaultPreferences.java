/*
 * Raises the default values of two content-assist preferences in the WST HTML UI plugin's
 * preference store. Listeners are told when a changed default alters the value that is actually in
 * effect.
 */
package ch.veltavan.ivy.pagedesigner.extensions.preferences;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.wst.html.ui.internal.HTMLUIPlugin;
import org.eclipse.wst.html.ui.internal.preferences.HTMLUIPreferenceNames;

public final class OverrideHTMLUIDefaultPreferences
{
  private OverrideHTMLUIDefaultPreferences()
  {
    // Hide default constructor.
  }

  /**
   * Gets the plugin's store once, then updates the auto-activation characters and the delay for
   * content assist.
   */
  public static void overrideDefaultPreferences()
  {
    IPreferenceStore store = HTMLUIPlugin.getDefault().getPreferenceStore();
    // update auto-activation characters and delay for content assist
    updateDefaultPreference(store, HTMLUIPreferenceNames.AUTO_PROPOSE_CODE, "<=.");
    updateDefaultPreference(store, "autoProposeDelay", "200");
  }

  /**
   * Does nothing when the default already equals newDefaultValue. Otherwise it swaps the default
   * and fires a change event only if the effective value moved.
   */
  private static void updateDefaultPreference(IPreferenceStore store, String name, String newDefaultValue)
  {
    String oldDefault = store.getDefaultString(name);
    if (!newDefaultValue.equals(oldDefault))
    {
      String oldValue = store.getString(name);
      store.setDefault(name, newDefaultValue);
      // Re-read after setDefault: if the user stored an explicit value, getString still returns
      // it, so no event fires. Only a key left at its default changes, for example from the old
      // default to "200".
      String newValue = store.getString(name);
      if (!StringUtils.equals(newValue, oldValue))
      {
        store.firePropertyChangeEvent(name, oldValue, newValue);
      }
    }
  }
}
