/*
 * Drag-over rule for Ivy and JSF composite components, whose XHTMLNode may map to several HTML
 * nodes, as returned by ModelManagerQuery. isProhibited replaces the base checks with private
 * versions: an undetected position, the mouse inside any of the component's HTML nodes, or the
 * first HTML node's document differing from the drop node's document. Unlike the basic rule, there
 * is no tag-id comparison. A wrapper with no HTML nodes is not prohibited, because the list is
 * empty and no drag document is found.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.rules;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.utils.ModelManagerQuery;
import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.DragDropQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;

import java.util.List;

import org.eclipse.jst.pagedesigner.dom.DOMUtil;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CompositeComponentDragOverRule extends BasicDragOverRule {

  
  @Override
  protected boolean isProhibited(EventObject<DropTargetEvent> dragEvent) {
    // These are this class's private methods; the base class's private checks of the same names
    // are not used.
    if (isUndetected(dragEvent.getPosition()) || dragOverChildren(dragEvent) || fromAnotherEditor(dragEvent.getPosition())) {
      return true;
    }
    return false;
  }

  private boolean isUndetected(GraphicalPosition targetPosition) {
    if (targetPosition == null || GraphicalPosition.UNDETECTED.equals(targetPosition)) {
      return true;
    }
    return false;
  }
  
  private boolean dragOverChildren(EventObject<DropTargetEvent> dragEvent) {
    Object data = DragDropQuery.getDragData();
    if (data instanceof XHTMLNode) {
      XHTMLNode draggingNode = (XHTMLNode)data;
      
      Node nodeUnderMouse = dragEvent.getPosition().getNode();

      List<Node> htmlNodes = ModelManagerQuery.getHTMLNodes(draggingNode);
      // For example, if a component renders as three HTML nodes and the mouse is over a child of
      // the second one, the loop returns true on that node.
      for (Node htmlNode : htmlNodes) {
        if (DOMUtil.isAncester(htmlNode, nodeUnderMouse)) {
          return true;
        }
      }
      return false;
    }
    
    return false;
  }
  
  private boolean fromAnotherEditor(GraphicalPosition dropPosition) {
    Object dragData = DragDropQuery.getDragData();
    
    Document dragDocument = getHTMLDocumentOfDraggingElements(dragData);
    
    Node dropRefNode = dropPosition.getNode();
    if (dropRefNode != null) {
      Document dropDocument = dropRefNode.getOwnerDocument();
      
      if (dragDocument != null && !dragDocument.equals(dropDocument)) {
        return true;
      }
      else {
        return false;
      }
    }
    return false;
  }

  private Document getHTMLDocumentOfDraggingElements(Object dragData) {
    if (dragData instanceof XHTMLNode) {
      XHTMLNode wrapper = (XHTMLNode)dragData;
      List<Node> htmlNodes = ModelManagerQuery.getHTMLNodes(wrapper);
      if (!htmlNodes.isEmpty()) {
        // Only the first HTML node's owner document is used for the comparison with the drop
        // document.
        return htmlNodes.get(0).getOwnerDocument();
      }
    }

    return null;
  }

}
