package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.change.ChangeProcessor;

import org.w3c.dom.events.Event;

/**
 * <p>A ChangeActionHandler handles a change action.</p>
 */
public class ChangeActionHandler implements IActionHandler {

   private IProcessor fProcessor;

   /**
    * Creates a ChangeActionHandler with an underlied event.
    * @param eventObject
    */
   public ChangeActionHandler(Event eventObject) {
      // The processor is bound to this event once, and each handle() call runs it again.
      fProcessor = new ChangeProcessor(eventObject);
   }

   /**
    * Handles the change event.
    */
   @Override
   public void handle() {
      fProcessor.process();
   }

}
