/*
 * Gathers the attribute, script, CSS, selector and unit strings used to style and query the page,
 * plus lists of display values. Several styles are built from other constants with String.format.
 * WINDOW_SCROLL_TO_SCRIPT takes two ints, so formatting it with 0 and 120 gives
 * window.scrollTo(0,120).
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants;

import java.util.Arrays;
import java.util.List;

public interface HTMLConstants {
    // Attributes
    String ATTR_HEIGHT = "height";
    String ATTR_WIDTH = "width";
    String ATTR_LEFT = "left";
    String ATTR_RIGHT = "right";
    String ATTR_TOP = "top";
    String ATTR_BOTTOM = "bottom";
    String ATTR_CONTENTEDITABLE = "contenteditable";
    String ATTR_DRAGGABLE = "draggable";
    /**
     * innerWidth, innerHeight, pageXOffset and pageYOffset are window properties in the DOM, not
     * element attributes, even though they carry the ATTR prefix.
     */
    String ATTR_INNER_WIDTH = "innerWidth";
    String ATTR_INNER_HEIGHT = "innerHeight";
    String ATTR_PAGE_X_OFFSET = "pageXOffset";
    String ATTR_PAGE_Y_OFFSET = "pageYOffset";
    String ATTR_ROLE = "role";
    String ATTR_TAG = "tag";
    String ATTR_HIDDEN = "hidden";
    String ATTR_SELECTED = "selected";

    // Scripts
    String WINDOW_SCROLL_TO_SCRIPT = "window.scrollTo(%d,%d)";

    // CSS
    String CSS_FORMAT = "%s :%s;";
    String CSS_IMPORTANT = " !important";
    String CSS_PROP_CURSOR = "cursor";
    String CSS_PROP_USER_SELECT = "-webkit-user-select";
    String CSS_PROP_OUTLINE = "outline";
    String CSS_PROP_DISPLAY = "display";
    String CSS_PROP_OPACITY = "opacity";
    String CSS_PROP_VISIBILITY = "visibility";
    /**
     * The border names use the camelCase form of script style objects. The other properties here
     * use hyphenated or one-word CSS names.
     */
    String CSS_PROP_BORDER_WIDTH = "borderWidth";
    String CSS_PROP_BORDER_TOP_WIDTH = "borderTopWidth";
    String CSS_PROP_BORDER_RIGHT_WIDTH = "borderRightWidth";
    String CSS_PROP_BORDER_BOTTOM_WIDTH = "borderBottomWidth";
    String CSS_PROP_BORDER_LEFT_WIDTH = "borderLeftWidth";
    String CSS_PROP_BORDER_TOP_COLOR = "borderTopColor";
    String CSS_PROP_BORDER_RIGHT_COLOR = "borderRightColor";
    String CSS_PROP_BORDER_BOTTOM_COLOR = "borderBottomColor";
    String CSS_PROP_BORDER_LEFT_COLOR = "borderLeftColor";
    String CSS_VAL_INLINE = "inline";
    String CSS_VAL_BLOCK = "block";
    String CSS_VAL_TABLE = "table";
    /**
     * NONE, TEXT and DEFAULT carry a leading space, which ends up after the colon of CSS_FORMAT.
     * The other values have no padding.
     */
    String CSS_VAL_NONE = " none";
    String CSS_VAL_HIDDEN = "hidden";
    String CSS_VAL_TEXT = " text";
    String CSS_VAL_DEFAULT = " default";
    String CSS_PROP_OVERFLOW = "overflow";
    String CSS_VAL_VISIBLE = "visible";
    /**
     * CSS_FORMAT puts a space before the colon, so this gives "cursor : text !important;" and the
     * outline style gives "outline : none !important;".
     */
    String STYLE_CURSOR_TEXT = String.format(CSS_FORMAT, CSS_PROP_CURSOR, CSS_VAL_TEXT + CSS_IMPORTANT);
    String STYLE_CURSOR_DEFAULT = String.format(CSS_FORMAT, CSS_PROP_CURSOR, CSS_VAL_DEFAULT + CSS_IMPORTANT);
    String STYLE_USER_SELECT = String.format(CSS_FORMAT, CSS_PROP_USER_SELECT, CSS_VAL_TEXT + CSS_IMPORTANT);
    String STYLE_OUTLINE_NONE = String.format(CSS_FORMAT, CSS_PROP_OUTLINE, CSS_VAL_NONE + CSS_IMPORTANT);

    // CSS values and grouped values
    List<String> CSS_DISPLAY_VALUES_KEEP_WHEN_EMPTY = Arrays.asList(
            "block", "list-item", "run-in", "table-caption", "table-header-group",
            "table-row-group", "table-cell", "table-row", "inherit");
    /**
     * Built from the unpadded block and table values. It is separate from the keep-when-empty list
     * above, which also contains "block".
     */
    List<String> BLOCK_LEVEL_DISPLAY_STYLES = Arrays.asList(CSS_VAL_BLOCK, CSS_VAL_TABLE);

    // Values
    String VAL_STYLESHEET = "stylesheet";
    String VAL_TEXT_CSS = "text/css";
    String VAL_TEXT_JAVASCRIPT = "text/javascript";

    // Selectors
    String TAG_ALL = "*";

    // Units
    String CSS_UNIT_PIXEL = "px";
}
