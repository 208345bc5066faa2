package ch.veltavan.ivy.bpmn2.modeller.edge;

import java.awt.Point;
import java.awt.Polygon;

import org.apache.commons.lang3.ArrayUtils;

class ArcPolisher
{
  private ArcPolisher() {
  }

  public static Polygon polishAndSimplifyArc(Polygon arcWaypoints) {
    return filterRoundBendpoints(filterIntersections(filterLines(arcWaypoints)));
  }

  /**
   * Slides a window of up to three points. When the first and third points share an x or a y and
   * both steps on the other axis are at most 4 px, all three points are dropped and the loop jumps
   * past them. Example: (10,20),(13,20),(15,20) share y, and the x steps 3 and 2 are within 4, so
   * all three go.
   */
  static Polygon filterIntersections(Polygon vertices) {
    Polygon flattened = new Polygon();
    for (int i = 0; i < vertices.npoints; i++) {
      // Near the end the window holds fewer than three points, isIntersection returns false, and
      // those points are kept.
      int[] xPoints = ArrayUtils.subarray(vertices.xpoints, i, Math.min(i + 3, vertices.npoints));
      int[] yPoints = ArrayUtils.subarray(vertices.ypoints, i, Math.min(i + 3, vertices.npoints));
      boolean isIntersection = isIntersection(xPoints, yPoints);
      if (isIntersection) {
        i += 2;
      }
      else {
        flattened.addPoint(vertices.xpoints[i], vertices.ypoints[i]);
      }
    }
    return flattened;
  }

  private static boolean isIntersection(int[] xPoints, int[] yPoints) {
    if (xPoints.length < 3) {
      return false;
    }
    // x is tested first, so when x and y both match, only the y steps are checked.
    if (xPoints[0] == xPoints[2]) {
      return isIntersectionSequence(yPoints);
    }
    else if (yPoints[0] == yPoints[2]) {
      return isIntersectionSequence(xPoints);
    }
    return false;

  }

  private static boolean isIntersectionSequence(int[] points) {
    int diff1 = points[1] - points[0];
    int diff2 = points[2] - points[1];
    // Only the size of each step counts; its direction is ignored.
    if (Math.abs(diff1) <= 4 && Math.abs(diff2) <= 4) {
      return true;
    }
    return false;
  }

  /**
   * Trims the coordinates to npoints, because a Polygon's arrays can be longer than its point
   * count. The input itself is returned when no flattening applies.
   */
  static Polygon filterLines(Polygon vertices) {
    int[] xAxis = ArrayUtils.subarray(vertices.xpoints, 0, vertices.npoints);
    int[] yAxis = ArrayUtils.subarray(vertices.ypoints, 0, vertices.npoints);

    if (couldBeFlattened(xAxis) || couldBeFlattened(yAxis)) {
      Polygon flattened = new Polygon();
      flattened.addPoint(vertices.xpoints[0], vertices.ypoints[0]);
      flattened.addPoint(vertices.xpoints[vertices.npoints - 1], vertices.ypoints[vertices.npoints - 1]);
      return flattened;
    }
    return vertices;
  }

  private static boolean couldBeFlattened(int[] axis) {
    if (axis.length < 3) {
      return false;
    }
    // Needs the ends exactly 1 apart and every inner point within 1 of the start. Example: x
    // values 100,101,100,101 qualify, while ends that are equal do not.
    int distanceBetweenStartAndEnd = Math.abs(axis[axis.length - 1] - axis[0]);
    boolean couldBeStraight = distanceBetweenStartAndEnd == 1;
    if (!couldBeStraight) {
      return false;
    }
    int[] pointsBetweenStartAndEnd = ArrayUtils.subarray(axis, 1, axis.length - 1);
    for (int i = 0; i < pointsBetweenStartAndEnd.length; i++) {
      int pointDistance = axis[0] - pointsBetweenStartAndEnd[i];
      if (Math.abs(pointDistance) > 1) {
        return false;
      }
    }

    return true;
  }

  /**
   * The first point is always kept. A later point that lies 4 to 5 px from the last kept point on
   * both axes, once two points are kept, extends that point along the axis of the previous segment
   * instead of being added. Example: kept (0,0),(0,10), next (4,15), previous segment has constant
   * x, so the last point becomes (0,15).
   */
  static Polygon filterRoundBendpoints(Polygon vertices) {
    Polygon edgiArcBendings = new Polygon();
    for (int i = 0; i < vertices.npoints; i++) {
      if (edgiArcBendings.npoints < 1) {
        edgiArcBendings.addPoint(vertices.xpoints[i], vertices.ypoints[i]);
      }
      else {
        int xDiffToLast = vertices.xpoints[i] - edgiArcBendings.xpoints[edgiArcBendings.npoints - 1];
        int yDiffToLast = vertices.ypoints[i] - edgiArcBendings.ypoints[edgiArcBendings.npoints - 1];

        boolean isRoundedBendpoint = isInRange(Math.abs(xDiffToLast), 4, 5) && //
                isInRange(Math.abs(yDiffToLast), 4, 5) && edgiArcBendings.npoints >= 2;
        if (isRoundedBendpoint) {
          boolean wasOnConstantX = //
                  edgiArcBendings.xpoints[edgiArcBendings.npoints - 1] == //
                          edgiArcBendings.xpoints[edgiArcBendings.npoints - 2];
          if (wasOnConstantX) {
            edgiArcBendings.ypoints[edgiArcBendings.npoints - 1] += yDiffToLast;
          }
          else {
            edgiArcBendings.xpoints[edgiArcBendings.npoints - 1] += xDiffToLast;
          }
        }
        else {
          edgiArcBendings.addPoint(vertices.xpoints[i], vertices.ypoints[i]);
        }
      }
    }
    return edgiArcBendings;
  }

  private static boolean isInRange(int numberToTest, int min, int max) {
    if (numberToTest >= min && numberToTest <= max) {
      return true;
    }
    return false;
  }

  public static Polygon adjustArcStartToGrid(Polygon vertices, Point gridAdjustment) {
    return adjustArcToGridInternal(vertices, gridAdjustment, 0, 1);
  }

  public static Polygon adjustArcEndToGrid(Polygon vertices, Point gridAdjustment) {
    return adjustArcToGridInternal(vertices, gridAdjustment, vertices.npoints - 1, vertices.npoints - 2);
  }

  /**
   * The Polygon constructor copies the arrays, so the caller's polygon stays unchanged. The
   * neighbour moves only when there are more than two points, and only on the axis the end segment
   * runs along within 1 px. Example: end (100,50), neighbour (100,20), adjustment (3,-2) gives end
   * (103,48) and neighbour (103,20).
   */
  private static Polygon adjustArcToGridInternal(Polygon ungridded, Point gridAdjustment, int index, int neighborPointIndex) {
    Polygon vertices = new Polygon(ungridded.xpoints, ungridded.ypoints, ungridded.npoints);
    vertices.xpoints[index] += gridAdjustment.x;
    vertices.ypoints[index] += gridAdjustment.y;

    if (vertices.npoints > 2) {
      if (Math.abs(ungridded.xpoints[index] - ungridded.xpoints[neighborPointIndex]) <= 1) {
        vertices.xpoints[neighborPointIndex] += gridAdjustment.x;
      }
      else if (Math.abs(ungridded.ypoints[index] - ungridded.ypoints[neighborPointIndex]) <= 1) {
        vertices.ypoints[neighborPointIndex] += gridAdjustment.y;
      }
    }

    return vertices;
  }

}
