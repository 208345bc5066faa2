/*
 * Computes where a connection line from an outside point meets a symbol's outline, aiming at a
 * hotspot offset from the symbol's center. Three shared instances supply the intersection for
 * ellipse, rectangle and rhombus outlines. getBorderPosition does the common work: it builds the
 * line, asks the subclass for the crossing, and then pulls the result onto an edge midpoint when
 * the crossing falls inside that midpoint's snap area. Snap areas are rebuilt from the bounds on
 * every call, so no state is kept between calls.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.util.List;

abstract class SymbolBorder {
  static SymbolBorder ELLIPSE = new SymbolBorder() {
    @Override
    protected Position findIntersectionToHotspot(Line line, Bounds symbolBounds) {
      return new Ellipse(symbolBounds).intersection(line);
    }
  };
  
  static SymbolBorder RECTANGLE = new SymbolBorder() {
    @Override
    protected Position findIntersectionToHotspot(Line line, Bounds symbolBounds) {
      return symbolBounds.intersection(line);
    }
  };

  static SymbolBorder RHOMBUS = new SymbolBorder() {
    @Override
    protected Position findIntersectionToHotspot(Line line, Bounds symbolBounds) {
      return new Rhombus(symbolBounds).intersection(line);
    }
  };

  /**
   * Returns the absolute hotspot itself when the line does not cross the outline. Otherwise the
   * snap points are tried in the order north, east, south, west, and the first whose area contains
   * the crossing wins; with no match the raw crossing is returned.
   */
  Position getBorderPosition(Bounds symbolBounds, Position externalPosition, PositionDelta hotspot) {
    List<SnapPoint> snapPoints = initSnapPoints(symbolBounds);
    Position hotspotAbs = symbolBounds.getCenter().shift(hotspot);
    Line line = new Line(externalPosition, hotspotAbs);
    Position entryPoint = findIntersectionToHotspot(line, symbolBounds);
    if (entryPoint == null) {
      return hotspotAbs;
    }
    for (SnapPoint snapPoint : snapPoints) {
      if (snapPoint.canSnap(entryPoint)) {
        return snapPoint.location;
      }
    }
    return entryPoint;
  }

  protected abstract Position findIntersectionToHotspot(Line line, Bounds symbolBounds);

  private static List<SnapPoint> initSnapPoints(Bounds symbolBounds) {
    // Example: bounds of 60x30 give a width tolerance of 20 and a height tolerance of round(12.0)
    // = 12. North and south then snap within 20 along x, east and west within 12 along y, each
    // with a fixed 2 on the other axis.
    int widthTolerance = symbolBounds.getSize().width/3;
    int heightTolerance = (int)Math.round(symbolBounds.getSize().height/2.5);
    SnapPoint north = SnapPoint.createX(symbolBounds.getTopCenter(), widthTolerance);
    SnapPoint east = SnapPoint.createY(symbolBounds.getCenterRight(), heightTolerance);
    SnapPoint south = SnapPoint.createX(symbolBounds.getBottomCenter(), widthTolerance);
    SnapPoint west = SnapPoint.createY(symbolBounds.getCenterLeft(), heightTolerance);
    return List.of(north, east, south, west);
  }

  private static class SnapPoint {
    private final Position location;
    private final Bounds snapArea;

    /**
     * The snap area starts as an empty rectangle at the location and is grown by the tolerances,
     * so it stays centred on the location. Because Bounds.contains excludes the right and bottom
     * edges, a crossing exactly on those edges does not snap.
     */
    private SnapPoint(Position location, int xAxisSnapTolerance, int yAxisSnapTolerance) {
      this.location = location;
      this.snapArea = new Bounds(location, Size.EMPTY).grow(xAxisSnapTolerance, yAxisSnapTolerance);
    }

    static SnapPoint createX(Position snapPoint, int xAxisTolerance) {
      return new SnapPoint(snapPoint, xAxisTolerance, 2);
    }

    static SnapPoint createY(Position snapPoint, int yAxisTolerance) {
      return new SnapPoint(snapPoint, 2, yAxisTolerance);
    }

    boolean canSnap(Position pointOnActivityBorder) {
      return snapArea.contains(pointOnActivityBorder);
    }
  }
}
