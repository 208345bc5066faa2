/*
 * Handles a mousedown on a component that maps to several HTML nodes by selecting all of them at
 * once. The constructor keeps a copy of the node array and records whether Ctrl was held. handle
 * first runs the inherited FullPreventHandler handling and then a selection processor.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.change.ClearSelectionProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.change.ComponentSelectionChangeProcessor;

import java.util.Arrays;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.MouseEvent;

/**
 * <p>The handler is to handle the selection of all nodes of a component.</p>
 */
public class ComponentSelectionActionHandler extends FullPreventHandler {

   private GEController fGEController;
   
   private Node[] fElements;
   
   private boolean fPressCtrl;

   /**
    * Creates a ComponentSelectionActionHandler.
    * @param geController
    * @param elements
    * @param eventObject
    */
   public ComponentSelectionActionHandler(GEController geController, Node[] elements, Event eventObject) {
      super(eventObject);
      fGEController = geController;
      // The copy keeps later changes to the caller's array out of this handler; a null array
      // throws here.
      fElements = Arrays.copyOf(elements, elements.length);
      // Only mouse events carry the Ctrl state, so any other event counts as Ctrl not held.
      if (eventObject instanceof MouseEvent) {
        fPressCtrl = ((MouseEvent) eventObject).getCtrlKey();
      } else {
        fPressCtrl = false;
      }
   }

   @Override
   public void handle() {
      super.handle();
      createProcessor().process();
   }

   /**
    * Create suitable processor.
    * @return processor
    */
   private IProcessor createProcessor() {
      // An empty node array clears the selection instead of selecting nothing.
      if (fElements.length > 0) {
        return new ComponentSelectionChangeProcessor(fGEController, fElements, fPressCtrl);
      } else {
        return new ClearSelectionProcessor(fGEController);
      }
   }

}
