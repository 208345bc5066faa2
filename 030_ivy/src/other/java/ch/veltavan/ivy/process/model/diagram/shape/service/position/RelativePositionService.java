/*
 * Moves a newly created shape to a point offset from a stored reference center and returns that
 * shape. Each method computes from the reference, not from the shape's current spot, so repeated
 * calls replace each other rather than add up: toRight(100) followed by toBottom(50) leaves only
 * the vertical offset.
 */
package ch.veltavan.ivy.process.model.diagram.shape.service.position;

import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

/**
 * Places a new {@link DiagramShape} relative to a base position.
 */
public class RelativePositionService<D extends DiagramShape> extends PositionService<D>
{

  private Position referenceCenter;

  public RelativePositionService(D newShape, Position referenceCenter)
  {
    super(newShape);
    this.referenceCenter = referenceCenter;
  }

  public D toRight(int xDelta)
  {
    newShape.moveTo(referenceCenter.shiftX(xDelta));
    return this.newShape;
  }

  public D toBottom(int yDelta)
  {
    newShape.moveTo(referenceCenter.shiftY(yDelta));
    return this.newShape;
  }

  public D to(int xDelta, int yDelta)
  {
    newShape.moveTo(referenceCenter.shift(xDelta, yDelta));
    return this.newShape;
  }

  public D to(PositionDelta delta)
  {
    newShape.moveTo(referenceCenter.shift(delta));
    return this.newShape;
  }

}
