/*
 * On a press of any mouse button, stores the node under the pointer as the about-to-select node on
 * the GEController, which the double-click handler later edits. When the press lands on a tab
 * element, it also activates that tab.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.handlers;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.TabViewHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.eclipse.swt.events.MouseEvent;
import org.w3c.dom.Element;

public class MouseDownHandler implements IMouseEventHandler {

  private GEController fGEController;

  public MouseDownHandler(GEController gEController) {
    fGEController = gEController;
  }

  @Override
  public void handle(MouseEvent mouseEvent) {
    Element clickedElement = JSObjectOperator.elementFromPoint(fGEController.getWebEngine(), mouseEvent.x, mouseEvent.y);
    MouseHandlerHelper.setAboutToSelectNode(fGEController, mouseEvent);
    
    // The raw hit element is lifted to its mapped ancestor before the tab check.
    Element mappedElement = DOMHelper.getMappedAncestorElement(clickedElement);
    if(TabViewHelper.isTabElement(mappedElement)) {
      TabViewHelper.activateTab(mappedElement);
    }   
  }
}
