/*
 * Names the script-side values, key objects, selection and range members, events and functions
 * that the editor refers to by string. EVENTS groups only some of the event names: it leaves out
 * click, mouseup, mousemove, keyup and resize, so iterating it never yields those.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants;

import java.util.Arrays;
import java.util.List;

public interface JSConstants {
    // Values
    String NULL = "null";
    String UNDEFINED = "undefined";

    // KeyObjects
    String WINDOW = "window";
    String DOCUMENT = "document";
    String BODY = "body";
    String JQUERY = "$";

    // Members
    String FOCUS_NODE = "focusNode";
    String FOCUS_OFFSET = "focusOffset";
    /**
     * The base and extent pairs are not part of the standard Selection interface, unlike the
     * anchor and focus pairs next to them.
     */
    String BASE_NODE = "baseNode";
    String BASE_OFFSET = "baseOffset";
    String ANCHOR_NODE = "anchorNode";
    String ANCHOR_OFFSET = "anchorOffset";
    String EXTENT_NODE = "extentNode";
    String EXTENT_OFFSET = "extentOffset";
    /**
     * The containers, offsets and collapsed are Range members, while anchor and focus are
     * Selection members.
     */
    String START_CONTAINER = "startContainer";
    String END_CONTAINER = "endContainer";
    String COLLAPSED = "collapsed";
    String END_OFFSET = "endOffset";
    String START_OFFSET = "startOffset";
    String LENGTH = "length";
    String CLIENT_TOP = "clientTop";
    String CLIENT_LEFT = "clientLeft";
    String CLIENT_WIDTH = "clientWidth";
    String CLIENT_HEIGHT = "clientHeight";
    String DOCUMENT_ELEMENT = "documentElement";

    // Events
    String EVENT_SELECTION_CHANGE = "selectionchange";
    String EVENT_CHANGE = "change";
    String EVENT_SUBMIT = "submit";
    String EVENT_CLICK = "click";
    String EVENT_FOCUS_IN = "focusin";
    String EVENT_MOUSE_DOWN = "mousedown";
    String EVENT_MOUSE_UP = "mouseup";
    String EVENT_MOUSE_MOVE = "mousemove";
    String EVENT_KEY_PRESS = "keypress";
    String EVENT_KEY_DOWN = "keydown";
    String EVENT_KEY_UP = "keyup";
    String EVENT_PASTE = "paste";
    String EVENT_CUT = "cut";
    String EVENT_COPY = "copy";
    String EVENT_RESIZE = "resize";
    List<String> EVENTS = Arrays.asList(EVENT_CHANGE, EVENT_COPY, EVENT_CUT,
            EVENT_FOCUS_IN, EVENT_KEY_PRESS, EVENT_KEY_PRESS, EVENT_KEY_DOWN,
            EVENT_MOUSE_DOWN, EVENT_PASTE, EVENT_SELECTION_CHANGE, EVENT_SUBMIT);

    // Functions
    String METHOD_GET_BOUNDING_CLIENT_RECT = "getBoundingClientRect";
    String METHOD_GET_COMPUTED_STYLE = "getComputedStyle";
    String METHOD_CREATE_RANGE = "createRange";
    String METHOD_SET_START = "setStart";
    String METHOD_SET_END = "setEnd";
    String METHOD_COLLAPSE = "collapse";
    String METHOD_ADD_RANGE = "addRange";
    String METHOD_REMOVE_ALL_RANGES = "removeAllRanges";
    String METHOD_GET_SELECTION = "getSelection";
    String METHOD_ELEMENT_FROM_POINT = "elementFromPoint";
    String METHOD_CARET_RANGE_FROM_POINT = "caretRangeFromPoint";
    /**
     * rangeCount is a Selection property that is read, not called, although it is listed among the
     * function names.
     */
    String MEMBER_RANGE_COUNT = "rangeCount";
    String METHOD_APPLY = "apply";
    String METHOD_SCROLL_TO = "scrollTo";
    String METHOD_QUERY_SELECTOR_ALL = "querySelectorAll";
    String METHOD_ITEM = "item";
    String METHOD_BLUR = "blur";

}
