/*
 * Callback for a JavaFX mouse event wrapped with its graphical position.
 */
package ch.veltavan.ivy.designer.webeditor.editors.events;

import javafx.scene.input.MouseEvent;

public abstract interface IMouseEventHandler 
{
  public abstract void handle(EventObject<MouseEvent> event);
}
