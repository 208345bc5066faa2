/*
 * Resolves the DOM node under the mouse that a selection should target in the page shown by the
 * web engine. A point over a scrollbar yields UNDETECTED. Otherwise the mapped ancestor of the
 * element at the point is found: a point on its border selects that element directly. Anywhere
 * else, the inherited drop-target detection picks a container, which is then narrowed to a
 * selectable node and wrapped as an Inside position, or UNDETECTED when nothing is found.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.selection;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPositionDetector;
import ch.veltavan.ivy.designer.webeditor.editors.ge.selection.util.GraphicalPositionUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.selection.util.SelectionDetectorUtil;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementSelectionDetector extends GraphicalPositionDetector {

  /**
   * Overwritten on each getGraphicalPosition call before detectDropTargetContainer reads it as its
   * fallback, so the two must run in that order.
   */
  private Element fHoveringElement;

  public ElementSelectionDetector(WebEngine webEngine) {
    super(webEngine);
  }

  @Override
  public GraphicalPosition getGraphicalPosition(Point mousePosition) {
    // Checks the raw element at the point, not its mapped ancestor, so the scrollbar of any
    // element counts.
    if (isHoveringOnScrollbar(mousePosition)) {
      return GraphicalPosition.UNDETECTED;
    }

    Node detectedNode = null;
    fHoveringElement = getElementFromPoint(mousePosition);

    if (fHoveringElement != null) {
      // A border hit selects the whole element and skips the drop-target detection.
      if (SelectionDetectorUtil.isHoveringOnBorder((JSObject) fHoveringElement, mousePosition)) {
        detectedNode = fHoveringElement;
      }
      else {
        Node dropTargetContainer = detectDropTargetContainer(mousePosition);
        detectedNode = detectHoveringTarget(dropTargetContainer, mousePosition);
      }
    }

    return GraphicalPositionUtil.createGraphicalPosition(detectedNode);
  }

  private boolean isHoveringOnScrollbar(Point mousePosition) {
    Element elementFromPoint = JSObjectOperator.elementFromPoint(getWebEngine(), mousePosition);
    if (elementFromPoint != null) {
      return SelectionDetectorUtil.isHoveringOnScrollbar((JSObject) elementFromPoint, mousePosition);
    }
    return false;
  }

  private Node detectDropTargetContainer(Point mousePosition) {
    // When the inherited detector finds nothing, the hovering element found above serves as the
    // container.
    GraphicalPosition dropTarget = super.getGraphicalPosition(mousePosition);
    if (GraphicalPosition.UNDETECTED.equals(dropTarget)) {
      return fHoveringElement;
    }
    return detectFromGraphicalPosition(dropTarget, mousePosition);
  }

  private Element getElementFromPoint(Point hoverPosition) {
    Element elementFromPoint = JSObjectOperator.elementFromPoint(getWebEngine(), hoverPosition);
    return DOMHelper.getMappedAncestorElement(elementFromPoint);
  }

  private Node detectHoveringTarget(Node dropTargetContainer, Point hoverPosition) {
    // body, br and html do not count as element nodes here; br is handled by the text branch.
    if (SelectionDetectorUtil.isElementNode(dropTargetContainer)) {
      return SelectionDetectorUtil.getSelectableNodeOfElement((Element) dropTargetContainer, hoverPosition);
    }
    else if (SelectionDetectorUtil.isTextNode(dropTargetContainer)) {
      return SelectionDetectorUtil.getSelectableNodeOfText(dropTargetContainer);
    }
    // Anything else, including null, ends as UNDETECTED via createGraphicalPosition.
    return null;
  }

  private Node detectFromGraphicalPosition(GraphicalPosition position, Point mousePosition) {
    Node nodeFromDetector = position.getNode();
    // Text and br-like nodes are returned without a bounds check.
    if (SelectionDetectorUtil.isTextNode(nodeFromDetector)) {
      return nodeFromDetector;
    }

    // mouse outside the detected node's bounds: use the node on the detected side
    Rectangle nodeBoundary = BoundingRectangleUtil.getBoundingClientRect((JSObject) nodeFromDetector);
    if ((nodeBoundary != null) && !nodeBoundary.contains(mousePosition)) {
      return GraphicalPositionUtil.getRelativeNode(position);
    }

    // Reached when the mouse is inside the node or no bounding rect is available.
    return nodeFromDetector;
  }

}
