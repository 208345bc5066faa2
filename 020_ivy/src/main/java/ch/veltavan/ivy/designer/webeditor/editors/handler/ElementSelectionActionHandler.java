/*
 * Handles a mousedown that selects one element. The constructor records the target node and
 * whether Ctrl was held. handle runs the inherited FullPreventHandler handling first, then hands
 * the node to a selection-change processor, or clears the selection when the node is not an
 * Element.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.change.ClearSelectionProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.change.ElementSelectionChangeProcessor;

import netscape.javascript.JSObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.MouseEvent;

/**
 * <p>The handler is to handle the selection of a single element.</p>
 */
public class ElementSelectionActionHandler extends FullPreventHandler {

   private GEController fGEController;
   
   private Node fElement;
   
   private boolean fPressCtrl;

   /**
    * Creates a ElementSelectionActionHandler.
    * @param geController
    * @param element
    * @param eventObject
    */
   public ElementSelectionActionHandler(GEController geController, Node element, Event eventObject) {
      super(eventObject);
      fGEController = geController;
      fElement = element;
      // Ctrl is read only from mouse events; any other event type counts as Ctrl not held.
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
      if (fElement instanceof Element) {
        // The node is cast to JSObject for the processor, so an Element that is not also a
        // JSObject would throw ClassCastException here.
        return new ElementSelectionChangeProcessor(fGEController, (JSObject) fElement, fPressCtrl);
      } else {
        // Non-element nodes, including null, clear the selection.
        return new ClearSelectionProcessor(fGEController);
      }
   }

}
