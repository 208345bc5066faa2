/*
 * Adapts the router's four drag callbacks to the handler manager. Each method looks up the handler
 * registered for the matching HandlerType and passes the event on unchanged, so drop behavior
 * lives in the handlers, not here.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;
import ch.veltavan.ivy.designer.webeditor.editors.events.HandlerType;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.handlers.DnDEventHandlerManager;

import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Drop target event listener handles all the drag event and map them into the
 * corresponding eventHandler
 */
public class DropTargetEventListener implements IDropTargetEventListener
{

  private DnDEventHandlerManager fDnDHandlerManager;

  public DropTargetEventListener(DnDEventHandlerManager dnDHandlerManager)
  {
    fDnDHandlerManager = dnDHandlerManager;
  }

  @Override
  public void onDragEntered(EventObject<DropTargetEvent> event)
  {
    // DragEntered has no handler class of its own, so what runs here is whatever the manager holds
    // for that type.
    fDnDHandlerManager.getHandler(HandlerType.DragEntered).handle(event);
  }

  @Override
  public void onDragOver(EventObject<DropTargetEvent> event)
  {
    fDnDHandlerManager.getHandler(HandlerType.DragOver).handle(event);
  }

  @Override
  public void onDragExited(EventObject<DropTargetEvent> event)
  {
    fDnDHandlerManager.getHandler(HandlerType.DragExited).handle(event);
  }

  @Override
  public void onDragDropped(EventObject<DropTargetEvent> event)
  {
    fDnDHandlerManager.getHandler(HandlerType.DragDropped).handle(event);
  }

}
