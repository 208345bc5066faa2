/*
 * Places a shape by moving its center to an absolute position and returns that same shape, so
 * calls can be chained.
 */
package ch.veltavan.ivy.process.model.diagram.shape.service.position;

import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;

public class PositionService<D extends DiagramShape> {

  protected D newShape;

  public PositionService(D newShape) {
    this.newShape = newShape;
  }

  public D at(int x, int y) {
    return at(new Position(x, y));
  }

  public D at(Position center) {
    newShape.moveTo(center);
    return newShape;
  }

}
