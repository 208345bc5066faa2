/*
 * When the pointer leaves the editor, clears the hover element and the about-to-select node, so a
 * following double-click opens no attribute editor.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.handlers;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

import org.eclipse.swt.events.MouseEvent;

public class MouseExitedHandler implements IMouseEventHandler {

  private GEController fGEController;

  public MouseExitedHandler(GEController gEController) {
    fGEController = gEController;
  }
  
  @Override
  public void handle(MouseEvent event) {
    fGEController.setHoverElement(null);
    fGEController.setAboutToSelect(null);
  }
}
