/*
 * Callbacks for the four drag phases the router forwards; drag-over and drop events carry a
 * detected graphical position, enter and exit carry none.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;

import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * DropTargetEvent listener
 *
 */
public interface IDropTargetEventListener
{
  public void onDragEntered(EventObject<DropTargetEvent> e);

  public void onDragOver(EventObject<DropTargetEvent> e);

  public void onDragExited(EventObject<DropTargetEvent> e);

  public void onDragDropped(EventObject<DropTargetEvent> e);
}
