/*
 * Reads the swimlane orientation stored on a root process object, falling back to the default BPMN
 * styling when nothing is stored.
 */
package ch.veltavan.ivy.process.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.style.ElementStyle;

public class ElementStyleUiUtil {

  private ElementStyleUiUtil() {
  }

  public static ElementStyle getDefaultStyle() {
    return ElementStyle.BPMN_STYLING;
  }

  public static boolean isVerticalOriented(ZObject root) {
    Boolean vertical = root.getField().getXMLAccessObject().verticalSwimmlaneOrientation();
    // A null flag means no orientation was saved, so the default style decides.
    if (vertical == null) {
      return getDefaultStyle().hasVerticalSwimlanes();
    }
    return vertical;
  }
}
