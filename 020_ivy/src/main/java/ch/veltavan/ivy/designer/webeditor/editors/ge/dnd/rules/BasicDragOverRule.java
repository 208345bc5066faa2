/*
 * Decides whether the current drag position may take the dragged data. checkDragState returns
 * Prohibited when isProhibited holds and Droppable otherwise. The drop is prohibited in three
 * cases: the position is null or UNDETECTED; a dragged XHTMLNode is dropped onto itself or its own
 * subtree; or the dragged node and the node under the mouse belong to different DOM documents. The
 * drag data is read from DragDropQuery, not from the event, so only XHTMLNode drags get the node
 * checks and any other data passes them. Subclasses override isProhibited to add or replace
 * checks.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.rules;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.DragDropQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;
import ch.veltavan.ivy.designer.webeditor.helpers.ConversionHelper;

import org.eclipse.jst.pagedesigner.dom.DOMUtil;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class BasicDragOverRule implements IDragOverRule {

  @Override
  public DragOverState checkDragState(EventObject<DropTargetEvent> dragEvent) {
    if (isProhibited(dragEvent)) {
      return DragOverState.Prohibited;
    }
    return DragOverState.Droppable;
  }

  protected boolean isProhibited(EventObject<DropTargetEvent> dragEvent) {
    // isUndetected comes first so that the later checks, which call getPosition().getNode(), only
    // run on a detected position.
    if (isUndetected(dragEvent.getPosition()) || dragOverItself(dragEvent) || fromAnotherEditor(dragEvent.getPosition())) {
      return true;
    }
    return false;
  }

  private boolean dragOverItself(EventObject<DropTargetEvent> dragEvent) {
    Object data = DragDropQuery.getDragData();
    Node draggingNode= null;
    
    if (data instanceof XHTMLNode) {
      XHTMLNode xNode = (XHTMLNode)data;
      draggingNode = xNode.getHTMLNode();
      // A wrapper with no HTML node cannot be placed, so it is treated as dropping on itself and
      // is prohibited.
      if (draggingNode == null) {
        return true;
      }
      
      Node nodeUnderMouse = dragEvent.getPosition().getNode();
      
      // Pointing anywhere inside the dragged node's own subtree, as DOMUtil.isAncester reports it,
      // is prohibited.
      if (DOMUtil.isAncester(draggingNode, nodeUnderMouse)) {
        return true;
      }
      
      String draggingNodeTagId = ConversionHelper.getTagId(draggingNode);
      String nodeUnderMouseTagId = ConversionHelper.getTagId(nodeUnderMouse);
      
      // Equal tag ids mean the mouse is over the node being dragged, so the drop is prohibited.
      return draggingNodeTagId.equals(nodeUnderMouseTagId);
    }
    
    return false;
  }
  
  private boolean fromAnotherEditor(GraphicalPosition dropPosition) {
    Object dragData = DragDropQuery.getDragData();
    if (dragData instanceof XHTMLNode) {
      XHTMLNode wrapper = (XHTMLNode)dragData;
      Node htmlNode = wrapper.getHTMLNode();
      if (htmlNode == null) {
        // A missing HTML node prohibits the drop here as well.
        return true;
      }
      Document dragDocument = htmlNode.getOwnerDocument();
      Node dropRefNode = dropPosition.getNode();
      if (dropRefNode != null) {
        Document dropDocument = dropRefNode.getOwnerDocument();
        
        // With no owner document on the drag side, or no node at the drop position, the documents
        // are not compared and the drop is allowed.
        if (dragDocument != null && !dragDocument.equals(dropDocument)) {
          return true;
        }
        else {
          return false;
        }
      }
    }
    return false;
  }


  private boolean isUndetected(GraphicalPosition targetPosition) {
    if (targetPosition == null || GraphicalPosition.UNDETECTED.equals(targetPosition)) {
      return true;
    }
    return false;
  }
  
}
