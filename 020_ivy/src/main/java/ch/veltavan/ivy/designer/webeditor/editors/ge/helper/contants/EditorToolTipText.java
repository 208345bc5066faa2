/*
 * Holds tooltip texts for editor actions. Each DISABLED_ entry pairs with an enabled one, and
 * EVENT_METHOD, DISPLAYED_ITEMS and SELECTED_ITEM equal the matching EditorPromptText strings.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants;

public interface EditorToolTipText {
    String EVENT_METHOD = "Map event/method to action...";
    String DISABLED_EVENT_METHOD = "There is no any event or method";
    String DISPLAYED_ITEMS = "Bind value for the display of entries...";
    String DISABLED_DISPLAYED_ITEMS = "No collection of strings was found in the data class!";
    String SELECTED_ITEM = "Bind value to store the user selection...";
    String DISABLED_SELECTED_ITEM = "No string data was found in the data class!";
    String CMS_ACTION = "Insert CMS content object...";
    String ICON_ACTION = "Insert icon...";
    String DATA_CLASS_ACTION = "Insert data attribute...";
}
