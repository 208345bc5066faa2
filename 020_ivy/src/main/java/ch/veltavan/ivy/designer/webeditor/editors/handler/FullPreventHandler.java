/*
 * Base handler that only cancels an event's default action. Subclasses do their editing and call
 * super.handle() to cancel it.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

import org.w3c.dom.events.Event;

public class FullPreventHandler implements IActionHandler{
  
  private Event fEventObject;
  
  public FullPreventHandler(Event eventObject) {
    fEventObject = eventObject;
  }

  @Override
  public void handle() {
    // A null event makes handle() do nothing.
    if(fEventObject != null) {
      fEventObject.preventDefault();
    }
  }

}
