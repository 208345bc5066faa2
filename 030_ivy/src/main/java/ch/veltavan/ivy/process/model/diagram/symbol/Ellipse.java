package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

/**
 * Ellipse inscribed in the given bounds; computes where a line crosses its outline.
 */
final class Ellipse
{
  private final Bounds bounds;

  
  Ellipse(Bounds bounds)
  {
    API.checkParameterNotNull(bounds, "bounds");
    this.bounds = bounds;
  }

  /**
   * Returns null for empty bounds or for a line whose two ends coincide, because no direction can
   * be derived.
   */
  Position intersection(Line line)
  {
    API.checkParameterNotNull(line, "line");
    Position center = bounds.getCenter();
    if (bounds.isEmpty() || line.getA().equals(line.getB()))
    {
      return null;
    }
    PositionDelta centerDelta = center.deltaFromOrigin();
    // Moves the line so the ellipse is centered on the origin, where it reads x²/a² + y²/b² = 1.
    Line normLine = line.shift(centerDelta.rotate180Degrees()); //substract center from line to make it centered on origin
    double m = normLine.gradient();
    // The gradient sentinels mark a vertical line. That case is answered with the top or bottom
    // point, because y = mx + c cannot express it.
    if (m == Double.MAX_VALUE)
    {
      return center.shift(new PositionDelta(0, -bounds.getHeight()/2)); //return top
    }
    else if (m == Double.MIN_VALUE)
    {
      return center.shift(new PositionDelta(0, bounds.getHeight()/2)); //return bottom
    }
    double c = normLine.yIntersect();

    double a = bounds.getWidth() / 2.0;
    double b = bounds.getHeight() / 2.0;
    // Substituting y = mx + c into the ellipse gives a quadratic. For example, a=2, b=1, m=0, c=0
    // gives sqrt=1 and q=1, so the crossings are (2,0) and (-2,0).
    double sqrt = Math.sqrt(m * m * a * a + b * b - c * c);
    double q = m * m * a * a + b * b;

    // there are two possible values for x and y
    double x1 = (-m * c * a * a + a * b * sqrt) / q;
    double y1 = (c * b * b + a * b * m * sqrt) / q;
    double x2 = (-m * c * a * a - a * b * sqrt) / q;
    double y2 = (c * b * b - a * b * m * sqrt) / q;

    // If the line misses the ellipse, the root is NaN. Math.round(NaN) is 0, so both deltas become
    // 0.
    PositionDelta delta1 = new PositionDelta((int) Math.round(x1), (int) Math.round(y1));
    PositionDelta delta2 =  new PositionDelta((int) Math.round(x2), (int) Math.round(y2));
    
    // The quadratic yields two crossings. The returned one is pos1 if it lies on the line,
    // otherwise pos2.
    Position pos1 = center.shift(delta1);
    Position pos2 = center.shift(delta2);
    
    //for u-shaped line take other point:
    return line.contains(pos1) ? pos1 : pos2;
  }
  
}
