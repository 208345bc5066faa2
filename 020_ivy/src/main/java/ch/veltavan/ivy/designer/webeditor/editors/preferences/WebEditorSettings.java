package ch.veltavan.ivy.designer.webeditor.editors.preferences;

import ch.veltavan.ivy.designer.webeditor.WebEditorActivator;

public interface WebEditorSettings {
  /**
   * Property key for the last selected CMS path.
   */
  String CMS_LAST_SELECTED_PATH = "cmsLastSelectedPath";

  /**
   * The web editor plug-in, whose preference store holds the global settings.
   */
  static WebEditorActivator getInstance() {
    return WebEditorActivator.getDefault();
  }
}
