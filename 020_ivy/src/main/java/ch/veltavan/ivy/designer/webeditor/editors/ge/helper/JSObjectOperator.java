package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.designer.webeditor.helpers.ObjectCaster;
import ch.veltavan.log.Logger;

import com.sun.webkit.dom.DocumentImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Set/Execute operators.
 * 
 *
 */
public final class JSObjectOperator {

  private static final String COULD_NOT_EXECUTE_JAVASCRIPT = "Could not execute javascript";
  private static final Logger LOGGER = Logger.getLogger(JSObjectOperator.class);

  /**
   * Constructor.
   */
  private JSObjectOperator() {
  }

  /**
   * determine if the webEngine is still running after any page load or not.
   * 
   * @param webEngine
   * @return boolean
   */
  public static boolean isWebEngineRunning(WebEngine webEngine) {
    Worker<Void> loadWorker = webEngine.getLoadWorker();
    // Only the RUNNING state counts. A finished, failed or cancelled load returns false.
    if ((loadWorker != null) && Worker.State.RUNNING.equals(loadWorker.getState())) {
      return true;
    }
    return false;
  }

  /**
   * determine that jQuery is available/loaded to the current site or not.
   * 
   * @param webEngine
   * @return boolean
   */
  public static boolean isJQueryAvailable(WebEngine webEngine) {
    Object jQuery = getWindow(webEngine).getMember("$");
    // The JavaFX bridge reports an undefined JS value as the string "undefined", not null.
    return !"undefined".equals(jQuery);
  }

  /**
   * get document of the webEngine.
   * 
   * @param webEngine
   * @return JSObject
   */
  public static JSObject getDocument(WebEngine webEngine) {
    // Null if the script fails, so callers that dereference the document depend on a loaded page.
    return (JSObject) executeScript(webEngine, "document");
  }

  /**
   * get HTML-element of the webEngine from the position x-y.
   * 
   * @param webEngine
   * @param x
   * @param y
   * @return Element
   */
  public static Element elementFromPoint(WebEngine webEngine, double x, double y) {
    JSObject jsElement = (JSObject) getDocument(webEngine).call("elementFromPoint", x, y);
    return ObjectCaster.tryCast(jsElement, Element.class);
  }

  /**
   * get HTML-element of the webEngine from the particular position.
   * 
   * @param webEngine
   * @param point
   * @return Element
   */
  public static Element elementFromPoint(WebEngine webEngine, Point point) {
    return elementFromPoint(webEngine, point.x, point.y);
  }

  /**
   * @param webEngine
   * @param x
   * @param y
   * @return JSObject
   */
  public static JSObject caretRangeFromPoint(WebEngine webEngine, double x, double y) {
    return (JSObject) getDocument(webEngine).call("caretRangeFromPoint", x, y);
  }

  /**
   * @param webEngine
   * @return JSObject
   */
  public static JSObject getTextRangeSelection(WebEngine webEngine) {
    return (JSObject) getDocument(webEngine).call("getSelection");
  }

  /**
   * @param webEngine
   * @return JSObject
   */
  public static JSObject getWindow(WebEngine webEngine) {
    return (JSObject) executeScript(webEngine, "window");
  }

  /**
   * Execute script.
   * 
   * @param webEngine
   * @param script
   * @return Object
   */
  public static Object executeScript(WebEngine webEngine, String script) {
    try {
      // A null script returns null without touching the engine.
      if (script == null) {
        return null;
      }
      return webEngine.executeScript(script);
    } catch (JSException ex) {
      LOGGER.debug(COULD_NOT_EXECUTE_JAVASCRIPT, ex);
      return null;
    }
  }

  /**
   * Execute scripts.
   * 
   * @param webEngine
   * @param scripts
   */
  public static void executeScripts(WebEngine webEngine, Collection<String> scripts) {
    for (String script : scripts) {
      executeScript(webEngine, script);
    }
  }

  /**
   * @param webEngine
   * @param focusNode
   * @param start
   * @param end
   */
  public static void setRangeSelection(WebEngine webEngine, Node focusNode, int start, int end) {
    setRangeSelection(webEngine, focusNode, focusNode, start, end);
  }

  /**
   * @param webEngine
   * @param startNode
   * @param endNode
   * @param start
   * @param end
   */
  public static void setRangeSelection(WebEngine webEngine, Node startNode, Node endNode, int start, int end) {
    JSObject range;
    // Same node and equal offsets mean a caret, built as a collapsed range rather than an empty
    // start/end range.
    if (startNode.equals(endNode) && (start == end)) {
      range = createCollapseRange(startNode, start);
    } else {
      range = createRange(startNode, endNode, start, end);
    }
    // Null when the owner document is not reachable as a JSObject; the current selection is then
    // left unchanged.
    if (range == null) {
      return;
    }

    JSObject oldSelection = JSObjectOperator.getTextRangeSelection(webEngine);
    // Existing ranges are removed first so the selection holds exactly this one range.
    oldSelection.call("removeAllRanges");
    oldSelection.call("addRange", range);

    // Scrolls so the new selection or caret is in view.
    WebViewScroller.scrollTo(range);
  }

