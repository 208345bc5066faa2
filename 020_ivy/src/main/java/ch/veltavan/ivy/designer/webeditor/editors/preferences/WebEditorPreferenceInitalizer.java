/*
 * Registers defaults in the shared web editor preference store: "designMode" as the VERTICAL
 * mode's ordinal and "visualIndicator" as true.
 */
package ch.veltavan.ivy.designer.webeditor.editors.preferences;

import ch.veltavan.ivy.designer.webeditor.editors.EditorMode;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class WebEditorPreferenceInitalizer extends AbstractPreferenceInitializer
{
  @Override
  public void initializeDefaultPreferences()
  {
    IPreferenceStore preferenceStorage = WebEditorSettings.getInstance().getPreferenceStore();
    // The mode is kept by ordinal, the same number the preference page writes, so reordering
    // EditorMode constants changes which mode a stored value means.
    preferenceStorage.setDefault("designMode",
            EditorMode.VERTICAL.ordinal());

    preferenceStorage.setDefault("visualIndicator", true);
  }
}
