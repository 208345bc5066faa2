/*
 * Opens the attribute editor when the left button is double-clicked in the graphical editor. It
 * does not work out the target from the event. Instead it uses the about-to-select node that the
 * mouse-down and mouse-moved handlers stored on the shared GEController. The mouse-exited handler
 * clears that node, so after the pointer has left, nothing opens.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.handlers;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AttributeEditorController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.TabViewHelper;

import org.eclipse.swt.events.MouseEvent;
import org.w3c.dom.Element;

public class MouseDoubleClickHandler implements IMouseEventHandler {

  private GEController fGEController;

  public MouseDoubleClickHandler(GEController gEController) {
    fGEController = gEController;
  }

  @Override
  public void handle(MouseEvent mouseEvent) {
    if(mouseEvent.button == 1) // 1 = left-click
        handleDoubleClick(mouseEvent);
  }

  private void handleDoubleClick(MouseEvent event) {
    Element clickedElement = MouseHandlerHelper.getMappedHoverElement(fGEController.getWebEngine(), event.x, event.y);
    // Clicks whose mapped element lies in tab content are ignored.
    if(TabViewHelper.isTabContent(clickedElement))
      return;
    
    XHTMLNode aboutToSelect = fGEController.getAboutToSelect();
    if (aboutToSelect != null) {
      handleShowingAttributeEditor(fGEController, aboutToSelect);
    }
  }

  private void handleShowingAttributeEditor(GEController gEController, XHTMLNode xhtmlNode) {
    // Without a viewer, no editor is opened.
    if (gEController.getViewer() != null) {
      AttributeEditorController.getInstance(gEController).editAttributes(xhtmlNode);
    }
  }
  
}
