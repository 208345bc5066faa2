package ch.veltavan.ivy.process.edit.command.visual;

import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.util.List;

/**
 * Moves boundaries attached to a given {@link DiagramShape}
 * on basis of the differences between a given "old" {@link Bounds} that belong to the {@link DiagramShape}
 * at the time of the call and a new a {@link Size}
 *
 */
class BoundaryMoverHelper
{

  private final DiagramShape shape;
  private final Bounds oldBounds;
  private final Size newSize;

  BoundaryMoverHelper(DiagramShape shape, Bounds oldBounds, Size newSize)
  {
    this.shape = shape;
    this.oldBounds = oldBounds;
    this.newSize = newSize;
  }

  void moveBoundaries()
  {
    List<BoundaryDiagramShape> boundaries = shape.boundary().events();
    for (DiagramShape boundary : boundaries) {
      moveBoundary(boundary);
    }
  }

  /**
   * oldBounds must be the host's bounds before the resize, since boundary centers are compared
   * against them.
   */
  private void moveBoundary(DiagramShape boundary)
  {
    Size oldSize = oldBounds.getSize();

    Position oldBoundaryCenter = boundary.getBounds().getCenter();
    // Half the size change, truncated by integer division: width 60 to 75 gives 7.
    int xDelta = (newSize.getWidth() - oldSize.getWidth()) / 2;
    int yDelta = (newSize.getHeight() - oldSize.getHeight()) / 2;
    if (oldBounds.getLeftX() > oldBoundaryCenter.getX()) {
      // at the start of the x axis, so we do rather shink ourself than shift
      xDelta = -xDelta;
    }
    if (oldBounds.getTopY() > oldBoundaryCenter.getY()) {
      // at the top of the y axis, so we do rather shink ourself than shift
      yDelta = -yDelta;
    }

    // For boundaries left or right of the old bounds, a center above the old middle flips yDelta
    // again, so one above the top-left corner keeps its original sign.
    if ((oldBounds.getLeftX() > oldBoundaryCenter.getX() || oldBounds.getRightX() < oldBoundaryCenter.getX()))
    {
      // we are on the x axis, these events move up and down
      if (oldBoundaryCenter.getY() < oldBounds.getCenter().getY()) {
        // are located in the upper part
        yDelta = -yDelta;
      }
    }
    
    PositionDelta delta = new PositionDelta(xDelta, yDelta);
    boundary.move(delta);
  }
}
