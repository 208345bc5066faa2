/*
 * Scrolls a JavaFX WebView page, only when needed, so that an element or the end of a text range
 * lies inside the viewport. scrollTo wraps the target in a one-use instance, and
 * scrollIntoViewIfNeeded picks the element path or the range path, logging any exception instead
 * of throwing it. Both paths end in scrollToRectangle, which compares the target's client
 * rectangle with the document's client rectangle and calls window.scrollTo through doScroll. An
 * element without extent is measured through a temporary hidden span. A collapsed range is first
 * widened over one character, and it stays changed afterwards.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.log.Logger;

import com.sun.webkit.dom.DocumentImpl;
import com.sun.webkit.dom.ElementImpl;
import com.sun.webkit.dom.TextImpl;

import netscape.javascript.JSObject;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("restriction")
public final class WebViewScroller {

  private static final Logger LOGGER = Logger.getLogger(WebViewScroller.class);

  /**
   * Either a DOM element or a range-like JSObject with endContainer, startContainer, offset and
   * collapsed members.
   */
  private JSObject fTarget;

  private WebViewScroller(JSObject target) {
    fTarget = target;
  }

  public static void scrollTo(JSObject target) {
    new WebViewScroller(target).scrollIntoViewIfNeeded();
  }

  private void scrollIntoViewIfNeeded() {
    try {
      if (fTarget == null) {
        return;
      } else if (fTarget instanceof ElementImpl) {
        scrollElementIntoViewIfNeeded((ElementImpl) fTarget);
      } else {
        // A non-element target is treated as a range. A range ending in an element scrolls to that
        // element, and one ending in text scrolls to the range itself. Any other container does
        // nothing.
        Object endContainer = fTarget.getMember("endContainer");
        if (endContainer instanceof ElementImpl) {
          scrollElementIntoViewIfNeeded((ElementImpl) endContainer);
        } else if (endContainer instanceof TextImpl) {
          scrollCaretIntoViewIfNeeded(fTarget);
        }        
      }
    } catch (Exception ex) {
      LOGGER.error("Cannot scroll into " + fTarget, ex);
    }
  }
  
  /**
   * Rectangles are in viewport coordinates. The bottom-right corner is taken one pixel in because
   * SWT's contains excludes the right and bottom edges, so a target that exactly fills the
   * viewport still counts as inside. An oversized target is cut to the viewport's size keeping its
   * top-left corner, so doScroll aligns its start edge.
   */
  private void scrollToRectangle(Rectangle targetRect) {
    if (targetRect == null) {
      return;
    }
    JSObject window = getWindow();
    Rectangle documentClientRect = JSObjectOperator.getDocumentClientRect(window);
    int documentWidth = documentClientRect.width;
    int documentHeight = documentClientRect.height;

    Point targetTopLeft = new Point(targetRect.x, targetRect.y);
    Point targetBottonRight = new Point(targetRect.x + targetRect.width - 1, targetRect.y + targetRect.height - 1);
    boolean insideViewport = documentClientRect.contains(targetTopLeft) && documentClientRect.contains(targetBottonRight);
    if (!insideViewport) {
      if (targetRect.width <= documentWidth && targetRect.height <= documentHeight) {
        doScroll(targetRect, window);
      } else {
        doScroll(new Rectangle(targetRect.x, targetRect.y, Math.min(documentWidth, targetRect.width), Math.min(documentHeight, targetRect.height)), window);
      }
    }
  }

  /**
   * On each axis, a target that starts before the viewport (negative x or y) has its leading edge
   * brought to the viewport's start; otherwise its trailing edge is aligned with the viewport's
   * end. For example, pageYOffset 100, viewport height 600 and a target at y 700 with height 50
   * give scrollTop 100 + 700 + 50 - 600 = 250, which places the target at 550 to 600.
   */
  private void doScroll(Rectangle targetRect, JSObject window) {
    Rectangle documentClientRect = JSObjectOperator.getDocumentClientRect(window);
    int documentWidth = documentClientRect.width;
    int documentHeight = documentClientRect.height;
    
    int pageXOffset = ((Number) window.getMember("pageXOffset")).intValue();
    int pageYOffset = ((Number) window.getMember("pageYOffset")).intValue();
    
    int scrollLeft;
    if (targetRect.x < 0) {
      scrollLeft = pageXOffset + targetRect.x;
    } else {
      scrollLeft = pageXOffset + targetRect.x + targetRect.width - documentWidth;
    }
    int scrollTop;
    if (targetRect.y < 0) {
      scrollTop = pageYOffset + targetRect.y;
    } else {
      scrollTop = pageYOffset + targetRect.y + targetRect.height - documentHeight;
    }

    window.call("scrollTo", scrollLeft, scrollTop);
  }

  /**
   * Uses the default view of the document that owns the element or the range's end container.
   * Returns null when that document is not a WebKit DocumentImpl.
   */
  private JSObject getWindow() {
    Document document = null;
    if (fTarget instanceof ElementImpl) {
      document = ((ElementImpl) fTarget).getOwnerDocument();
    } else { // range
      Object endContainer = fTarget.getMember("endContainer");
      if (endContainer instanceof ElementImpl || endContainer instanceof TextImpl) {
        document = ((Node) endContainer).getOwnerDocument();
      }
    }
    if (document instanceof DocumentImpl) {
      return (JSObject) ((DocumentImpl) document).getDefaultView();
    }
    return null;
  }

  /**
   * A collapsed range is widened first so that the measured rectangle covers a character. If no
   * rectangle is returned, nothing scrolls.
   */
  private void scrollCaretIntoViewIfNeeded(JSObject target) {
    if (Boolean.TRUE.equals(target.getMember("collapsed"))) {
      expandSelection(target);
    }
    Rectangle clientRect = BoundingRectangleUtil.getBoundingClientRect(target);
    if (clientRect != null) {
      scrollToRectangle(clientRect);
    }
  }

  /**
   * Offsets index the start container's text, which for a collapsed range is also the end
   * container. For example, maxOffset 10 with endOffset 12 selects 9 to 10, the last character.
   * With endOffset 4, the range runs from 4 to one past the offset SelectionHelper returns.
   */
  private void expandSelection(JSObject target) {
    int currentOffset = (Integer) target.getMember("endOffset");
    int maxOffset = getMaxOffset(target);
    if (maxOffset < 1) {
      // there is no character in this text, therefore we can not expand range
      return;
    }
    if (currentOffset >= maxOffset) {
      setRange(target, maxOffset - 1, maxOffset); //move range to last character
    } else {
      setRange(target, currentOffset, getNextCharOffset(target, currentOffset) + 1);
    }
  }

  private int getNextCharOffset(JSObject target, int currentOffset) {
    Node container = (Node) target.getMember("startContainer");
    String text = container.getNodeValue();
    return SelectionHelper.getRightOffsetIsNotBetweenWhitespace(text, currentOffset);
  }

  private int getMaxOffset(JSObject target) {
    Node container = (Node) target.getMember("startContainer");
    String text = container.getNodeValue();
    return SelectionHelper.getLeftOffsetIsNotBetweenWhitespace(text, text.length());
  }

  /**
   * Changes the caller's range in place: it collapses to the end, then sets both boundaries within
   * the start container.
   */
  private void setRange(JSObject target, int startOffset, int endOffset) {
    Node container = (Node) target.getMember("startContainer");
    target.call("collapse", false);
    target.call("setStart", container, startOffset);
    target.call("setEnd", container, endOffset);
  }

  /**
   * A temporary span, if one was inserted, is removed after scrolling, because cleanUpScrollTarget
   * acts only when the scroll target differs from the element.
   */
  private void scrollElementIntoViewIfNeeded(ElementImpl target) {
    ElementImpl scrollTarget = getScrollTarget(target);
    Rectangle clientRect = BoundingRectangleUtil.getBoundingClientRect(scrollTarget);
    scrollToRectangle(clientRect);
    cleanUpScrollTarget(target, scrollTarget);
  }

  private void cleanUpScrollTarget(Element target, Element scrollTarget) {
    if (!target.equals(scrollTarget)) {
      DOMHelper.removeNodeFromParent(scrollTarget, scrollTarget.getParentNode());
    }
  }

  /**
   * An element whose own bounding rectangle is empty gives nothing to scroll to, so a hidden span
   * inserted right after it is measured instead.
   */
  private ElementImpl getScrollTarget(ElementImpl target) {
    Rectangle clientRect = BoundingRectangleUtil.getObjectBoundingClientRect(target);
    if (clientRect.isEmpty()) {
      ElementImpl scrollTarget = (ElementImpl) DOMHelper.createHiddenSpan(target.getOwnerDocument());
      appendAfter(scrollTarget, target);
      return scrollTarget;
    }
    return target;
  }

  /**
   * Inserts the node after referElement, or appends it when referElement is the last child. If
   * referElement has no parent, nothing is inserted.
   */
  private void appendAfter(Node newElement, Node referElement) {
    Node nextSibling = referElement.getNextSibling();
    Node parentNode = referElement.getParentNode();
    if (parentNode != null && nextSibling != null) {
      parentNode.insertBefore(newElement, nextSibling);
    } else if (parentNode != null) {
      parentNode.appendChild(newElement);
    }
  }
}
