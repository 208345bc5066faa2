/*
 * Computes waypoints for a connector between a source and a target shape. It can build a direct
 * border-to-border line, tidy an existing bent route, build a route that turns around the shapes
 * (breach), or rebuild a route after one segment is dragged. The waypoints, the note flag and both
 * neighbours come from suppliers that are read on each call, so every result reflects the state at
 * call time. Most routes finish the same way: adjustEnds moves the two ends onto the shape borders
 * facing the next outside point, and reducePolygon drops bends that lie on a straight line.
 * NeighborInfo pairs a shape's bounds with its symbol, which supplies the hotspot and the border
 * points.
 */
package ch.veltavan.ivy.process.model.diagram.edge.service.compute;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Association;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.symbol.BaseSymbol;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.element.ProcessElement;

import java.util.List;
import java.util.function.Supplier;

public class DefaultArcComputer
{
  /**
   * Gap kept between a shape and a breach turn; it is added to half the larger shape size when the
   * detour line is placed.
   */
  private static int BREACH_DELTA = 32;
  /**
   * All four suppliers are read again on every computation, so each call sees any change to the
   * connector or its shapes.
   */
  private final Supplier<Waypoints> wayp;
  private final Supplier<Boolean> connectsNote;
  private final Supplier<NeighborInfo> source;
  private final Supplier<NeighborInfo> target;

  public DefaultArcComputer(Connector connector)
  {
    // The connector's waypoints are read once, here; the source, the target and the note flag are
    // still read on each call.
    this(connector, connector.getWaypoints());
  }

  public DefaultArcComputer(Connector connector, Waypoints points)
  {
    // Association connectors count as note connections, which keeps computeLongArcPos from
    // dropping bends that lie inside the shapes.
    this(() -> points,
            () -> connector instanceof Association,
            () -> elementInfo(connector.getSource()),
            () -> elementInfo(connector.getTarget()));
  }
  
  public DefaultArcComputer(Supplier<Waypoints> wayp, Supplier<Boolean> connectsNote, Supplier<NeighborInfo> source, Supplier<NeighborInfo> target)
  {
    this.wayp = wayp;
    this.connectsNote = connectsNote;
    this.source = source;
    this.target = target;
  }
  
  private static NeighborInfo elementInfo(BaseElement neighbor)
  {
    // Only node elements have a shape; any other neighbour gets empty bounds and the fallback
    // event symbol, so the later computations still have a symbol to work with.
    if (neighbor instanceof NodeElement ne)
    {
      DiagramShape shape = ne.getShape();
      return new NeighborInfo(shape.getBounds(), shape.getSymbol());
    }
    return new NeighborInfo(Bounds.EMPTY, NeighborInfo.FALLBACK_SYMBOL);
  }

  /**
   * Computes a new nice position of a Connector on a Diagram
   */
  public Waypoints repositionArc()
  {
    Waypoints waypoints = wayp.get();
    // With no bend there is nothing to keep, so a straight border-to-border arc is built; with
    // bends, the existing route is kept and tidied.
    if (waypoints == null || waypoints.size() < 3)
    {
      return computeDirectArcPos();
    }
    return computeLongArcPos();
  }

  public Waypoints moveArc(PositionDelta movedBy)
  {
    Waypoints waypoints = wayp.get();
    // Every waypoint, both ends included, moves by the same delta; no shape border is consulted.
    return waypoints.shift(movedBy);
  }
  
  /**
   * Creates a Connector from the source to the target that breaches source and target shapes by doing one turn around
   * one of them.
   * <p>
   * If the shapes are nearly aligned horizontally or vertically, the connector turns around them on the side given by
   * the relative position of source and target.
   * </p>
   * <p>
   * If the shapes are far away from each other a break in the middle between them is made.
   * </p>
   * <p>
   * If none of the cases above match, a single L connector from the source to the target is used.
   * </p>
   * <p>
   * Afterwards the beginning and the end of the connector are adjusted at the shape borders.
   * </p>
   * @return a Connector from source to target with one breach turn around source or target.
   */
  public Waypoints breach()
  {
    return getBreachWaypoints();
  }

