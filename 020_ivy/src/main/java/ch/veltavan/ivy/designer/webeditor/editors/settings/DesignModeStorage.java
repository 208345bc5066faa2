/*
 * Picks the editor's start-up layout and applies it: without FX support the editor always opens in
 * source mode; otherwise a value saved for this editor input wins over the global preference, and
 * a saved value that is not an integer falls back to StartUpSettings.DEFAULT_DESIGN_MODE.
 * StartUpSettings creates this class reflectively, so it needs its no-argument constructor.
 */
package ch.veltavan.ivy.designer.webeditor.editors.settings;

import ch.veltavan.ivy.designer.webeditor.editors.EditorMode;
import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.preferences.HTMLDialogPreference;
import ch.veltavan.ivy.designer.webeditor.editors.preferences.WebEditorSettings;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorInput;

class DesignModeStorage extends SettingStorage {

  @Override
  public void restoreStartUpSettingFor(WebEditor editor) {
    EditorMode preferredMode = getPreferredDesignMode(editor);
    editor.setDesignerMode(preferredMode);
  }

  private EditorMode getPreferredDesignMode(WebEditor editor) {

    if (!WebEditor.hasFxSupport()) {
      return EditorMode.SOURCE;
    }

    try {
      IEditorInput editorInput = editor.getEditorInput();

      // Dialog settings first
      String lastSession = HTMLDialogPreference.getInstance(editorInput).getProperty("designMode");
      if (lastSession != null) {
        return EditorMode.getSashMode(Integer.parseInt(lastSession));
      }

      // Global settings second
      IPreferenceStore preferenceStorage = WebEditorSettings.getInstance().getPreferenceStore();
      // If no value was ever stored, the JFace store yields its int default, 0 unless a default
      // was registered, and that number goes to getSashMode unchanged.
      int designMode = preferenceStorage.getInt("designMode");
      return EditorMode.getSashMode(designMode);
    } catch (NumberFormatException nfe) {
      return StartUpSettings.DEFAULT_DESIGN_MODE;
    }
  }

}
