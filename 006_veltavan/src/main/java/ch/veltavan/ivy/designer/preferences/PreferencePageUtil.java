package ch.veltavan.ivy.designer.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;

public class PreferencePageUtil {

  /**
   * If the specified StringFieldEditor editor gets disabled it's content should be resetted to the default value for this editor.
   * This method does nothing on enabling the editor.
   * @param fieldEditor the editor to enable/disable
   * @param isEditorEnabled the new state of the editor
   */
  public static void resetEditorValueToDefaultWhenEditorGetsDisabled(StringFieldEditor fieldEditor, boolean isEditorEnabled) {
    // On disable, only invalid content is reset to the store default, so a disabled editor never
    // holds a value that fails validation. Valid custom values are kept, and enabling does
    // nothing.
    if (!isEditorEnabled && !fieldEditor.isValid()) { //restore default - where the field will still be valid
      IPreferenceStore prefs = fieldEditor.getPreferenceStore();
      String defaultValue = prefs.getDefaultString(fieldEditor.getPreferenceName());
      fieldEditor.setStringValue(defaultValue);
    }
  }
}
