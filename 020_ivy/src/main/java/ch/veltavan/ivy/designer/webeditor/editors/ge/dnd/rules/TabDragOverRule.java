/*
 * Drag-over rule for PrimeFaces tab elements. A tab may only be dropped on a tab-header element,
 * or on a tab-view element that GEModelQuery marks as a message element, which is read as an empty
 * tab view. The drop must also pass every base check. Failing either the tab check or the base
 * checks prohibits the drop.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.rules;

import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.DragDropQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.TabViewHelper;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TabDragOverRule extends BasicDragOverRule {

  @Override
  protected boolean isProhibited(EventObject<DropTargetEvent> dragEvent) {
    
    if (isDraggingTabOutsideTabHeader(dragEvent) || super.isProhibited(dragEvent)) {
      return true;
    }
    
    return false;
  }
  
  private boolean isDraggingTabOutsideTabHeader(EventObject<DropTargetEvent> dragEvent) {
    Object draggingObject = DragDropQuery.getDragData();

    // If there is no drag data, the tab check allows the drop and the base checks decide.
    if (draggingObject != null) {
      Node nodeUnderMouse = dragEvent.getPosition().getNode();

      if (isDraggingOutsideTabHeader(nodeUnderMouse) && !isDraggingOverEmptyTabView(nodeUnderMouse)) {
        return true;
      }
    }
    return false;
  }


  private boolean isDraggingOutsideTabHeader(Node nodeUnderMouse) {
    // Non-element nodes, such as text, count as outside the tab header.
    if (nodeUnderMouse instanceof Element && TabViewHelper.isTabHeader((Element) nodeUnderMouse)) {
      return false;
    }
    return true;
  }

  private boolean isDraggingOverEmptyTabView(Node nodeUnderMouse) {
    if (nodeUnderMouse instanceof Element) {
      // Both conditions must hold on the same element.
      if (TabViewHelper.isTabView((Element) nodeUnderMouse) && GEModelQuery.isMessageElement((Element) nodeUnderMouse)) {
        return true;
      }
    }
    return false;
  }

}