  /**
   * Starts from a straight hotspot-to-hotspot line, inserts the detour bends, removes collinear
   * bends and then snaps both ends to the shape borders; breach delegates here.
   */
  public Waypoints getBreachWaypoints()
  {
    var anchorInfo = source.get();
    var targetInfo = target.get();

    Position anchorPoint = anchorInfo.getHotspotAbsolute();
    Position targetPoint = targetInfo.getHotspotAbsolute();

    Size anchorSize = anchorInfo.getBounds().getSize();
    Size targetSize = targetInfo.getBounds().getSize();
    // Using the larger size on each axis makes the detour clear whichever shape is bigger.
    Size maxDimension = new Size(Math.max(anchorSize.width, targetSize.width),
            Math.max(anchorSize.height, targetSize.height));

    // Hotspot distance on each axis; it is compared with half of maxDimension to decide whether
    // the shapes count as aligned.
    PositionDelta deltaGap = new PositionDelta(Math.abs(anchorPoint.x - targetPoint.x),
            Math.abs(anchorPoint.y - targetPoint.y));

    Waypoints arcPoints = new Waypoints(anchorPoint, targetPoint);
    arcPoints = breachHorizontally(anchorSize, targetSize, maxDimension, deltaGap, arcPoints);
    arcPoints = reducePolygon(arcPoints);
    return adjustEnds(arcPoints, anchorInfo, targetInfo);
  }

  /**
   * The first matching branch wins. For nearly equal x the detour is at smaller x when the source
   * y is smaller, else at larger x. For nearly equal y it is at larger y when the source x is
   * smaller, else at smaller y. Far-apart shapes get a middle break, then comes a turn past the
   * target, and otherwise an L.
   */
  private Waypoints breachHorizontally(Size anchorSize, Size targetSize, Size maxSize,
          PositionDelta deltaGap, Waypoints arcPoints)
  {
    // Example: source hotspot (100,100), target (110,300), both 60x40. dx 10 is under 30 and the
    // source y is smaller, so x = 100 - 32 - 30 = 38 before rounding, which gives bends (38,100)
    // and (38,300).
    if (deltaGap.dx < maxSize.width / 2 && arcPoints.getSourcePosition().y < arcPoints.getTargetPosition().y)
    {
      int x = GridUtil.roundToHalfMainGrid(Math.min(arcPoints.getSourcePosition().x, arcPoints.getTargetPosition().x)
              - BREACH_DELTA - maxSize.width / 2);
      return breachUsingNewX(arcPoints, x);
    }
    else if (deltaGap.dx < maxSize.width / 2)
    {
      int x = GridUtil.roundToHalfMainGrid(Math.max(arcPoints.getSourcePosition().x, arcPoints.getTargetPosition().x)
              + BREACH_DELTA - 1 + maxSize.width / 2);
      return breachUsingNewX(arcPoints, x);
    }
    else if (deltaGap.dy < maxSize.height / 2 && arcPoints.getSourcePosition().x < arcPoints.getTargetPosition().x)
    {
      int y = GridUtil.roundToHalfMainGrid(Math.max(arcPoints.getSourcePosition().y, arcPoints.getTargetPosition().y)
              + BREACH_DELTA + maxSize.height / 2);
      return breachUsingNewY(arcPoints, y);
    }
    else if (deltaGap.dy < maxSize.height / 2)
    {
      int y = GridUtil.roundToHalfMainGrid(Math.min(arcPoints.getSourcePosition().y, arcPoints.getTargetPosition().y)
              - BREACH_DELTA - maxSize.height / 2);
      return breachUsingNewY(arcPoints, y);
    }
    else if (arcPoints.getSourcePosition().x < arcPoints.getTargetPosition().x && // source more left than target
            deltaGap.dx > maxSize.width + 2 * BREACH_DELTA // nodes are too far
    )
    {
      int x = GridUtil.roundToHalfMainGrid(
              (arcPoints.getSourcePosition().x + anchorSize.width / 2 + arcPoints.getTargetPosition().x
                      - targetSize.width / 2) / 2);
      return breachUsingNewX(arcPoints, x);
    }
    else if (arcPoints.getSourcePosition().x < arcPoints.getTargetPosition().x && // source more left than target
            deltaGap.dy > maxSize.height + 2 * BREACH_DELTA // nodes are too far
    )
    {
      int y = GridUtil
              .roundToHalfMainGrid((arcPoints.getSourcePosition().y + arcPoints.getTargetPosition().y) / 2);
      return breachUsingNewY(arcPoints, y);
    }
    else if (arcPoints.getSourcePosition().y < arcPoints.getTargetPosition().y && // source more top than target
            deltaGap.dy > maxSize.height + 2 * BREACH_DELTA// nodes are too far
    )
    {
      // source more on top target
      int y = GridUtil
              .roundToHalfMainGrid((arcPoints.getSourcePosition().y + arcPoints.getTargetPosition().y) / 2);
      return breachUsingNewY(arcPoints, y);
    }
    else if (arcPoints.getSourcePosition().y < arcPoints.getTargetPosition().y && // source more top than target
            arcPoints.getSourcePosition().x > arcPoints.getTargetPosition().x)// source more right than target
    {
      // Turns past the target only, offset from its hotspot by half its height plus the gap.
      int y = GridUtil.roundToHalfMainGrid(
              arcPoints.getTargetPosition().y + BREACH_DELTA + targetSize.height / 2);
      return breachUsingNewY(arcPoints, y);
    }
    // fall back to a single L-shaped connector
    Position p = new Position(arcPoints.getSourcePosition().x, arcPoints.getTargetPosition().y);
    return arcPoints.add(1, p);
  }

