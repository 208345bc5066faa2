/*
 * Measures nodes of a WebKit DOM as SWT rectangles by calling the JavaScript getBoundingClientRect
 * and rounding its top, left, width and height. getBoundingClientRect dispatches on node kind:
 * overflowing elements use only their own box, other elements are widened with their unmapped,
 * non-template child elements, and text nodes are measured through a range over their whole text.
 * The remaining helpers use these rectangles to hit-test borders, compare edges and vertical
 * lines, measure signed distances, and compute a viewport as the intersection of the inner boxes
 * of overflow ancestors.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import com.sun.webkit.dom.ElementImpl;
import com.sun.webkit.dom.TextImpl;

import java.util.List;

import netscape.javascript.JSObject;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class BoundingRectangleUtil
{
  /**
   * Two edges whose coordinates differ by at most this many pixels count as overlapping in
   * isBorderOverlapped.
   */
  private static final int OVERLAP_THRESHOLD = 1;
  /**
   * Width of the edge bands in findHoveringBorder and the outward growth applied by
   * getSelectedZoneBoundary.
   */
  private static final int HOVER_PADDING = 4;

  public static enum Border
  {
    Top, Right, Bottom, Left;
  }

  private BoundingRectangleUtil()
  {}

  public static Rectangle getBoundingClientRect(JSObject jsObject)
  {
    if (jsObject instanceof ElementImpl)
    {
      // An overflowing element is measured by its own box only, without adding its child elements.
      if (DOMHelper.isOverflow((Node) jsObject))
      {
        return getObjectBoundingClientRect(jsObject);
      }
      else
      {
        return getElementBoundingClientRect((ElementImpl) jsObject);
      }
    }
    else if (jsObject instanceof TextImpl)
    {
      // The range runs from offset 0 to the text length, so it covers every character of the text
      // node.
      JSObject range = JSObjectOperator.createRange((Node) jsObject, 0, ((Text) jsObject).getLength());
      return getBoundingClientRect(range);
    }
    else
    {
      return getObjectBoundingClientRect(jsObject);
    }
  }

  /**
   * For example, container (0,0,100,50) with inset 5 gives inner (5,5,90,40); the point (2,10)
   * lies in the container but not in the inner box, so the result is true.
   */
  public static boolean isOnBorder(Rectangle containerBoundary, int borderInset, Point mousePosition)
  {
    if (containerBoundary == null)
    {
      return false;
    }
    // inner boundary has smaller size of the container boundary
    // inner boundary can be negative
    Rectangle innerBoundary = modifyBoundary(containerBoundary, -borderInset);
    // the mouse position is on container boundary, but not inner boundary
    if (containerBoundary.contains(mousePosition) && !innerBoundary.contains(mousePosition))
    {
      return true;
    }
    return false;
  }

  /**
   * Returns null when the element is null or the call does not return a JavaScript object; a
   * missing member is read as 0 by toInt.
   */
  public static Rectangle getObjectBoundingClientRect(JSObject element)
  {
    if (element != null)
    {
      Object bound = element.call("getBoundingClientRect");
      if (bound instanceof JSObject)
      {
        JSObject clientRect = (JSObject) bound;
        int top = toInt((Number) clientRect.getMember("top"));
        int left = toInt((Number) clientRect.getMember("left"));
        int width = toInt((Number) clientRect.getMember("width"));
        int height = toInt((Number) clientRect.getMember("height"));
        return new Rectangle(left, top, width, height);
      }
    }
    return null;
  }

  /**
   * For example, (10,20,100,50) grows by 4 on every side to (6,16,108,58).
   */
  public static Rectangle getSelectedZoneBoundary(JSObject element)
  {
    Rectangle objectBoundingClientRect = getObjectBoundingClientRect(element);
    if (objectBoundingClientRect != null)
    {
      return modifyBoundary(objectBoundingClientRect, HOVER_PADDING);
    }
    return null;
  }

  /**
   * Compares only width and height; position is ignored.
   */
  public static boolean equalSize(Rectangle rect1, Rectangle rect2)
  {
    if (rect1.width == rect2.width && rect1.height == rect2.height)
    {
      return true;
    }
    return false;
  }

  /**
   * Both rectangles are stretched across the full width, so only their vertical spans decide. With
   * SWT's strict comparison, y=0,h=10 and y=10,h=5 merely touch and give false.
   */
  public static boolean isSameLine(Rectangle rect1, Rectangle rect2)
  {
    Rectangle newRect1 = new Rectangle(0, rect1.y, Integer.MAX_VALUE, rect1.height);
    Rectangle newRect2 = new Rectangle(0, rect2.y, Integer.MAX_VALUE, rect2.height);
    return newRect1.intersects(newRect2);
  }

  /**
   * True only when point.y lies strictly between the top and bottom of rect; point.x is not read.
   */
  public static boolean canContainByXDirection(Rectangle rect, Point point)
  {
    if (point.y > rect.y && point.y < (rect.y + rect.height))
    {
      return true;
    }
    return false;
  }

  /**
   * Signed distance: for rect x=10,w=20, point x 40 gives 10, point x 5 gives -5, and point x 15
   * gives 0.
   */
  public static int getXDistance(Rectangle rect, Point point)
  {
    if (rect.x + rect.width <= point.x)
    {
      return point.x - (rect.x + rect.width);
    }
    if (rect.x >= point.x)
    {
      return point.x - rect.x;
    }
    if (rect.x <= point.x && point.x <= rect.x + rect.width)
    {
      return 0;
    }
    return -1;
  }

  /**
   * getYDistance(Rectangle, Point) reads only point.y and both points share rect2.y, so the result
   * is the signed vertical distance from rect1 to rect2's top edge.
   */
  public static int getYDistance(Rectangle rect1, Rectangle rect2)
  {
    Point point1 = new Point(rect2.x, rect2.y);
    Point point2 = new Point(rect2.x + rect2.height, rect2.y);
    return Math.min(getYDistance(rect1, point1), getYDistance(rect1, point2));
  }

  /**
   * For rect y=100,h=50, point y 170 gives 20, point y 90 gives -10, and point y 120 gives 0.
   */
  public static int getYDistance(Rectangle rect, Point point)
  {
    if (rect.y + rect.height <= point.y)
    {
      return point.y - (rect.y + rect.height);
    }
    if (rect.y >= point.y)
    {
      return point.y - rect.y;
    }
    if (rect.y <= point.y && point.y <= rect.y + rect.height)
    {
      return 0;
    }
    return -1;
  }

  /**
   * Both elements must be JSObject instances for the casts to succeed. Returns false when either
   * box cannot be measured. For the Left side, x values of 10 and 11 match, but 10 and 12 do not.
   */
  public static boolean isBorderOverlapped(Element container1, Element container2, Border border)
  {
    Rectangle rect1 = getObjectBoundingClientRect((JSObject) container1);
    Rectangle rect2 = getObjectBoundingClientRect((JSObject) container2);
    
    if (rect1 != null && rect2 != null)
    {
      if (Border.Top == border)
      {
        // we don't need to check the rest of the condition since we hit on top
        if (Math.abs(rect1.y - rect2.y) <= OVERLAP_THRESHOLD)
        {
          return true;
        }
      }
      else if (Border.Right == border)
      {
        int rect1Right = rect1.x + rect1.width;
        int rect2Right = rect2.x + rect2.width;
        if (Math.abs(rect1Right - rect2Right) <= OVERLAP_THRESHOLD)
        {
          return true;
        }
      }
      else if (Border.Bottom == border)
      {
        int rect1Bottom = rect1.y + rect1.height;
        int rect2Bottom = rect2.y + rect2.height;
        if (Math.abs(rect1Bottom - rect2Bottom) <= OVERLAP_THRESHOLD)
        {
          return true;
        }
      }
      else if (Border.Left == border)
      {
        if (Math.abs(rect1.x - rect2.x) <= OVERLAP_THRESHOLD)
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Bands are tested in the order Top, Right, Bottom, Left, so a corner goes to the first match.
   * For (0,0,100,50), the point (98,2) lies in both the top band (0,0,100,4) and the right band
   * (96,0,4,50) and returns Top. Bands shrink for elements smaller than HOVER_PADDING. Returns
   * null when no band contains the point.
   */
  public static Border findHoveringBorder(Element element, Point hoverPoint)
  {
    Rectangle rect = getObjectBoundingClientRect((JSObject) element);
    if (rect != null)
    {
      Rectangle topRect = new Rectangle(rect.x, rect.y, rect.width, Math.min(HOVER_PADDING, rect.height));
      if (topRect.contains(hoverPoint))
      {
        return Border.Top;
      }
      Rectangle rightRect = new Rectangle(Math.max(0, rect.x + rect.width - HOVER_PADDING), rect.y,
              Math.min(HOVER_PADDING, rect.width), rect.height);
      if (rightRect.contains(hoverPoint))
      {
        return Border.Right;
      }
      Rectangle bottomRect = new Rectangle(rect.x, Math.max(0, rect.y + rect.height - HOVER_PADDING), rect.width,
              Math.min(HOVER_PADDING, rect.height));
      if (bottomRect.contains(hoverPoint))
      {
        return Border.Bottom;
      }
      Rectangle leftRect = new Rectangle(rect.x, rect.y, Math.min(HOVER_PADDING, rect.width), rect.height);
      if (leftRect.contains(hoverPoint))
      {
        return Border.Left;
      }
    }
    return null;
  }

  /**
   * Shifts the outer box by the client left and top offsets and takes the client width and height.
   * When the element cannot be measured, an empty rectangle is returned rather than null.
   */
  public static Rectangle getInnerBoundingClientRect(JSObject jsObject)
  {
    Rectangle clientRect = BoundingRectangleUtil.getObjectBoundingClientRect(jsObject);
    if (clientRect != null)
    {
      int clientWidth = JSObjectElementQuery.getClientWidth(jsObject);
      int clientHeight = JSObjectElementQuery.getClientHeight(jsObject);
      int clientLeft = JSObjectElementQuery.getClientLeft(jsObject);
      int clientTop = JSObjectElementQuery.getClientTop(jsObject);
      return new Rectangle(clientRect.x + clientLeft, clientRect.y + clientTop, clientWidth, clientHeight);
    }

    return new Rectangle(0, 0, 0, 0);
  }

  public static Rectangle getViewportFor(Node node)
  {
    // Returns null when the node has no overflow ancestors.
    List<JSObject> scrolledElements = DOMHelper.getOverflowAncestorsFor(node);
    return getIntersectedElementsArea(scrolledElements);
  }

  private static Rectangle getIntersectedElementsArea(List<JSObject> jsObjects)
  {
    if (jsObjects.size() > 0)
    {
      Rectangle rectangle = getInnerBoundingClientRect(jsObjects.get(0));
      // Intersections can only shrink the area, so once it is empty the loop returns early.
      for (int index = 1; index < jsObjects.size(); index++)
      {
        rectangle = rectangle.intersection(getInnerBoundingClientRect(jsObjects.get(index)));
        if (rectangle.isEmpty())
        {
          return rectangle;
        }
      }

      return rectangle;
    }
    return null;
  }

  /**
   * Math.round rounds halves up, so 12.5 becomes 13.
   */
  private static int toInt(Number number)
  {
    if (number != null)
    {
      double doubleValue = number.doubleValue();
      return (int) Math.round(doubleValue);
    }
    return 0;
  }

  /**
   * Rectangle.add widens current in place to the union. For example, current (0,0,100,20) with
   * child (0,20,50,30) becomes (0,0,100,50). An empty current is replaced by the child's box, and
   * an empty child leaves current unchanged.
   */
  private static Rectangle getLargerBound(ElementImpl item, Rectangle current)
  {
    if (current == null || current.isEmpty())
    {
      return getObjectBoundingClientRect(item);
    }
    Rectangle child = getObjectBoundingClientRect(item);
    if (child == null || child.isEmpty())
    {
      return current;
    }
    current.add(child);
    return current;
  }

  /**
   * A positive adjust grows the rectangle by that amount on every side; a negative one shrinks it.
   */
  private static Rectangle modifyBoundary(Rectangle containerBoundary, int adjust)
  {
    int newLeft = containerBoundary.x - adjust;
    int newTop = containerBoundary.y - adjust;
    int newWidth = containerBoundary.width + adjust * 2;
    int newHeight = containerBoundary.height + adjust * 2;

    return new Rectangle(newLeft, newTop, newWidth, newHeight);
  }

  // get all boundary regardless visibility
  private static Rectangle getElementBoundingClientRect(ElementImpl element)
  {
    if (element != null)
    {
      Rectangle current = getObjectBoundingClientRect(element);
      NodeList childNodes = element.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++)
      {
        Node childNode = childNodes.item(i);
        // Only direct children that are elements count; text children and deeper descendants are
        // not visited.
        if (childNode instanceof ElementImpl && !DOMHelper.isNodeMapped(childNode)
                && !DOMHelper.isNodeFromTemplate(childNode))
        {
          current = getLargerBound((ElementImpl) childNode, current);
        }
      }

      return current;

    }
    return null;
  }

  /**
   * Subtracts computed padding from the client size and truncates the result. For example,
   * clientWidth 200 with padding-left 10.5 and padding-right 10 gives 179.5, which becomes 179.
   */
  public static Rectangle getElementBoundingWithoutPadding(ElementImpl element)
  {
    Rectangle clientRect = getObjectBoundingClientRect(element);
    if (clientRect != null)
    {
      double substractWidth = getPaddingElement(element, "left") + getPaddingElement(element, "right");
      int clientWidth = (int) (element.getClientWidth() - substractWidth);
      double substractHeight = getPaddingElement(element, "top") + getPaddingElement(element, "bottom");
      int clientHeight = (int) (element.getClientHeight() - substractHeight);
      int clientLeft = (int) element.getClientLeft();
      int clientTop = (int) element.getClientTop();
      return new Rectangle(clientRect.x + clientLeft, clientRect.y + clientTop, clientWidth, clientHeight);
    }
    else
    {
      return new Rectangle(0, 0, 0, 0);
    }
  }

  private static Double getPaddingElement(ElementImpl element, String border)
  {
    // Strips "px" and parses the rest with Double.valueOf, which throws NumberFormatException if
    // what remains is not a plain number.
    return Double.valueOf(JSObjectOperator.getCSSProperty(element, "padding-" + border).replaceAll("px", ""));
  }

}
