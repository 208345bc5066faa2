package ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.handlers;

import org.eclipse.swt.events.MouseEvent;

/**
 * This interface will be follow by every event responsible for the mouse.
 *
 */
public interface IMouseEventHandler {
  
  /**
   * Handle the event.
   *
   * @param mouseEvent mouse event
   */
  void handle(MouseEvent mouseEvent);
}
