package ch.veltavan.ivy.designer.webeditor.editors.ge.selection.util;

import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.w3c.dom.Node;

public final class GraphicalPositionUtil {

  private GraphicalPositionUtil() {
  }

  /**
   * Get node according to GraphicalPosition from detector.<br/>
   * Inside: node which contains this position.<br/>
   * Left: node's previous sibling, if mapped.<br/>
   * Right: node's next sibling, if mapped.<br/>
   * 
   * @param position - Indicates where to get the related node.
   * @return the related sibling, otherwise the node of the position itself.
   */
  public static Node getRelativeNode(GraphicalPosition position) {
    // Inside, or a sibling that is not mapped, falls through to the position's own node.
    GraphicalPosition.RelativePosition direction = position.getRelativePosition();
    Node current = position.getNode();
    if (GraphicalPosition.RelativePosition.Left.equals(direction)
        && DOMHelper.isNodeMapped(current.getPreviousSibling())) {
      return current.getPreviousSibling();
    }
    else if (GraphicalPosition.RelativePosition.Right.equals(direction)
        && DOMHelper.isNodeMapped(current.getNextSibling())) {
      return current.getNextSibling();
    }
    return current;
  }

  /**
   * Positions created here are always Inside, so getRelativeNode on them returns the node itself.
   */
  public static GraphicalPosition createGraphicalPosition(Node target) {
    if (target == null) {
      return GraphicalPosition.UNDETECTED;
    }
    return new GraphicalPosition(target, GraphicalPosition.RelativePosition.Inside);
  }
}
