/*
 * Picks a spot for a 30x30 boundary box on the edge of a thrower shape, so that the box overlaps
 * no other shape in the diagram. getNextFreePosition first tries the bottom-right, bottom-left and
 * top-right corners, then steps leftward along the bottom and top edges. Each candidate is a
 * top-left corner that getCenterIfFree tests against the diagram's shapes, and the center of the
 * first free box is returned. The thrower's bounds and the shape list are captured once in the
 * constructor.
 */
package ch.veltavan.ivy.process.edit.command.pos;

import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.util.Iterator;
import java.util.List;

/**
 * Tries to find and compute a position that can be used to display
 * a given boundary shape
 *
 */
public class BoundaryPositionComputer
{

  public static final Size DEFAULT_BOUNDARY_SIZE = new Size(30, 30);
  private final DiagramShape thrower;
  private final Bounds bounds;
  private final List<DiagramShape> shapes;

  public BoundaryPositionComputer(DiagramShape thrower)
  {
    this.thrower = thrower;
    this.bounds = thrower.getBounds();
    this.shapes = thrower.getDiagram().getShapes();
  }

  public Position getNextFreePosition()
  {
    Position[] defaultPositions = new Position[] {
            getDefaultBottomRight(),
            getDefaultBottomLeft(),
            getDefaultTopRight()
    };
    for (Position defaultPosition : defaultPositions) {
      Position center = getCenterIfFree(defaultPosition);
      if (center != null) {
        return center;
      }
    }
    return findNextFreeBoundaryPosition();
  }

  private Position findNextFreeBoundaryPosition()
  {
    // Even i uses the bottom edge and odd i the top; x moves 8 left every two tries, e.g. i=2 and
    // i=3 sit at getRightX()-8 and i=49 at getRightX()-192.
    for (int i = 2; i < 50; i++)
    {
      int x = getRightX() - (((i / 2) * 8));

      int y = i % 2 == 0 ? getBottomY() : getTopY();
      Position center = getCenterIfFree(new Position(x, y));
      if (center != null) {
        return center;
      }
    }
    // If none of the 48 candidates is free, the thrower's own center is returned.
    return thrower.getBounds().getCenter();
  }

  private Position getCenterIfFree(Position topLeft)
  {
    Bounds boundaryBounds = new Bounds(topLeft, DEFAULT_BOUNDARY_SIZE);
    if (doesOnlyOverlayWithThrower(boundaryBounds)) {
      return boundaryBounds.getCenter();
    }
    return null;
  }

  /**
   * @return the proposed position very near bottom right inner space of the thrower
   */
  public Position getDefaultBottomRight() {
    return new Position(getRightX(), getBottomY());
  }

  private Position getDefaultBottomLeft() {
    return new Position(getLeftX(), getBottomY());
  }

  private Position getDefaultTopRight() {
    return new Position(getRightX(), getTopY());
  }

  private int getLeftX()
  {
    return bounds.getLeftX() + 9;
  }

  private int getRightX()
  {
    return bounds.getRightX() - DEFAULT_BOUNDARY_SIZE.getWidth() - 9;
  }

  private int getTopY()
  {
    // With height 30 this is topY - 25, so the box straddles the top edge with 5 pixels inside.
    return bounds.getTopY() - ((DEFAULT_BOUNDARY_SIZE.getHeight() / 6) * 5);
  }

  private int getBottomY()
  {
    // This is bottomY - 5, so 5 pixels of the box lie inside and 25 hang below.
    return bounds.getBottomY() - (DEFAULT_BOUNDARY_SIZE.getHeight() / 6);
  }

  private boolean doesOnlyOverlayWithThrower(Bounds boundaryBounds)
  {
    Iterator<DiagramShape> iterator = shapes.iterator();
    while (iterator.hasNext()) {
      DiagramShape shape = iterator.next();
      // The thrower is skipped so that overlapping it is allowed; an empty or thrower-only list
      // yields true.
      if (shape.equals(thrower)) {
        continue;
      }
      if (shape.getBounds().intersects(boundaryBounds)) {
        return false;
      }
    }
    return true;
  }
}
