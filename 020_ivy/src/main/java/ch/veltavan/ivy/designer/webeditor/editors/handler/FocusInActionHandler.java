/*
 * Passes focus-in events to a FocusInProcessor built once in the constructor. It does not extend
 * FullPreventHandler, so the event's default action is never prevented here.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.change.FocusInProcessor;

import org.w3c.dom.events.Event;

public class FocusInActionHandler implements IActionHandler{
  
  private IProcessor fProcessor;
  
  public FocusInActionHandler(GEController geController, Event eventObject) {
    fProcessor = new FocusInProcessor(eventObject, geController);
  }

  @Override
  public void handle() {
    fProcessor.process();
  }

}
