package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants.ConverterConstants;

import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

/**
 * <p>In some specific case, the embedded event cannot prevent.So we use this
 * handler to determine if the event can be prevented, then it will be prevented</p>
 */
public class ConditionalPreventHandler implements IActionHandler {

   private Event fEventObject;

   /**
    * Creates a ConditionalPreventHandler with an underlied event.
    * @param eventObject
    */
   public ConditionalPreventHandler(Event eventObject) {
      fEventObject = eventObject;
   }

   /**
    * Handles the condition of submit.
    */
   @Override
   public void handle() {
      // Without an event there is nothing to prevent.
      if (fEventObject == null) {
         return;
      }
      EventTarget target = fEventObject.getTarget();
      // Targets that are not elements are never prevented.
      if (target instanceof Element) {
         String elementName = ((Element) target).getNodeName().toLowerCase();
         String eventType = fEventObject.getType();
         // A mousedown on the form element itself is always let through.
         if (isNotSubmitForm(elementName, eventType)) {
            return;
         }
         // Only mousedown and submit are prevented, and only on elements whose lowercased name is
         // in the block list.
         if (isEventForPreventing(eventType) && ConverterConstants.LIST_BLOCK_LISTEN_ELEMENT.contains(elementName)) {
            fEventObject.preventDefault();
         }
      }
   }

   private boolean isNotSubmitForm(String elementName, String eventType) {
      if ("mousedown".equalsIgnoreCase(eventType) && "form".equals(elementName)) {
         return true;
      } else {
         return false;
      }
   }

   private boolean isEventForPreventing(String eventType) {
      if ("mousedown".equalsIgnoreCase(eventType) || "submit".equalsIgnoreCase(eventType)) {
         return true;
      } else {
         return false;
      }
   }

}
