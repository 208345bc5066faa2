/*
 * Tracks the pointer over the graphical editor. Inside the document's client rectangle it updates
 * the about-to-select node and the hover element on the GEController; outside it clears both. In
 * either case it refreshes the cursor state afterwards.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.handlers;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Element;

public class MouseMovedHandler implements IMouseEventHandler {

  private GEController fGEController;

  public MouseMovedHandler(GEController gEController) {
    fGEController = gEController;
  }

  @Override
  public void handle(MouseEvent mouseEvent) {
    Rectangle documentRect = JSObjectOperator.getDocumentClientRect(fGEController.getWebEngine());
    if (documentRect.contains(mouseEvent.x, mouseEvent.y)) {
      MouseHandlerHelper.setAboutToSelectNode(fGEController, mouseEvent);
      setHoverElement(mouseEvent);
    } else {
      fGEController.setAboutToSelect(null);
      fGEController.setHoverElement(null);
    }
    // Runs after both branches so the cursor follows the updated state.
    fGEController.updateCursorState();
  }

  private void setHoverElement(MouseEvent event) {
    Element hoverElement = JSObjectOperator.elementFromPoint(fGEController.getWebEngine(), event.x, event.y);
    // If no element is at the point, the hover element is left as it was.
    if (hoverElement != null) {
      Element mappedHoverElement = DOMHelper.getMappedAncestorElement(hoverElement);
      // Unmapped, HTML and prohibited elements are never shown as hovered.
      if (mappedHoverElement == null || DOMHelper.isHTMLNode(mappedHoverElement)
              || GEModelQuery.isProhibited(mappedHoverElement)) {
        fGEController.setHoverElement(null);
      } else {
        fGEController.setHoverElement(mappedHoverElement);
      }
    }
  }

}