  /**
   * Both bends share the given x and keep the source and target y; inserting at 1 and then at 2
   * keeps the order source, p1, p2, target.
   */
  private static Waypoints breachUsingNewX(Waypoints arcPoints, int x)
  {
    final Position p1 = new Position(x, arcPoints.getSourcePosition().y);
    final Position p2 = new Position(x, arcPoints.getTargetPosition().y);
    return arcPoints.add(1, p1).add(2, p2);
  }

  /**
   * Same as breachUsingNewX with the roles of x and y swapped: both bends share the given y.
   */
  private static Waypoints breachUsingNewY(Waypoints arcPoints, int y)
  {
    final Position p1 = new Position(arcPoints.getSourcePosition().x, y);
    final Position p2 = new Position(arcPoints.getTargetPosition().x, y);
    return arcPoints.add(1, p1).add(2, p2);
  }

  /**
   * Remove all bend positions in a {@link Waypoints}
   */
  public Waypoints flaten()
  {
    return computeDirectArcPos();
  }

  /**
   * Segment n runs from point n to n+1. A segment with equal x takes position.x, any other takes
   * position.y, so both its points move together and the neighbouring segments stretch.
   */
  public Waypoints moveSegment(Position position, int n)
  {
    Waypoints waypoints = wayp.get();
    Position p1 = waypoints.get(n);
    Position p2 = waypoints.get(n + 1);
    if (p1.x == p2.x)
    {
      waypoints = waypoints.set(n, p1.moveToX(position.x));
      waypoints = waypoints.set(n + 1, p2.moveToX(position.x));
    }
    else
    {
      waypoints = waypoints.set(n, p1.moveToY(position.y));
      waypoints = waypoints.set(n + 1, p2.moveToY(position.y));
    }
    var anchorInfo = source.get();
    var targetInfo = target.get();
    
    // p1 and p2 still hold the positions from before the move, so the overlap checks below test
    // the old points.
    boolean segmentStartOverlapped = false;
    boolean segmentEndOverlapped = false;

    if (n == 1)
    {
      // When segment 1 started inside the source shape, point 1 is set to the old p2 and the
      // overlap is remembered.
      Bounds shape = anchorInfo.getBounds();
      if (shape.contains(p1))
      {
        waypoints = waypoints.set(n, p2);
        segmentStartOverlapped = true;
      }
    }
    int ptNb = waypoints.size() - 2;
    // Mirror check on the target side; it applies when n equals the point count minus three.
    if (n == ptNb - 1)
    {
      Bounds shape = targetInfo.getBounds();
      if (shape.contains(p2))
      {
        waypoints = waypoints.set(n + 1, p1);
        segmentEndOverlapped = true;
      }
    }
    // A four-point route whose middle segment overlapped both shapes collapses to the direct arc.
    if (waypoints.size() == 4 && n == 1 && segmentStartOverlapped && segmentEndOverlapped)
    {
      return flaten();
    }
    waypoints = adjustEnds(waypoints, anchorInfo, targetInfo);
    return reducePolygon(waypoints);
  }

