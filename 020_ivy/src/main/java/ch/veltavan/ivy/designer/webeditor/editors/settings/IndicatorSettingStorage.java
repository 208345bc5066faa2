/*
 * Decides at start-up whether the graphical editor keeps its indication painting, reading a value
 * saved for this editor input first and the global preference second.
 */
package ch.veltavan.ivy.designer.webeditor.editors.settings;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.preferences.HTMLDialogPreference;
import ch.veltavan.ivy.designer.webeditor.editors.preferences.WebEditorSettings;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorInput;

class IndicatorSettingStorage extends SettingStorage {

  @Override
  public void restoreStartUpSettingFor(WebEditor editor) {
    boolean visualIndicator = getPreferredVisualIndicator(editor);
    // Only the off case acts, by removing the listener; a true setting leaves the controller as it
    // is, so the listener must already be installed when this runs.
    if (!visualIndicator) {
      GEController geController = editor.getGraphicalEditor().getController();
      geController.removeIndicationPaintListener();
    }
  }

  private boolean getPreferredVisualIndicator(WebEditor editor) {
    IEditorInput editorInput = editor.getEditorInput();

    // Dialog settings first
    String lastSession = HTMLDialogPreference.getInstance(editorInput).getProperty("visualIndicator");
    if (lastSession != null) {
      // Boolean.valueOf is true only for "true" in any letter case; any other saved text, such as
      // "yes", turns the indicator off.
      return Boolean.valueOf(lastSession);
    }

    // Global settings second
    IPreferenceStore preferenceStore = WebEditorSettings.getInstance().getPreferenceStore();
    return preferenceStore.getBoolean("visualIndicator");
  }
}
