package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

import org.w3c.dom.events.Event;

/**
 * <p>A CopyActionHandler specifies behaviors when user does copy action with keyboard or context menu.</p>
 */
public class CopyActionHandler extends FullPreventHandler { 

   private ActionHandlerHelper fActionHandlerHelper;

   /**
    * Creates a CopyActionHandler with an underlied event.
    * @param geController 
    * @param eventObject
    */
   public CopyActionHandler(GEController geController, Event eventObject) {
      super(eventObject);
      fActionHandlerHelper = new ActionHandlerHelper(geController);
   }

   @Override
   public void handle() {
      // The inherited handling runs first, then only the selected text is copied. Without text the
      // clipboard stays unchanged.
      super.handle();
      fActionHandlerHelper.putSelectedContentIntoClipboard();
   }
}
