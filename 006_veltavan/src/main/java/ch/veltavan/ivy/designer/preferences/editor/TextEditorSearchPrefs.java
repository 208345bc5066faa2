package ch.veltavan.ivy.designer.preferences.editor;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Manages the preferences of the eclipse text editor search.
 */
public class TextEditorSearchPrefs
{
  /**
   * Sets the text editor search dialog which shall be used by default.
   * 
   * <p>
   * Selects the legacy search dialog "Find/Replace" instead of the "Find/Replace Overlay",
   * unless a value for this preference has already been set.
   * </p>
   */
  public static void favourLegacySearchDialog()
  {
    IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors");
    // Writes only when no value is set, so a choice made earlier stays.
    if (preferences.get("useFindReplaceOverlay", null) == null)
    {
      preferences.putBoolean("useFindReplaceOverlay", false);
    }
  }
}
