package ch.veltavan.ivy.designer.webeditor.editors.ge.position;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.List;

import netscape.javascript.JSObject;

import org.eclipse.jst.pagedesigner.dom.DOMUtil;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class contains some helper methods for detecting graphical position.
 *
 */
public final class GraphicalPositionDetectorHelper {
    private enum Direction {
        X_DIRECTION, Y_DIRECTION
    }

    private GraphicalPositionDetectorHelper() {
        // Empty
    }

    /**
     * Gets closest element by X location
     *
     * @param document the given HTML document
     * @param point A mouse location in which elements is detected.
     * @return closest element to the given mouse location
     */
    public static Element getClosestElementByXDistance(Document document, Point point) {
        return getClosestElement(getElementChildrenHasTagIdOnBody(document), point, Direction.X_DIRECTION);
    }

    /**
     * Gets closest element by X location
     *
     * @param elements Containering available elements
     * @param point A mouse location
     * @return closest element to the given mouse location
     */
    public static Element getClosestElementByXDistance(List<Element> elements, Point point) {
        return getClosestElement(elements, point, Direction.X_DIRECTION);
    }

    /**
     * Gets closest element by Y location
     *
     * @param document the given HTML document
     * @param point A mouse location
     * @return closest element to the given mouse location
     */
    public static Element getClosestElementByYDistance(Document document, Point point) {
        return getClosestElement(getElementChildrenHasTagIdOnBody(document), point, Direction.Y_DIRECTION);
    }

    public static List<Element> getElementChildrenHasTagIdOnBody(Document document) {
        // Only the first body element's tagged children are considered.
        Element bodyElement = (Element) document.getElementsByTagName("body").item(0);
        return DOMHelper.getElementChildrenHasTagId(bodyElement);
    }

    /**
     * Get closest element among the given elements.
     *
     * @param elements
     * @param point
     * @param direction
     * @return closest element. There is closest element if any elements found.
     */
    private static Element getClosestElement(List<Element> elements, Point point, Direction direction) {
        // An empty list gives null, which callers must handle.
        if (elements.isEmpty()) {
            return null;
        }
        Element closestElement = null;
        // Seeded with the first element, so the first comparison is against itself. The result is
        // a pairwise fold, so on ties it depends on list order.
        closestElement = elements.get(0);
        for (Element element : elements) {
            if (direction == Direction.X_DIRECTION) {
                closestElement = getCloserElementByXDistance(closestElement, element, point);
            } else {
                closestElement = getCloserElementByYDistance(closestElement, element, point);
            }
        }
        return closestElement;
    }

    /**
     * Gets closer element between two elements envolving algorithm
     *
     * @param element1
     * @param element2
     * @param point
     * @return the closest element is existing between two elements based on the
     *         given location
     */
    private static Element getCloserElementByYDistance(Element element1, Element element2, Point point) {
        if (element1.equals(element2)) {
            return element1;
        }
        Rectangle rect1 = BoundingRectangleUtil.getBoundingClientRect((JSObject) element1);
        Rectangle rect2 = BoundingRectangleUtil.getBoundingClientRect((JSObject) element2);
        int yDiff1 = Math.abs(BoundingRectangleUtil.getYDistance(rect1, point));
        int yDiff2 = Math.abs(BoundingRectangleUtil.getYDistance(rect2, point));
        // rect1 and rect2 are on the same line
        if (BoundingRectangleUtil.isSameLine(rect1, rect2) && !BoundingRectangleUtil.equalSize(rect1, rect2)) {
            if (rect1.x + rect1.width > rect2.x + rect2.width) {
                return element1;
            } else {
                return element2;
            }
        }
        // Otherwise the smaller absolute y distance wins.
        if (yDiff1 > yDiff2) {
            return element2;
        } else if (yDiff1 < yDiff2) {
            return element1;
        }
        // Reaching here means the distances were equal, so element2 is returned.
        yDiff1 = Math.abs(BoundingRectangleUtil.getYDistance(rect1, point));
        yDiff2 = Math.abs(BoundingRectangleUtil.getYDistance(rect2, point));
        if (yDiff1 >= yDiff2) {
            return element2;
        }
        return element1;
    }

    /**
     * Gets closer element between two elements envolving algorithm
     *
     * @param element1
     * @param element2
     * @param point
     * @return the closest element is existing between two elements based on the
     *         given location
     */
    private static Element getCloserElementByXDistance(Element element1, Element element2, Point point) {
        if (element1.equals(element2)) {
            return element1;
        }
        // Nested pairs are settled by ancestry alone, before any geometry is read.
        if (DOMUtil.isAncester(element1, element2)) {
            return element1;
        }
        if (DOMUtil.isAncester(element2, element1)) {
            return element2;
        }
        Rectangle rect1 = BoundingRectangleUtil.getBoundingClientRect((JSObject) element1);
        Rectangle rect2 = BoundingRectangleUtil.getBoundingClientRect((JSObject) element2);
        int xDiff1 = Math.abs(BoundingRectangleUtil.getXDistance(rect1, point));
        int xDiff2 = Math.abs(BoundingRectangleUtil.getXDistance(rect2, point));
        // Same line: the smaller x distance wins; on a tie the smaller y distance wins; on a
        // second tie element1 is kept.
        if (BoundingRectangleUtil.isSameLine(rect1, rect2)) {
            if (xDiff1 > xDiff2) {
                return element2;
            } else if (xDiff1 < xDiff2) {
                return element1;
            }
            xDiff1 = Math.abs(BoundingRectangleUtil.getYDistance(rect1, point));
            xDiff2 = Math.abs(BoundingRectangleUtil.getYDistance(rect2, point));
            if (xDiff1 > xDiff2) {
                return element2;
            }
            return element1;
        } else {
            // Different lines: an element whose x span contains the point wins, and element2 wins
            // when both contain it. Otherwise the smaller y distance wins, and a tie keeps
            // element1.
            if (BoundingRectangleUtil.canContainByXDirection(rect1, point)
                    || BoundingRectangleUtil.canContainByXDirection(rect2, point)) {
                if (BoundingRectangleUtil.canContainByXDirection(rect2, point)) {
                    return element2;
                } else {
                    return element1;
                }
            }
            if (Math.abs(BoundingRectangleUtil.getYDistance(rect1, point)) > Math
                    .abs(BoundingRectangleUtil.getYDistance(rect2, point))) {
                return element2;
            }
            return element1;
        }
    }

    /**
     * Returns true if the specified point on the bottom of the document body.
     *
     * @param document
     * @param point
     * @return true if the specified point on the bottom of the document body.
     */
    public static boolean isOnBottomOfBody(Document document, Point point) {
        Element bodyElement = (Element) document.getElementsByTagName("body").item(0);
        // Without a body element the result is false.
        if (bodyElement != null) {
            Rectangle bodyRectangle = BoundingRectangleUtil.getBoundingClientRect((JSObject) bodyElement);
            // Strictly below the bottom edge. For example, with body y=0 and height 600, y=601 is
            // true and y=600 is false.
            if (point.y > bodyRectangle.y + bodyRectangle.height) {
                return true;
            }
            return false;
        }
        return false;
    }
}
