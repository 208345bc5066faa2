/*
 * Intersects a line with the ellipse inscribed in a bounding box. It solves the line–ellipse
 * equations around the center and returns the root that lies on the line.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

final class Ellipse {

  private final Bounds bounds;

  Ellipse(Bounds bounds) {
    API.checkParameterNotNull(bounds, "bounds");
    this.bounds = bounds;
  }

  Position intersection(Line line) {
    API.checkParameterNotNull(line, "line");
    Position center = bounds.getCenter();
    // An empty box or a zero-length line has no usable intersection.
    if (bounds.isEmpty() || line.getA().equals(line.getB())) {
      return null;
    }
    PositionDelta centerDelta = center.deltaFromOrigin();
    // Moving the line so the ellipse center sits at the origin allows the standard ellipse
    // equation.
    Line normLine = line.shift(centerDelta.rotate180Degrees());
    double m = normLine.gradient();
    // These two gradient values bypass the formula and return the top or the bottom point
    // directly.
    if (m == Double.MAX_VALUE) {
      return center.shift(new PositionDelta(0, -bounds.getHeight() / 2));
    }
    else if (m == Double.MIN_VALUE) {
      return center.shift(new PositionDelta(0, bounds.getHeight() / 2));
    }
    double c = normLine.yIntersect();
    double a = bounds.getWidth() / 2d;
    double b = bounds.getHeight() / 2d;
    // Roots of y = m x + c inserted into x²/a² + y²/b² = 1; for a = b = 10, m = 0, c = 0, this
    // gives (10, 0) and (-10, 0).
    double sqrt = Math.sqrt(m * m * a * a + b * b - c * c);
    double q = m * m * a * a + b * b;
    double x1 = (-m * c * a * a + a * b * sqrt) / q;
    double y1 = (c * b * b + a * b * m * sqrt) / q;
    double x2 = (-m * c * a * a - a * b * sqrt) / q;
    double y2 = (c * b * b - a * b * m * sqrt) / q;
    PositionDelta delta1 = new PositionDelta((int)Math.round(x1), (int)Math.round(y1));
    PositionDelta delta2 = new PositionDelta((int)Math.round(x2), (int)Math.round(y2));
    Position pos1 = center.shift(delta1);
    Position pos2 = center.shift(delta2);
    // The first root counts only if it lies within 1 unit of the line; otherwise the second is
    // returned.
    return line.contains(pos1, 1) ? pos1 : pos2;
  }

}
