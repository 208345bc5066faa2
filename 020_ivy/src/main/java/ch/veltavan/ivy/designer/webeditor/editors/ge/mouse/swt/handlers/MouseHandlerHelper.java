/*
 * Static hit-testing shared by the mouse handlers. It turns SWT pointer coordinates into a mapped
 * DOM element, or into the node the editor would select.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.handlers;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;
import ch.veltavan.ivy.designer.webeditor.editors.ge.selection.ElementSelectionDetector;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import javafx.scene.web.WebEngine;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.w3c.dom.Element;

public final class MouseHandlerHelper {

  private MouseHandlerHelper() {
    // nothing here
  }

  public static Element getMappedHoverElement(WebEngine webEngine, int x, int y) {
    Element element = JSObjectOperator.elementFromPoint(webEngine, x, y);
    // The element at the point is replaced by its mapped ancestor from DOMHelper.
    return DOMHelper.getMappedAncestorElement(element);
  }
  
  public static void setAboutToSelectNode(GEController gEController, MouseEvent event) {
    double x = event.x;
    double y = event.y;
    // A new detector is built on each call from the controller's current web engine. Its node at
    // the point is stored as about-to-select, replacing any earlier value.
    ElementSelectionDetector selectionDetector = new ElementSelectionDetector(gEController.getWebEngine());
    GraphicalPosition aboutToSelect = selectionDetector.getGraphicalPosition(new Point((int)x, (int)y));
    gEController.setAboutToSelect(aboutToSelect.getNode());
  }
}
