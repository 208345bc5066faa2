/*
 * Converts diagram bounds between the Eclipse DD model and ivy Bounds built from Position and
 * Size. Going to ivy, each of x, y, width and height is rounded to the nearest whole number. Going
 * back, the result is created through BpmFactory.DRAW.
 */
package ch.veltavan.ivy.bpmn2.ivy.util;

import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Size;

public class BoundsConverter {

  public static Bounds toIvyBounds(org.eclipse.dd.dc.Bounds bpmBounds) {
    // Null bounds map to null.
    if (bpmBounds == null) {
      return null;
    }
    // Math.round rounds half up, so 10.5 becomes 11 and -10.5 becomes -10.
    Position position = new Position(Math.round(bpmBounds.getX()), Math.round(bpmBounds.getY()));
    Size size = new Size(Math.round(bpmBounds.getWidth()), Math.round(bpmBounds.getHeight()));
    return new Bounds(position, size);
  }

  public static org.eclipse.dd.dc.Bounds toBpmBounds(Bounds ivyBounds) {
    var bpmBounds = BpmFactory.DRAW.createBounds();
    bpmBounds.setWidth(ivyBounds.getWidth());
    bpmBounds.setHeight(ivyBounds.getHeight());
    bpmBounds.setX(ivyBounds.getLeftX());
    bpmBounds.setY(ivyBounds.getTopY());
    return bpmBounds;
  }

}
