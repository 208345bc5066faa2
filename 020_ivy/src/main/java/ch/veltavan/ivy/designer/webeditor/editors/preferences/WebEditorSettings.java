package ch.veltavan.ivy.designer.webeditor.editors.preferences;

public interface WebEditorSettings {
  /**
   * Property key for the last selected CMS path.
   */
  String CMS_LAST_SELECTED_PATH = "cmsLastSelectedPath";
}
