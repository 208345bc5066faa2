/*
 * Constant keys for the stored settings of the content management tree view and chooser dialog,
 * the numbers for left and right mouse buttons, and the URI prefix for dialog content, all
 * implicitly public static final.
 */
package ch.veltavan.ivy.designer.cm.ui;

public interface CmsConstant
{
  String KEY_TREE_COLUMN_LANG = "lang";
  String KEY_COLUMN_WIDTH = "columnWidth";
  String KEY_MANUAL_DISPLAY = "manualDisplay";
  String KEY_DISPLAY = "display";
  String KEY_LANGUAGES_GROUP = "languagesGroup";
  String KEY_CMS_VIEW_SETTING = "CMSTreeViewerState";
  String KEY_CMS_CHOOSER_SETTING = "CMSChooserDialogState";
  String KEY_TREE_COLUMN_WIDTH = "treeColumnWidth";
  String KEY_TREE_COLUMN_WIDTH_BEFORE_HIDE_ALL_COLUMNS = "treeColWidthBeforeHideAllColumn";
  String KEY_SORT_DIRECTION = "sortDirection";
  String KEY_SHOW_VALUE_COLUMN = "showValueColumn";
  String KEY_LINK_WITH_EDITOR = "linkWithEditor";
  
  int MOUSE_BUTTON_LEFT = 1;
  int MOUSE_BUTTON_RIGHT = 3;
  String URI_PREFIX_DIALOGS = "/Dialogs";

}
