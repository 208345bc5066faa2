package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.rules;

import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;

import org.eclipse.swt.dnd.DropTargetEvent;

public interface IDragOverRule {
  
  /**
   * Whether the dragged element may be dropped at the current position.
   */
  public enum DragOverState {
    Prohibited,
    Droppable
  }
  
  
  /**
   * Called on each drag-over event. The rules here take the dragged data from DragDropQuery, not
   * from the event.
   */
  public DragOverState checkDragState(EventObject<DropTargetEvent> dragEvent);
  
}