  /**
   * True when the target is already connected to the source, or when the shape bounds of any other
   * process element intersect the new connector's waypoints; the source and target themselves are
   * excluded from the search.
   */
  public static boolean doesOverlap(final NodeElement sourceNode, final NodeElement targetNode, Connector newArc)
  {
    if (targetNode.isConnectedTo(sourceNode))
    {
      return true;
    }
    Waypoints waypoints = newArc.getWaypoints();
    var process = sourceNode.getRootProcess();
    List<ProcessElement> overlappingProcessElements = process.search().type(ProcessElement.class).and((candidate) ->
    {
      if (sourceNode.equals(candidate) || targetNode.equals(candidate))
      {
        return false;
      }
      DiagramShape shape = process.getDiagram().getShape((NodeElement) candidate);
      return shape.getBounds().intersects(waypoints);
    }).find();
    return !overlappingProcessElements.isEmpty();
  }

  private Waypoints computeDirectArcPos()
  {
    var anchorInfo = source.get();
    var targetInfo = target.get();

    // Each end is the border point of its shape that faces the other shape's hotspot.
    Position anchor = anchorInfo.getBorderPointAbsolute(targetInfo.getHotspotAbsolute());
    Position targetPos = targetInfo.getBorderPointAbsolute(anchorInfo.getHotspotAbsolute());
    return new Waypoints(anchor, targetPos);
  }

  private Waypoints computeLongArcPos()
  {
    Waypoints waypoints = wayp.get();

    var anchorInfo = source.get();
    var targetInfo = target.get();

    Position anchorHotspot = anchorInfo.getHotspotAbsolute();
    Position targetHotspot = targetInfo.getHotspotAbsolute();
    
    // Index 0 is the segment from the source to the first bend. If it is within 4 units of
    // horizontal or vertical, the first bend is snapped onto the source hotspot's y or x, so the
    // segment becomes exactly straight.
    if (isHorizontal(waypoints, 0))
    {
      waypoints = waypoints.modify(1, point -> point.moveToY(anchorHotspot.y));
    }
    else if (isVertical(waypoints, 0))
    {
      waypoints = waypoints.modify(1, point -> point.moveToX(anchorHotspot.x));
    }
    // size - 2 is the last bend; the checked segment runs from it to the target.
    int endPoint = waypoints.size() - 2;
    if (isHorizontal(waypoints, endPoint))
    {
      waypoints = waypoints.modify(endPoint, point -> point.moveToY(targetHotspot.y));
    }
    else if (isVertical(waypoints, endPoint))
    {
      waypoints = waypoints.modify(endPoint, point -> point.moveToX(targetHotspot.x));
    }
    waypoints = adjustEnds(waypoints, anchorInfo, targetInfo);
    // Only non-note connectors drop bends inside either shape. If every bend is dropped, the
    // direct arc is used; otherwise the ends are snapped again because their neighbouring points
    // changed.
    if (!connectsNote.get())
    {
      waypoints = adjustHiddenWaypoints(waypoints, anchorInfo, targetInfo);
      if (waypoints.size() < 3)
      {
        return computeDirectArcPos();
      }
      waypoints = adjustEnds(waypoints, anchorInfo, targetInfo);
    }
    return reducePolygon(waypoints);
  }
  
  /**
   * Keeps the source and target positions and, in their order, only the bends outside both bounds.
   */
  private static Waypoints adjustHiddenWaypoints(Waypoints waypoints, NeighborInfo anchorInfo, NeighborInfo targetInfo)
  {
    Bounds anchorBounds = anchorInfo.getBounds();
    Bounds targetBounds = targetInfo.getBounds();
    Waypoints result = new Waypoints(waypoints.getSourcePosition(), waypoints.getTargetPosition());
    for (Position point : waypoints.getBendPositions())
    {
      if (!anchorBounds.contains(point) && !targetBounds.contains(point))
      {
        result = result.add(point);
      }
    }
    return result;
  }

