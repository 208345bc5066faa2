/*
 * Handles a text selection change by first preventing the event's default action and then running
 * a TextSelectionChangeProcessor, the reverse of the order used by the editing handlers.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.change.TextSelectionChangeProcessor;

import org.w3c.dom.events.Event;

public class TextSelectionActionHandler extends FullPreventHandler {
  
  private IProcessor fProcessor;
  
  public TextSelectionActionHandler(GEController geController, Event eventObject) {
    super(eventObject);
    fProcessor = new TextSelectionChangeProcessor(geController);
  }

  @Override
  public void handle() {
    super.handle();
    fProcessor.process();
  }

}
