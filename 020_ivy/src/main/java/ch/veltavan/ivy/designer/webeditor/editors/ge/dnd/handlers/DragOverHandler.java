/*
 * Gives feedback while a drag moves over the graphical editor. A drag-over rule from
 * DragRuleFactory judges each event. A prohibited state sets the SWT operation to none and hides
 * the caret. Any other state sets a copy or move operation and places the caret at the detected
 * position.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.handlers;

import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;
import ch.veltavan.ivy.designer.webeditor.editors.events.IDragEventHandler;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.DragDropQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.rules.DragRuleFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.rules.IDragOverRule;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.rules.IDragOverRule.DragOverState;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;

public class DragOverHandler implements IDragEventHandler
{
  private GEController fGEController;

  public DragOverHandler(GEController gEController)
  {
    this.fGEController = gEController;
  }

  @Override
  public void handle(EventObject<DropTargetEvent> event)
  {
    if (getDragState(event).equals(DragOverState.Prohibited))
    {
      event.getRawEvent().detail = DND.DROP_NONE;
      fGEController.setCaretPosition(GraphicalPosition.UNDETECTED);
    }
    else
    {
      // Moving data held by DragDropQuery makes the operation a move; when getMovingData() returns
      // null the drag is shown as a copy.
      int moveFlag = DragDropQuery.getMovingData() == null ? DND.DROP_COPY : DND.DROP_MOVE;
      event.getRawEvent().detail = moveFlag;
      fGEController.setCaretPosition(event.getPosition());
    }
  }

  private DragOverState getDragState(EventObject<DropTargetEvent> event)
  {
    // A new rule is requested on every drag-over event, and when the factory returns no rule the
    // drop is treated as prohibited.
    IDragOverRule dragOverRule = DragRuleFactory.getInstance().createDragOverRule();
    
    if(dragOverRule == null)
    {
      return DragOverState.Prohibited;
    }
    
    return dragOverRule.checkDragState(event);
  }

}