  /**
   * Sets the caret to the given offset in the focus node.
   * 
   * @param webEngine
   * @param focusNode
   * @param offset
   */
  public static void setCaretPosition(WebEngine webEngine, Node focusNode, int offset) {
    if (focusNode != null) {
      setRangeSelection(webEngine, focusNode, offset, offset);
    }
  }

  /**
   * Get baseNode.
   * 
   * @param jsObject
   * @return Node
   */
  public static Node getBaseNode(JSObject jsObject) {
    if (jsObject != null) {
      return (Node) jsObject.getMember("baseNode");
    }
    return null;
  }

  /**
   * Get focusOffset.
   * 
   * @param jsObject
   * @return int
   */
  public static int getFocusOffset(JSObject jsObject) {
    if (jsObject != null) {
      return (int) jsObject.getMember("focusOffset");
    }

    return 0;
  }

  /**
   * Get startOffset.
   * 
   * @param jsObject
   * @return int
   */
  public static int getStartOffset(JSObject jsObject) {
    if (jsObject != null) {
      return (int) jsObject.getMember("startOffset");
    }

    return 0;
  }

  /**
   * Get startContainer.
   * 
   * @param jsObject
   * @return JSObject
   */
  public static JSObject getStartContainer(JSObject jsObject) {
    if (jsObject != null) {
      return (JSObject) jsObject.getMember("startContainer");
    }

    return null;
  }

  /**
   * Get focusNode.
   * 
   * @param jsObject
   * @return Node
   */
  public static Node getFocusNode(JSObject jsObject) {
    if (jsObject != null) {
      return (Node) jsObject.getMember("focusNode");
    }

    return null;
  }

  /**
   * Get anchorOffset.
   * 
   * @param jsObject
   * @return int
   */
  public static int getAnchorOffset(JSObject jsObject) {
    if (jsObject != null) {
      return (int) jsObject.getMember("anchorOffset");
    }

    return 0;
  }

  /**
   * Get anchorNode.
   * 
   * @param jsObject
   * @return Node
   */
  public static Node getAnchorNode(JSObject jsObject) {
    if (jsObject != null) {
      return (Node) jsObject.getMember("anchorNode");
    }

    return null;
  }

  /**
   * Get CSS display value.
   * 
   * @param node
   * @return String
   */
  public static String getCSSDisplayValue(Node node) {
    return getCSSProperty(node, "display");
  }

  /**
   * Get the value of a CSSProperty from a node.
   * 
   * @param node
   * @param property
   * @return String
   */
  public static String getCSSProperty(Node node, String property) {
    JSObject style = getComputedStyle(node);
    if (style != null) {
      return (String) style.getMember(property);
    }
    return null;
  }

  /**
   * Get computed style.
   * 
   * @param element
   * @return JSObject
   */
  public static JSObject getComputedStyle(Node element) {
    if (element == null) {
      return null;
    }
    // Only a WebKit DocumentImpl provides the default view (window) used for getComputedStyle.
    DocumentImpl ownerDocument = ObjectCaster.tryCast(element.getOwnerDocument(), DocumentImpl.class);
    if (ownerDocument == null) {
      return null;
    }
    final JSObject window = (JSObject) ownerDocument.getDefaultView();

    try {
      final Object styleObject = window.call("getComputedStyle", element);
      return ObjectCaster.tryCast(styleObject, JSObject.class);
    } catch (RuntimeException ex) {
      LOGGER.debug(COULD_NOT_EXECUTE_JAVASCRIPT, ex);
      return null;
    }
  }

  /**
   * Create collapse range.
   * 
   * @param focusNode
   * @param offset
   * @return JSObject
   */
  private static JSObject createCollapseRange(Node focusNode, int offset) {
    int validOffset = 0;
    if (focusNode instanceof Element) {
      // For elements the offset counts child nodes; for other nodes it counts characters of the
      // node value. Text "abc" with offset 7 is clamped to 3.
      validOffset = Math.min(offset, focusNode.getChildNodes().getLength());
    } else {
      validOffset = Math.min(offset, focusNode.getNodeValue().length());
    }

    JSObject document = ObjectCaster.tryCast(focusNode.getOwnerDocument(), JSObject.class);
    if (document == null) {
      return null;
    }

    JSObject range = null;
    try {
      range = (JSObject) document.call("createRange");
      range.call("setStart", focusNode, validOffset);
      // collapse(true) puts both ends at the start boundary.
      range.call("collapse", true);
    } catch (JSException ex) {
      LOGGER.debug(COULD_NOT_EXECUTE_JAVASCRIPT, ex);
    }
    return range;
  }

  /**
   * Create range.
   * 
   * @param focusNode
   * @param startOffset
   * @param endOffset
   * @return JSObject
   */
  public static JSObject createRange(Node focusNode, int startOffset, int endOffset) {
    return createRange(focusNode, focusNode, startOffset, endOffset);
  }