  /**
   * Routes without bends are returned unchanged. The source end moves to the anchor border toward
   * the first later point outside the anchor bounds. The target end does the same on the reversed
   * route, which already holds the new source end.
   */
  private static Waypoints adjustEnds(Waypoints waypoints, NeighborInfo anchorInfo, NeighborInfo targetInfo)
  {
    if (waypoints.size() < 3)
    {
      return waypoints;
    }
    Position position = findFirstPointOutside(waypoints, anchorInfo.getBounds());
    Position anchorBorderPoint = anchorInfo.getBorderPointAbsolute(position);
    waypoints = waypoints.setSourcePosition(anchorBorderPoint);

    position = findFirstPointOutside(waypoints.reverse(), targetInfo.getBounds());
    Position targetBorderPoint = targetInfo.getBorderPointAbsolute(position);
    return waypoints.setTargetPosition(targetBorderPoint);
  }

  /**
   * Index 0 is skipped because it is the end being replaced; if every later point is inside the
   * bounds, the last position is returned.
   */
  private static Position findFirstPointOutside(Waypoints waypoints, Bounds bounds)
  {
    for (Position position : waypoints.positionsFrom(1))
    {
      if (!bounds.contains(position))
      {
        return position;
      }
    }
    return waypoints.getTargetPosition();
  }

  public boolean isVertical(Waypoints waypoints, int idx)
  {
    // Tolerance of 4: points at x 100 and 103 count as vertical. idx must have a following point.
    if (Math.abs(waypoints.get(idx).x - waypoints.get(idx + 1).x) <= 4)
    {
      return true;
    }
    return false;
  }

  public boolean isHorizontal(Waypoints waypoints, int idx)
  {
    if (Math.abs(waypoints.get(idx).y - waypoints.get(idx + 1).y) <= 4)
    {
      return true;
    }
    return false;
  }

  /**
   * Removes one collinear bend at a time and rescans from the start, since a removal can make
   * other points collinear; it stops at -1.
   */
  private Waypoints reducePolygon(Waypoints waypoints)
  {
    Waypoints current = waypoints;
    int reduceIdx = findPointToReduce(current);
    while (reduceIdx >= 0)
    {
      current = current.remove(reduceIdx);
      reduceIdx = findPointToReduce(current);
    }
    return current;
  }

  /**
   * Finds a bend position of a {@link Waypoints} that can be removed because it lies on the line segment formed by
   * its previous and its next position.
   * 
   * @return the index of such a bend position or -1 if there is none
   */
  private static int findPointToReduce(Waypoints waypoints)
  {
    if (waypoints.size() < 3)
    {
      return -1;
    }
    for (int point = 1; point < waypoints.size() - 1; point++)
    {
      final Position p1 = waypoints.get(point - 1);
      final Position m = waypoints.get(point);
      final Position p2 = waypoints.get(point + 1);
      // Example: for (0,0), (50,0), (100,0) the middle point lies on the line between its
      // neighbours, so index 1 is returned.
      Line line = new Line(p1, p2);
      if (line.contains(m))
      {
        return point;
      }
    }
    return -1;
  }
  
  /**
   * Bounds and symbol of one end shape; the hotspot and border points come from the symbol's base
   * applied to those bounds.
   */
  public static class NeighborInfo
  {
    public static final Symbol FALLBACK_SYMBOL = new Symbol("", BaseSymbol.EVENT, Decorator.NO_DECORATOR);

    private final Bounds bounds;
    private final Symbol symbol;

    public NeighborInfo(Bounds bounds, Symbol symbol)
    {
      this.bounds = bounds;
      this.symbol = symbol;
    }

    Bounds getBounds()
    {
      return bounds;
    }

    Position getHotspotAbsolute()
    {
      return symbol.base().hotspot(bounds);
    }

    Position getBorderPointAbsolute(Position externalPosition)
    {
      return symbol.base().getBorderPosition(externalPosition, bounds);
    }
  }
}
