/*
 * Receives SWT drop-target callbacks for the graphical editor and forwards them to registered
 * IDropTargetEventListener objects in the order they were added. For drag-over and drop it
 * converts the cursor from display to control coordinates. It then asks a DropPositionDetector
 * built on the WebEngine for the graphical position and wraps event and position in an
 * EventObject. Enter and leave events carry a null position. A flag set in dropAccept suppresses
 * leave notifications until the next dragEnter.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.JSFElementTransfer;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.DropPositionDetector;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.web.WebEngine;

import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class DropTargetEventRouter implements DropTargetListener
{

  /**
   * Transfer types this target is meant to accept: JSF elements and GEF templates.
   */
  public static final Transfer[] TRANSFERS = new Transfer[] { JSFElementTransfer.getInstance(),
      TemplateTransfer.getInstance() };

  private DropPositionDetector fDropPositionDetector;
  private List<IDropTargetEventListener> fDropTargetEvenListeners = new ArrayList<IDropTargetEventListener>();
  /**
   * Set by dropAccept and cleared by dragEnter; while it is true, dragLeave notifies no listener.
   */
  private boolean ignoreLeave;

  public DropTargetEventRouter(WebEngine webEngine)
  {
    fDropPositionDetector = new DropPositionDetector(webEngine);
  }

  public void addListener(IDropTargetEventListener listener)
  {
    // There is no duplicate check: a listener added twice is notified twice, and removeListener
    // drops only one occurrence.
    this.fDropTargetEvenListeners.add(listener);
  }

  public void removeListener(IDropTargetEventListener listener)
  {
    this.fDropTargetEvenListeners.remove(listener);
  }

  @Override
  public void dragEnter(DropTargetEvent event)
  {
    ignoreLeave = false;
    EventObject<DropTargetEvent> eventObject = new EventObject<DropTargetEvent>(event, null);
    for (IDropTargetEventListener dragDropListener : fDropTargetEvenListeners)
    {
      dragDropListener.onDragEntered(eventObject);
    }
  }

  @Override
  public void dragLeave(DropTargetEvent event)
  {
    EventObject<DropTargetEvent> eventObject = new EventObject<DropTargetEvent>(event, null);
    if (ignoreLeave)
    {
      return;
    }
      
    for (IDropTargetEventListener dragDropListener : fDropTargetEvenListeners)
    {
      dragDropListener.onDragExited(eventObject);
    }
  }

  /**
   * Operation changes, such as pressing modifier keys, reach no listener; the next drag-over lets
   * the handlers set the operation again.
   */
  @Override
  public void dragOperationChanged(DropTargetEvent event)
  {
  }

  @Override
  public void dragOver(DropTargetEvent event)
  {
    // event.x and event.y are display coordinates, so they are mapped into the control before
    // position detection.
    Point pt = getControlFromDropTargetEvent(event).toControl(event.x, event.y);
    GraphicalPosition target = fDropPositionDetector.getGraphicalPosition(pt);
    
    EventObject<DropTargetEvent> eventObject = new EventObject<DropTargetEvent>(event, target);
    for (IDropTargetEventListener dragDropListener : fDropTargetEvenListeners)
    {
      dragDropListener.onDragOver(eventObject);
    }
  }

  @Override
  public void drop(DropTargetEvent event)
  {
    Point pt = getControlFromDropTargetEvent(event).toControl(event.x, event.y);
    GraphicalPosition target = fDropPositionDetector.getGraphicalPosition(pt);
    EventObject<DropTargetEvent> eventObject = new EventObject<DropTargetEvent>(event, target);
    for (IDropTargetEventListener dragDropListener : fDropTargetEvenListeners)
    {
      dragDropListener.onDragDropped(eventObject);
    }
  }

  @Override
  public void dropAccept(DropTargetEvent event)
  {
    ignoreLeave = true;
  }
  
  private Control getControlFromDropTargetEvent(DropTargetEvent event)
  {
    // The event widget is cast to DropTarget, so this router only works when it is attached to
    // one.
    return ((DropTarget) event.widget).getControl();
  }
}
