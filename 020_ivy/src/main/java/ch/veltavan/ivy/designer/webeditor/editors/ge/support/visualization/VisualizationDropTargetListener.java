/*
 * Passes drag-over positions to a ContainerVisualizationSupporter so containers are shown while
 * something is being dragged. Every other drop callback is empty.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.support.visualization;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * 
 * Drop listener to handle drop event for {@link ContainerVisualizationSupporter}.
 *
 */
class VisualizationDropTargetListener implements DropTargetListener
{
  private final ContainerVisualizationSupporter supporter;
  
  VisualizationDropTargetListener(ContainerVisualizationSupporter supporter)
  {
    this.supporter = supporter;
  }


  @Override
  public void dragEnter(DropTargetEvent event)
  {

  }

  @Override
  public void dragLeave(DropTargetEvent event)
  {

  }

  @Override
  public void dragOperationChanged(DropTargetEvent event)
  {
    
  }

  @Override
  public void dragOver(DropTargetEvent event)
  {
    // Can be null when the pointer is not over a control, and then the event is ignored.
    Control focusControl = event.display.getCursorControl();
    if (focusControl != null) 
    {
      // The drop event gives display coordinates; converting them matches the widget-relative
      // points used for mouse moves.
      Point mousePoint = focusControl.toControl(event.x, event.y);
      // dragMoved must run first: it stores the point and clears the last event that the expansion
      // then reads.
      supporter.dragMoved(mousePoint);
      supporter.expandOverlappedContainersIfNeeded();
    }
  }

  @Override
  public void drop(DropTargetEvent event)
  {

  }

  @Override
  public void dropAccept(DropTargetEvent event)
  {
    
  }

}
