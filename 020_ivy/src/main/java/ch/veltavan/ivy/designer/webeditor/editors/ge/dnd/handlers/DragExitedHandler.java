/*
 * Hides the drop caret when the drag cursor leaves the graphical editor by setting the
 * controller's caret position to UNDETECTED; nothing from the event is used.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.handlers;

import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;
import ch.veltavan.ivy.designer.webeditor.editors.events.IDragEventHandler;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;

import org.eclipse.swt.dnd.DropTargetEvent;

public class DragExitedHandler implements IDragEventHandler
{

  /**
   * Controller whose caret this handler clears.
   */
  private GEController fGEController;

  public DragExitedHandler(GEController gEController)
  {
    this.fGEController = gEController;
  }

  @Override
  public void handle(EventObject<DropTargetEvent> event)
  {
    fGEController.setCaretPosition(GraphicalPosition.UNDETECTED);
  }

}
