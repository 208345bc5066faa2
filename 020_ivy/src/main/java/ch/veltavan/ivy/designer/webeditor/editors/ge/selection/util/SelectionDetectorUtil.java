package ch.veltavan.ivy.designer.webeditor.editors.ge.selection.util;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectElementQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.SelectionHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.ObjectCaster;

import java.util.Arrays;
import java.util.List;

import netscape.javascript.JSObject;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class SelectionDetectorUtil {

  /**
   * Tolerance passed to isOnBorder, in the same units as the mouse position.
   */
  public static final int BORDER_INSET = 4;
  /**
   * Matched against the lower-cased node name, so entries must be lower case.
   */
  private static final List<String> TAGS_ARE_NOT_ELEMENT = Arrays.asList("body", "br", "html");

  private SelectionDetectorUtil() {

  }

  /**
   * Check if node element on hovering target is an element.<br/>
   * Tags such as <code>body, br, html</code> are not considered as element node.
   * 
   * @param target - The element to check.
   * @return true if hovering target is an Element.
   */
  public static boolean isElementNode(Node target) {
    if (target instanceof Element) {
      String tagName = target.getNodeName().toLowerCase();
      return !TAGS_ARE_NOT_ELEMENT.contains(tagName);
    }
    return false;
  }

  /**
   * Check if hovering target is a line-break tag or Text nodeType.
   * 
   * @param target - The node to check.
   * @return true if hovering target is a line-break tag or a text.
   */
  public static boolean isTextNode(Node target) {
    if (target instanceof Text) {
      return true;
    }
    // br counts as text, so line breaks take the text path in detection and are excluded by
    // isElementNode.
    return isBRTag(target);
  }

  /**
   * @param target - The target element.
   * @return true if node represents a line-break tag.
   */
  public static boolean isBRTag(Node target) {
    if (target instanceof Element) {
      Element element = (Element) target;
      if ("br".equalsIgnoreCase(element.getTagName())) {
        return true;
      }
      else if (element.hasAttribute("br-tag")) {
        return Boolean.TRUE.toString().equals(element.getAttribute("br-tag"));
      }
    }
    return false;
  }

  public static boolean isHoveringOnBorder(JSObject element, Point mousePosition) {
    Rectangle bound = BoundingRectangleUtil.getBoundingClientRect(element);
    Rectangle innerBound = JSObjectElementQuery.getClientRectWithoutBorder(element);
    // If either rectangle is missing, only the inset test below decides.
    if ((bound != null) && (innerBound != null)) {
      if (bound.contains(mousePosition) && !innerBound.contains(mousePosition)) {
        return true;
      }
    }
    // Also catches elements without a visible border. With a zero-width border both rectangles are
    // equal, so the check above never fires.
    return BoundingRectangleUtil.isOnBorder(bound, BORDER_INSET, mousePosition);
  }

  /**
   * Get the node that should be selected if select some text.<br/>
   * If parent of text is a selectable element return its mapped ancestor element.
   * 
   * @param text - The text node.
   * @return Text node or its mapped ancestor element if its parent is a selectable element, null if it has no parent.
   */
  public static Node getSelectableNodeOfText(Node text) {
    if (text == null) {
      return null;
    }

    Node parentNode = text.getParentNode();
    if (parentNode == null) {
      return null;
    }

    // The mapped ancestor starts from the text, but selectability is decided by the direct
    // parent's local name.
    Element clickedElement = DOMHelper.getMappedAncestorElement(text);
    boolean isSelectableParent = SelectionHelper.isSelectableElement(parentNode.getLocalName());
    if (isSelectableParent) {
      return clickedElement;
    }
    return text;
  }

  /**
   * <p>
   * Resolve the element in which the <code>mousePosition</code> lays on.
   * </p>
   * <p>
   * Basically the selectable element should be the direct parent of cursor position.<br/>
   * E.g.
   * <code>
   *   &lt;div>
   *       &lt;button>Click me!&lt;/button>
   *   &lt;/div&gt;
   * </code>
   * </p>
   * <p>
   * If the element has no bounding rect, null is returned. <br/>
   * If its bounding rect does not contain the <code>mousePosition</code>, the mapped ancestor of its parent is
   * checked instead.
   * </p>
   * 
   * @param element
   *          - The element on mouse position.
   * @param mousePosition
   *          - The location of mouse click.
   * @return Texts, Html elements or null(if no element contains this position inside).
   */
  public static Node getSelectableNodeOfElement(Element element, Point mousePosition) {
    JSObject elementAsJSObject = ObjectCaster.tryCast(element, JSObject.class);
    Rectangle boundingClientRect = BoundingRectangleUtil.getBoundingClientRect(elementAsJSObject);
    if (boundingClientRect == null) {
      return null;
    }
    // Climbs mapped ancestors until one contains the mouse position. It stops with null once an
    // element has no bounding rect.
    if (!boundingClientRect.contains(mousePosition)) {
      Element mappedContainer = DOMHelper.getMappedAncestorElement(element.getParentNode());
      return getSelectableNodeOfElement(mappedContainer, mousePosition);
    }
    return element;
  }

  /**
   * Scrollbar area is the part inside the border but outside the client area. For example, with a
   * 100x100 inner rect at 0,0 and clientWidth 85, x from 85 to 99 hits a vertical scrollbar.
   */
  public static boolean isHoveringOnScrollbar(JSObject element, Point mousePosition) {

    // an element without a visible inner area has no scrollbar
    Rectangle innerBound = JSObjectElementQuery.getClientRectWithoutBorder(element);
    if (innerBound == null || innerBound.width <= 0 || innerBound.height <= 0) {
      return false;
    }

    // client* includes padding but not border, margin or scrollbar.
    int clientWidth = JSObjectElementQuery.getClientWidth(element);
    int clientHeight = JSObjectElementQuery.getClientHeight(element);
    if (clientWidth <= 0 || clientHeight <= 0) {
      return false;
    }

    // Anchored at the top-left, so only strips along the right and bottom edges count as
    // scrollbar.
    Rectangle clientBound = new Rectangle(innerBound.x, innerBound.y, clientWidth, clientHeight);
    if (innerBound.contains(mousePosition) && !clientBound.contains(mousePosition)) {
      return true;
    }

    return false;
  }

}
