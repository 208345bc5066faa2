/*
 * Places a shape relative to a fixed reference center: each method moves the shape's center to the
 * reference shifted by the given delta and returns the shape. Calls do not accumulate, because
 * each starts from the stored reference, not from where an earlier call left the shape;
 * toRight(32) then toBottom(16) ends 16 px below the reference.
 */
package ch.veltavan.ivy.process.model.diagram.shape.service.position;

import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

public class RelativePositionService<D extends DiagramShape> extends PositionService<D> {

  private final Position referenceCenter;

  public RelativePositionService(D newShape, Position referenceCenter) {
    super(newShape);
    this.referenceCenter = referenceCenter;
  }

  /**
   * @param xDelta right hand
   * @return shape
   */
  public D toRight(int xDelta) {
    newShape.moveTo(referenceCenter.shiftX(xDelta));
    return newShape;
  }

  /**
   * @param yDelta below
   * @return shape
   */
  public D toBottom(int yDelta) {
    newShape.moveTo(referenceCenter.shiftY(yDelta));
    return newShape;
  }

  public D to(int xDelta, int yDelta) {
    newShape.moveTo(referenceCenter.shift(new PositionDelta(xDelta, yDelta)));
    return newShape;
  }

  public D to(PositionDelta delta) {
    newShape.moveTo(referenceCenter.shift(delta));
    return newShape;
  }

}
