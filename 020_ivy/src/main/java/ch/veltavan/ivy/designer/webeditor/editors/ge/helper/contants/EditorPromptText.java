/*
 * Holds the fixed English placeholder prompts for binding events, values, displayed text, data and
 * icons.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants;

public interface EditorPromptText {
    String EVENT_METHOD = "Map event/method to action...";
    String SELECTED_ITEM = "Bind value to store the user selection...";
    String DISPLAYED_ITEMS = "Bind value for the display of entries...";
    String DISPLAYED_TEXT = "Set the text (you can use the CMS)...";
    String DISPLAYED_TEXT_DATA = "Set data binding";
    String ICON_TEXT = "Set the icon...";
}