  /**
   * Create range.
   * 
   * @param startNode
   * @param endNode
   * @param startOffset
   * @param endOffset
   * @return JSObject
   */
  public static JSObject createRange(Node startNode, Node endNode, int startOffset, int endOffset) {
    // Start is raised to at least 0. End is capped at the character length of endNode's value, so
    // endNode must have a node value. For "hello", offsets -2..9 become 0..5.
    int start = Math.max(startOffset, 0);
    int end = Math.min(endOffset, endNode.getNodeValue().length());

    JSObject document = ObjectCaster.tryCast(startNode.getOwnerDocument(), JSObject.class);
    if (document == null) {
      return null;
    }

    JSObject range = null;
    try {
      range = (JSObject) document.call("createRange");
      range.call("setStart", startNode, start);
      range.call("setEnd", endNode, end);
    } catch (JSException ex) {
      LOGGER.debug(COULD_NOT_EXECUTE_JAVASCRIPT, ex);
    }
    return range;
  }

  /**
   * Remove All SelectionRanges On GE.
   * 
   * @param webEngine
   */
  public static void removeAllSelectionRangesOnGE(WebEngine webEngine) {
    JSObject textRangeSelection = getTextRangeSelection(webEngine);
    // removeAllRanges is called only when there is something to remove.
    if ((int) textRangeSelection.getMember("rangeCount") > 0) {
      textRangeSelection.call("removeAllRanges");
    }
  }

  /**
   * Blur Element On GE.
   * 
   * @param element
   */
  public static void blurElementOnGE(JSObject element) {
    if (element != null) {
      element.call("blur");
    }
  }

  /**
   * Query selector all.
   * 
   * @param document
   * @param cssSelector
   * @return JSObject
   */
  public static JSObject querySelectorAll(JSObject document, String cssSelector) {
    return (JSObject) document.call("querySelectorAll", cssSelector);
  }

  /**
   * Find child elements by selector.
   * 
   * @param root
   * @param selector
   * @return List<Element>
   */
  public static List<Element> findChildElementsBySelector(Node root, String selector) {
    // Only elements and documents support querySelectorAll.
    if (!((root instanceof Element) || (root instanceof Document))) {
      return List.of();
    }

    // The node must also be a JSObject to call into JavaScript.
    if (!(root instanceof JSObject)) {
      return List.of();
    }

    final JSObject foundNodes = querySelectorAll((JSObject) root, selector);
    if (foundNodes == null) {
      return Collections.emptyList();
    }

    List<Element> foundChildren = new ArrayList<>();
    // The NodeList is copied into a Java list via its length and item(i).
    int length = (int) foundNodes.getMember("length");
    for (int i = 0; i < length; i++) {
      final Element tab = (Element) foundNodes.call("item", i);
      foundChildren.add(tab);
    }

    return foundChildren;
  }

  /**
   * Get DocumentClient rect .
   * 
   * @param webEngine
   * @return Rectangle
   */
  public static Rectangle getDocumentClientRect(WebEngine webEngine) {
    return getDocumentClientRect(getWindow(webEngine));
  }

  /**
   * Get DocumentClient rect.
   * 
   * @param window
   * @return Rectangle
   */
  public static Rectangle getDocumentClientRect(JSObject window) {
    JSObject documentElement = getDocumentElement(window);
    if (documentElement != null) {
      Object widthObj = documentElement.getMember("clientWidth");
      Object heightObj = documentElement.getMember("clientHeight");

      // Missing or non-numeric sizes fall back to 0.
      int width = widthObj instanceof Number ? (Integer) widthObj : 0;
      int height = heightObj instanceof Number ? (Integer) heightObj : 0;

      return new Rectangle(0, 0, width, height);
    }

    // With no document or documentElement, an empty rectangle at the origin is returned instead of
    // null.
    return new Rectangle(0, 0, 0, 0);
  }

  /**
   * Get DocumentElement.
   * 
   * @param window
   * @return JSObject
   */
  private static JSObject getDocumentElement(JSObject window) {
    Object documentObj = window.getMember("document");

    if (!(documentObj instanceof JSObject)) {
      return null;
    }

    Object documentElementObj = ((JSObject) documentObj).getMember("documentElement");

    if (!(documentElementObj instanceof JSObject)) {
      return null;
    }

    return (JSObject) documentElementObj;
  }

  /**
   * Get the scroll x-position.
   * 
   * @param webEngine
   * @return int
   */
  public static int getScrollX(WebEngine webEngine) {
    return (int) JSObjectOperator.getWindow(webEngine).getMember("scrollX");
  }

  /**
   * Get the scroll y-position.
   * 
   * @param webEngine
   * @return int
   */
  public static int getScrollY(WebEngine webEngine) {
    return (int) JSObjectOperator.getWindow(webEngine).getMember("scrollY");
  }

  /**
   * Scroll the WebView of the JavaFX-WebEngine to the particular position.
   * 
   * @param webEngine
   * @param scrollX
   * @param scrollY
   */
  public static void scrollTo(WebEngine webEngine, int scrollX, int scrollY) {
    JSObject window = JSObjectOperator.getWindow(webEngine);
    window.call("scrollTo", scrollX, scrollY);
  }
}
