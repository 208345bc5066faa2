/*
 * Computes new waypoint lists for arcs in a diagram and wraps each one in a ZFArcPositionCommand,
 * or in ZFMoveCommand for subnet gates. Nothing is changed directly; callers run the returned
 * commands. Each routine first resolves the arc's tail and head neighbors through NeighborInfo
 * (bounds plus symbol), then places bend points. adjustEnds snaps the two end points onto the
 * neighbors' borders, and reducePolygon drops bend points that lie on a straight run. The only
 * instance state is the facade handed to every command; BREACH_DELTA is a shared static clearance
 * used by the orthogonal routing.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.visual.embedded.PositioningPolicy;
import ch.veltavan.ivy.components.visual.util.GatePositionAssistent;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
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

import java.util.ArrayList;
import java.util.List;

public class DefaultArcComputer
{
 /**
  * Passed unchanged into every command this class creates; it is not used for any computation
  * here.
  */
 private final ZFacade zFacade;
  
 /**
  * Clearance of 32 units that the breach routines keep between a detour segment and the nodes, and
  * that they add to the gap thresholds.
  */
 private static int BREACH_DELTA = 4*8;
 
  
  
  
	public DefaultArcComputer(ZFacade zFacade)
	{
		this.zFacade = zFacade;
		
	}
	
	/** Repositions an arc.
	 * If the arc has more than 2 waypoints, tries to resize it
	 * mainly vertically or horizontally along the
	 * movement of source or target or both
	 * 
	 * @param arcField The arc field to be re-positioned
	 * @return ZFArcPositionCommand re-positioning the arcField
	 */
	public ZFArcPositionCommand repositionArc(ZField arcField) 
	{
    // Assumes the arc's visual attribute is an ArcVisualAttr. Null or fewer than three points
    // means there are no bends, so the arc is redrawn straight; otherwise its existing bends are
    // adapted.
    Waypoints waypoints =  ((ArcVisualAttr)arcField.getVisualAttr()).getWaypoints();
    if (waypoints == null || waypoints.size() < 3) 
    {
			return computeDirectArcPos(arcField);
    }
    else {
    	return computeLongArcPos(arcField);
    }
	}	
	
	/**
	 * Moves an arc with all its points for the move delta
	 * @param arcField
	 * @param movedBy
	 * @return moved arc
	 */
	public ZFArcPositionCommand moveArc(ZField arcField, PositionDelta movedBy)
	{
	  Waypoints waypoints =  ((ArcVisualAttr)arcField.getVisualAttr()).getWaypoints();
    // Every point, including both ends, is shifted by the same delta, and the ends are not
    // re-fitted to the nodes' borders.
    waypoints = waypoints.shift(movedBy);
    return new ZFArcPositionCommand(arcField, zFacade, waypoints);
	}

	
	/**
	 * Breach an arc.
	 * @param arc
	 * @param verticalSwimlanes
	 * @return ZFArcPositionCommand
	 */
	public ZFArcPositionCommand breach(ZField arc, boolean verticalSwimlanes)
	{
	  // The result depends only on the current neighbor positions; any existing bends of the arc
	  // are discarded.
	  Waypoints reduced = getBreachWaypoints(arc, verticalSwimlanes);
	  return new ZFArcPositionCommand(arc, zFacade, reduced);
	}
	
	/**
   * Returns a new breached set of waypoints
   * @param arc
   * @param verticalSwimlanes
   * @return waypoints
   */
  public Waypoints getBreachWaypoints(ZField arc, boolean verticalSwimlanes)
  {
    // TAIL is treated as the anchor (source end) and HEAD as the target end throughout this class.
    NeighborInfo anchorInfo = new NeighborInfo(arc, Aspects.TAIL);
    NeighborInfo targetInfo = new NeighborInfo(arc, Aspects.HEAD);
    Position anchorPoint = anchorInfo.getHotspotAbsolute();  
    Position targetPoint = targetInfo.getHotspotAbsolute();  
    Size anchorSize = anchorInfo.getBounds().getSize();
    Size targetSize = targetInfo.getBounds().getSize();
    // Per-axis maximum of both sizes, e.g. 30x30 and 80x60 give 80x60, so thresholds fit the
    // larger node.
    Size maxDimension = new Size(Math.max(anchorSize.width, targetSize.width), Math.max(anchorSize.height, targetSize.height));
    // Absolute hotspot distances per axis, e.g. hotspots (100,100) and (110,300) give dx=10,
    // dy=200.
    PositionDelta deltaGap = new PositionDelta(Math.abs(anchorPoint.x-targetPoint.x),Math.abs(anchorPoint.y-targetPoint.y));
    // Routing starts from the straight hotspot-to-hotspot line; the breach methods insert bends at
    // indexes 1 and 2.
    Waypoints arcPoints = new Waypoints(anchorPoint, targetPoint);
    if (verticalSwimlanes) {
      arcPoints = breachVertically(maxDimension, deltaGap, arcPoints);
    }
    else {
      arcPoints = breachHorizontally(anchorSize, targetSize, maxDimension, deltaGap, arcPoints);
    }
    
    // remove superfluous segments
    arcPoints = reducePolygon(arcPoints);

    // Adjust ends
    arcPoints = adjustEnds(arcPoints, anchorInfo, targetInfo);
    
    return arcPoints;
  }

  private Waypoints breachHorizontally(Size anchorSize, Size targetSize, Size maxSize, PositionDelta deltaGap, Waypoints arcPoints)
  {
    // The cases are tested in order and the first match wins. Nodes that are nearly aligned on x
    // get a vertical detour beside both nodes: on the left when the source is above the target.
    // For example, x values 100 and 110 with width 80 give x = round(100 - 32 - 40).
    if (deltaGap.dx < maxSize.width/2 && arcPoints.getSourcePosition().y < arcPoints.getTargetPosition().y) 
    { 
      int x = GridUtil.roundToHalfMainGrid(Math.min(arcPoints.getSourcePosition().x, arcPoints.getTargetPosition().x) - BREACH_DELTA - maxSize.width/2);
      return breachUsingNewX(arcPoints, x);
    }
    else if (deltaGap.dx < maxSize.width/2) 
    { 
      int x = GridUtil.roundToHalfMainGrid(Math.max(arcPoints.getSourcePosition().x, arcPoints.getTargetPosition().x) + BREACH_DELTA - 1 + maxSize.width/2);
      return breachUsingNewX(arcPoints, x);
    }
    else if (deltaGap.dy < maxSize.height/2 && arcPoints.getSourcePosition().x < arcPoints.getTargetPosition().x) 
    { 
      int y = GridUtil.roundToHalfMainGrid(Math.max(arcPoints.getSourcePosition().y, arcPoints.getTargetPosition().y) + BREACH_DELTA + maxSize.height/2);
      return breachUsingNewY(arcPoints, y);
    }
    else if (deltaGap.dy < maxSize.height/2) 
    { 
      int y = GridUtil.roundToHalfMainGrid(Math.min(arcPoints.getSourcePosition().y, arcPoints.getTargetPosition().y) - BREACH_DELTA - maxSize.height/2);
      return breachUsingNewY(arcPoints, y);
    }
    else if (arcPoints.getSourcePosition().x < arcPoints.getTargetPosition().x && deltaGap.dx > maxSize.width + 2*BREACH_DELTA) 
    { 
      int x = GridUtil.roundToHalfMainGrid(
          (arcPoints.getSourcePosition().x + anchorSize.width/2 + arcPoints.getTargetPosition().x - targetSize.width/2) / 2);
      return breachUsingNewX(arcPoints, x);
    }
    else if (arcPoints.getSourcePosition().x < arcPoints.getTargetPosition().x && deltaGap.dy > maxSize.height + 2*BREACH_DELTA) 
    { 
      int y = GridUtil.roundToHalfMainGrid((arcPoints.getSourcePosition().y + arcPoints.getTargetPosition().y) / 2);
      return breachUsingNewY(arcPoints, y);
    }
    else if (arcPoints.getSourcePosition().y < arcPoints.getTargetPosition().y && deltaGap.dy > maxSize.height + 2*BREACH_DELTA) 
    { 
      int y = GridUtil.roundToHalfMainGrid((arcPoints.getSourcePosition().y + arcPoints.getTargetPosition().y) / 2);
      return breachUsingNewY(arcPoints, y);
    }
    else if (arcPoints.getSourcePosition().y < arcPoints.getTargetPosition().y && arcPoints.getSourcePosition().x > arcPoints.getTargetPosition().x) { 
      int y = GridUtil.roundToHalfMainGrid(arcPoints.getTargetPosition().y + BREACH_DELTA + targetSize.height/2);
      return breachUsingNewY(arcPoints, y);
    }
    else
    { 
      // No rule matched, so a single corner is added below or above the source at the target's
      // height: vertical first, then horizontal.
      Position p = new Position(arcPoints.getSourcePosition().x, arcPoints.getTargetPosition().y);
      return arcPoints.add(1, p);
    }
  }

  private Waypoints breachVertically(Size maxDimension, PositionDelta deltaGap, Waypoints arcPoints)
  {
    // Same scheme as the horizontal variant, but it only uses maxDimension and tests against half
    // a size plus half the clearance, e.g. 40 + 16 for width 80.
    if (arcPoints.getSourcePosition().y < arcPoints.getTargetPosition().y && deltaGap.dx < maxDimension.width/2 + BREACH_DELTA/2) 
    { 
      int x = GridUtil.roundToHalfMainGrid(Math.min(arcPoints.getSourcePosition().x, arcPoints.getTargetPosition().x) - BREACH_DELTA - maxDimension.width/2);
      return breachUsingNewX(arcPoints, x);
    }
    else if (deltaGap.dx < maxDimension.width/2 + BREACH_DELTA/2) 
    { 
      int x = GridUtil.roundToHalfMainGrid(Math.max(arcPoints.getSourcePosition().x, arcPoints.getTargetPosition().x) + BREACH_DELTA + maxDimension.width/2);
      return breachUsingNewX(arcPoints, x);
    }
    else if (arcPoints.getSourcePosition().x > arcPoints.getTargetPosition().x && deltaGap.dy < maxDimension.height/2 + BREACH_DELTA/2) 
    { 
      int y = GridUtil.roundToHalfMainGrid(Math.min(arcPoints.getSourcePosition().y, arcPoints.getTargetPosition().y) - BREACH_DELTA - maxDimension.height/2);
      return breachUsingNewY(arcPoints, y);
    }
    else if (deltaGap.dy < maxDimension.height/2 + BREACH_DELTA/2) 
    { 
      int y = GridUtil.roundToHalfMainGrid(Math.max(arcPoints.getSourcePosition().y, arcPoints.getTargetPosition().y) + BREACH_DELTA + maxDimension.height/2);
      return breachUsingNewY(arcPoints, y);
    }
    else if (arcPoints.getSourcePosition().y < arcPoints.getTargetPosition().y && deltaGap.dy > maxDimension.height + BREACH_DELTA) 
    { 
      int y = GridUtil.roundToHalfMainGrid((arcPoints.getSourcePosition().y + arcPoints.getTargetPosition().y) / 2);
      return breachUsingNewY(arcPoints, y);
    }
    else if (arcPoints.getSourcePosition().y > arcPoints.getTargetPosition().y && arcPoints.getSourcePosition().x < arcPoints.getTargetPosition().x) { 
      // The source is below and to the left of the target, so the vertical run is placed right of
      // the target, at target x plus clearance plus half the larger width.
      int x = GridUtil.roundToHalfMainGrid(arcPoints.getTargetPosition().x + BREACH_DELTA + maxDimension.width/2);
      return breachUsingNewX(arcPoints, x);
    }
    else if (arcPoints.getSourcePosition().y > arcPoints.getTargetPosition().y && deltaGap.dx > maxDimension.width + BREACH_DELTA) { 
      int x = GridUtil.roundToHalfMainGrid(arcPoints.getTargetPosition().x + BREACH_DELTA + maxDimension.width/2);
      return breachUsingNewX(arcPoints, x);
    }
    else
    { 
      // Fallback corner at the source's height under or over the target: horizontal first, then
      // vertical.
      Position p = new Position(arcPoints.getTargetPosition().x, arcPoints.getSourcePosition().y);
      return arcPoints.add(1, p);
    }
  }


  /**
   * Expects exactly the two end points. p1 is inserted at 1 and then p2 at 2, so the path runs
   * source, p1, p2, target with a vertical run at x.
   */
  private static Waypoints breachUsingNewX(Waypoints arcPoints, int x) {
    Position p1 = new Position(x, arcPoints.getSourcePosition().y);
    Position p2 = new Position(x, arcPoints.getTargetPosition().y);
    return arcPoints.add(1, p1).add(2, p2);
  }
  
  /**
   * Mirror of breachUsingNewX: two bends sharing y give a vertical-horizontal-vertical path.
   */
  private static Waypoints breachUsingNewY(Waypoints arcPoints, int y) {
    Position p1 = new Position(arcPoints.getSourcePosition().x, y);
    Position p2 = new Position(arcPoints.getTargetPosition().x, y);
    return arcPoints.add(1, p1).add(2, p2);
  }
  
  /**
   * The waypoints are computed here only to place gates; breach() computes the same route again
   * for the arc command. The list holds the arc command first, then the tail gate move and then
   * the head gate move, each present only when that node is a subnet.
   */
  public List<ZFFieldCommand> breachAndPositionGates(ZField arc, ZField headNode, ZField tailNode, boolean verticalSwimlanes)
  {
    Waypoints waypoints = getBreachWaypoints(arc, verticalSwimlanes);
    List<ZFFieldCommand> commands = new ArrayList<>();
    
    commands.add(breach(arc, verticalSwimlanes));
    
    if (ZClassType.valueOf(tailNode.getZClass()) == ZClassType.SUBNET) {
      Position tailPosition = waypoints.getSourcePosition();
      Position subnetPosition = GatePositionAssistent.getGatePositionOnSubnet(tailNode, tailPosition);
      PositioningPolicy policy = PositioningPolicy.bpmn();
      // The raw gate position taken from the arc's end point is aligned using the subnet's
      // internal view size and the BPMN policy's gate-to-border distance.
      subnetPosition = GatePositionAssistent.alignToInitPosition(tailNode.getZClass().getInternalView().getSize(), subnetPosition, policy.getGateCenterPositionDistanceToBorder());
      ZField gate = ArcMover.findGateToMove(arc, tailNode, Aspects.TAIL);
      commands.add(new ZFMoveCommand(gate, subnetPosition, zFacade));
    }
    if (ZClassType.valueOf(headNode.getZClass()) == ZClassType.SUBNET) {
      Position headPosition = waypoints.getTargetPosition();
      Position subnetPosition = GatePositionAssistent.getGatePositionOnSubnet(headNode, headPosition);
      PositioningPolicy policy = PositioningPolicy.bpmn();
      subnetPosition = GatePositionAssistent.alignToInitPosition(headNode.getZClass().getInternalView().getSize(), subnetPosition, policy.getGateCenterPositionDistanceToBorder());
      ZField gate = ArcMover.findGateToMove(arc, headNode, Aspects.HEAD);
      commands.add(new ZFMoveCommand(gate, subnetPosition, zFacade));
    }
    return commands;
  }

  /**
	 * Flatens a long arc into a direct arc
	 * @param arcField
	 * @return flatened arc command
	 */
	public ZFArcPositionCommand flaten(ZField arcField)
	{
	  // Same result as repositioning a bend-less arc: two border points facing each other's
	  // hotspot.
	  return computeDirectArcPos(arcField);
	}

	/** Moves a segment of an arc to a given position.
	 * @param arcField ZField containing the segment
	 * @param from Position the segment is moved to
	 * @param segmentIndex Index of the first point of the moved segment
	 * @return ZFArcPositionCommand New to be used to reroute the arc
	 */
	public ZFArcPositionCommand moveSegment(ZField arcField, Position from, int segmentIndex)
  {
    // segmentIndex must leave room for segmentIndex+1. p1 and p2 keep the original, unmoved
    // points; the overlap checks below use these.
    Waypoints waypoints = ((ArcVisualAttr)arcField.getVisualAttr()).getWaypoints();
    Position p1 = waypoints.get(segmentIndex);
    Position p2 = waypoints.get(segmentIndex+1);
    // if segment is vertical -> p1.x==p2.x
    if (p1.x == p2.x) {
      // we move the segment horizontal
      waypoints = waypoints.set(segmentIndex,  p1.moveToX(from.x));
      waypoints = waypoints.set(segmentIndex+1,  p2.moveToX(from.x));
    }
    else {
      // we move it vertical 
      waypoints = waypoints.set(segmentIndex,  p1.moveToY(from.y));
      waypoints = waypoints.set(segmentIndex+1,  p2.moveToY(from.y));
    }
    
    NeighborInfo anchorInfo = new NeighborInfo(arcField, Aspects.TAIL);
    NeighborInfo targetInfo = new NeighborInfo(arcField, Aspects.HEAD);
    boolean segmentStartOverlapped = false;
    boolean segmentEndOverlapped = false;    
    // If the moved segment starts at the first bend and that bend lay inside the anchor's bounds,
    // the bend is replaced by the segment's original end point.
    if (segmentIndex == 1)
    { 
      Bounds shape = anchorInfo.getBounds();
      if (shape.contains(p1))
      {
        waypoints = waypoints.set(segmentIndex, p2);
        segmentStartOverlapped = true;      
      }
    }
    // index of last bend point (without tail/head)
    int ptNb = waypoints.size() - 2;
    // The mirror case applies when the segment ends at the last bend, using the target's bounds.
    if (segmentIndex == ptNb - 1)
    { 
      Bounds shape = targetInfo.getBounds();
      if (shape.contains(p2))
      {
        waypoints = waypoints.set(segmentIndex+1, p1);
        segmentEndOverlapped = true;
      }
    }
    // Four points mean one middle segment between two bends; if both of its ends were inside the
    // nodes, the arc collapses to a straight line.
    if (waypoints.size() == 4 && segmentIndex == 1 && segmentStartOverlapped && segmentEndOverlapped) {
      // then make arc flat
      return flaten(arcField);
    }

    // adjust start and end
    waypoints = adjustEnds(waypoints, anchorInfo, targetInfo);
    // remove superfluous segments
    waypoints = reducePolygon(waypoints);
    return new ZFArcPositionCommand(arcField, zFacade, waypoints);
  }
	
	
	/**
	 * Returns true when the two elements are already connected, without looking at geometry.
	 * Otherwise it reports whether any other element's shape bounds intersect the new arc's
	 * waypoints.
	 */
	public boolean doesOverlap(ZObject source, ZObject target, ZObject newArc)
	{
	  NodeElement sourceElement = (NodeElement)ProcessElementFactory.create(source);
	  NodeElement targetElement = (NodeElement)ProcessElementFactory.create(target);
	  if (targetElement.isConnectedTo(sourceElement)) {
	    // excluded: arcs which are direct connected between 2 elements
	    return true;
	  }
	  
	  Waypoints waypoints = ((ArcVisualAttr)newArc.getField().getVisualAttr()).getWaypoints();
	  ch.veltavan.ivy.process.model.Process process = sourceElement.getRootProcess();
	  // Searches every ProcessElement of the root process except the source and target, and casts
	  // each candidate to NodeElement to look up its diagram shape.
	  List<ProcessElement> overlappingProcessElements = process.search().type(ProcessElement.class)
	          .and(candidate ->
	          {
	            if (sourceElement.equals(candidate) ||
	                targetElement.equals(candidate))
	            {
	              return false;
	            }
	            
	            DiagramShape shape = process.getDiagram().getShape((NodeElement)candidate);
	            return shape.getBounds().intersects(waypoints);
	          })
	          .find();
	  return !overlappingProcessElements.isEmpty();
	}

	
	private ZFArcPositionCommand computeDirectArcPos(ZField arcField)
	{
	  NeighborInfo anchorInfo = new NeighborInfo(arcField, Aspects.TAIL);
    NeighborInfo targetInfo = new NeighborInfo(arcField, Aspects.HEAD);
    // Each end becomes the point on its own node's border that faces the other node's hotspot, so
    // the result always has exactly two points.
    Position anchor = anchorInfo.getBorderPointAbsolute(targetInfo.getHotspotAbsolute());  
    Position target = targetInfo.getBorderPointAbsolute(anchorInfo.getHotspotAbsolute());  
    Waypoints waypoints = new Waypoints(anchor, target);
    return new ZFArcPositionCommand(arcField, zFacade, waypoints);
	}
	
	
	/** Resize a long arc */
	private ZFArcPositionCommand computeLongArcPos(ZField arcField)
	{
		Waypoints waypoints = ((ArcVisualAttr)arcField.getVisualAttr()).getWaypoints();
		NeighborInfo anchorInfo = new NeighborInfo(arcField, Aspects.TAIL);
    NeighborInfo targetInfo = new NeighborInfo(arcField, Aspects.HEAD);
    Position anchorHotspot = anchorInfo.getHotspotAbsolute();  
    Position targetHotspot = targetInfo.getHotspotAbsolute();	  

		// Adjustment of Start
		if (isHorizontal(waypoints, 0)) {
		  // A first segment within 4 units of horizontal is kept horizontal by moving bend 1 to
		  // the anchor hotspot's y. For example, the hotspot moves to y=120 and bend (200,100)
		  // becomes (200,120).
		  waypoints = waypoints.modify(1, point -> point.moveToY(anchorHotspot.y));
		}
		else if (isVertical(waypoints, 0)) {
      waypoints = waypoints.modify(1, point -> point.moveToX(anchorHotspot.x));
		}

		// Adjustment of End
		int endPoint = waypoints.size()-2;
		if (isHorizontal(waypoints, endPoint)) {
      waypoints = waypoints.modify(endPoint, point -> point.moveToY(targetHotspot.y));
		}
		else if (isVertical(waypoints, endPoint)) {
      waypoints = waypoints.modify(endPoint, point -> point.moveToX(targetHotspot.x));
		}
		
	  // adjust start and end
	  waypoints = adjustEnds(waypoints, anchorInfo, targetInfo);
	  
		// Non-annotation arcs lose bends that ended up inside either node. If two points remain,
		// the arc is redrawn straight, and otherwise the ends are fitted again because the first
		// outside point may have changed.
		if (ZClassType.valueOf(arcField.getZClass()) != ZClassType.ANNOTATION_ARC) {
		  waypoints = adjustHiddenWaypoints(waypoints, anchorInfo, targetInfo);
		  if (waypoints.size() < 3) {
		    return computeDirectArcPos(arcField);
		  }
		  waypoints = adjustEnds(waypoints, anchorInfo, targetInfo);
		}
		
	  // remove superfluous segments
    waypoints = reducePolygon(waypoints);
		
		return new ZFArcPositionCommand(arcField, zFacade, waypoints);
	}

  /**
   * Keeps both end points and copies only the bend points lying outside both the anchor and the
   * target bounds.
   */
  private static Waypoints adjustHiddenWaypoints(Waypoints waypoints, NeighborInfo anchorInfo, NeighborInfo targetInfo)
  {
    Bounds anchorBounds = anchorInfo.getBounds();
    Bounds targetBounds = targetInfo.getBounds();    
    Waypoints result = new Waypoints(waypoints.getSourcePosition(), waypoints.getTargetPosition());
    for(Position point : waypoints.getBendPositions())
    {
      if (!anchorBounds.contains(point) &&
          !targetBounds.contains(point))
      {
        result = result.add(point);
      }
    }
    return result;
  }
	
	private static Waypoints adjustEnds(Waypoints waypoints, NeighborInfo anchorInfo, NeighborInfo targetInfo)
	{
    // Arcs with no bends are returned as they are, so direct arcs keep the ends computed
    // elsewhere.
    if (waypoints.size() < 3) 
    {
      return waypoints;
    }
    // The source goes to the anchor border facing the first point outside the anchor. The target
    // is then fitted on the reversed list, which already carries the new source.
    Position position = findFirstPointOutside(waypoints, anchorInfo.getBounds());
    Position anchorBorderPoint = anchorInfo.getBorderPointAbsolute(position);
    waypoints = waypoints.setSourcePosition(anchorBorderPoint);
    position = findFirstPointOutside(waypoints.reverse(), targetInfo.getBounds());
    Position targetBorderPoint = targetInfo.getBorderPointAbsolute(position);
    return waypoints.setTargetPosition(targetBorderPoint);
	}

  private static Position findFirstPointOutside(Waypoints waypoints, Bounds bounds)
  {
    // Index 0 is skipped because it is the end being fitted. If every later point is inside, the
    // last point is returned: the target, or the source on a reversed list.
    for(Position position : waypoints.positionsFrom(1))
    {
      if (!bounds.contains(position))
      {
        return position;
      }
    }
    return waypoints.getTargetPosition();
  }

  static ZPath neighborZPath(ZField arcField, String aspect) 
  {
	 
    // The arc's port field for the aspect is matched against the owner's connected paths, and the
    // first connected path is used.
    ZField portField = arcField.getZClass().fieldWithAspect(aspect);
    ZPath pt = new ZPath(arcField, portField);
    List<ZPath> paths = arcField.getOwner().connectedPaths(pt);
    if (!paths.isEmpty()) 
    {
      return paths.get(0);
    }
    // else nicht korrekte Graphik
    assert false : "Arc is not connected";
    // With assertions disabled, a disconnected arc yields null here, and NeighborInfo then fails
    // on neighborPath.getField().
    return null;
	}
  
  /** Tests if segment is vertical */
  public boolean isVertical(Waypoints waypoints, int idx) 
  {
    // Uses a tolerance of 4 units, e.g. x values 100 and 104 count as vertical. idx+1 must be a
    // valid index.
    if (Math.abs(waypoints.get(idx).x - waypoints.get(idx+1).x) <= 4) 
    {
      return true;
    }
    return false;
  }

  /** Tests if segment is horizontal */
  public boolean isHorizontal(Waypoints waypoints, int idx) 
  {
    if (Math.abs(waypoints.get(idx).y - waypoints.get(idx+1).y) <= 4) 
    {
      return true;
    }
    return false;
  }

  /**
   * Repeatedly removes the first middle point that Line.contains reports on the line between its
   * neighbors and rescans after each removal. The loop ends because each pass shrinks the list or
   * finds nothing.
   */
  private Waypoints reducePolygon(Waypoints wayoints) {
    Waypoints current = wayoints;
    for (int reduceIdx = findPointToReduce(current); reduceIdx >=0; reduceIdx = findPointToReduce(current)) 
    {
      current = current.remove(reduceIdx);
    }
    return current;
  }

  /** Finds a point to reduce. Returns -1 if no point could be found.*/
  private static int findPointToReduce(Waypoints waypoints) 
  {
    // nothing to reduce if part of a line or less
    if (waypoints.size() < 3) 
    {
      return -1; 
    }
    // Only inner points are candidates, so the two end points are never removed.
    for( int point = 1; point < waypoints.size() - 1; point++ ) 
    {
      Position p1 = waypoints.get(point - 1);
      Position m = waypoints.get(point);
      Position p2 = waypoints.get(point + 1);
      Line line = new Line(p1, p2);
      if (line.contains(m))
      {
          return point;
      }
    }
    return -1;
  }
  /**
   * Reduces the neighbor at one end of an arc to bounds plus a symbol, for hotspot and border
   * queries.
   */
  private static class NeighborInfo 
  {
    /**
     * Shape used when an end has no real node outline; its base supplies the hotspot and border
     * math for point-like bounds.
     */
    private static final Symbol FALLBACK_SYMBOL = new Symbol("", BaseSymbol.START_EVENT, Decorator.NO_DECORATOR);

    private Bounds bounds;
    private Symbol symbol;
    
    NeighborInfo(ZField arcField, String aspect) 
    {
      ZPath neighborPath = neighborZPath(arcField, aspect);
      ZField neighborField = neighborPath.getField();
      ZField neighborGate = neighborPath.getSubField();
      VisualAttr va = neighborField.getVisualAttr();
      // The neighbor is itself an arc, so the end attaches to that arc's midpoint as zero-size
      // bounds.
      if (va instanceof ArcVisualAttr)
      {
        symbol = FALLBACK_SYMBOL;
        Position position = ((ArcVisualAttr)va).getWaypoints().intermediate(0.5);
        bounds = new Bounds(position, Size.EMPTY);
      }
      else
      {
        // A non-null foot for the connected gate means the end attaches at the node position
        // shifted by that foot, again as zero-size bounds; otherwise the node's own bounds and
        // symbol are used.
        PositionDelta foot = va.getFoot(neighborGate);
        if (foot == null)
        {
          symbol = toSymbol(va);
          bounds = va.getBounds();
        }
        else
        {
          symbol = FALLBACK_SYMBOL;
          Position position = va.position().shift(foot);
          bounds = new Bounds(position, Size.EMPTY);
        }
      }
    }
    
    Bounds getBounds()
    {
      return bounds;
    }

    Position getHotspotAbsolute()
    {
      // The symbol's base shape decides where inside the bounds the hotspot lies.
      return symbol.base().hotspot(bounds);
    }
    
    Position getBorderPointAbsolute(Position externalPosition)
    {
      // Gives the point on the bounds' border, as defined by the symbol's base shape, facing
      // externalPosition.
      return symbol.base().getBorderPosition(externalPosition, bounds);
    }

    private static Symbol toSymbol(VisualAttr visualAttr)
    {
      Symbol symbol = visualAttr.getSymbol();
      if (symbol == null)
      {
        return FALLBACK_SYMBOL;
      }
      return symbol;
    }
  }
  
/** Utility to create Arc Data for the Copy operation.
 * @param visualAttr  Arc visual attributes to be copied
 * @param firstSegment first segment to be kept
 * @param lastSegment  last segment to be kept
 * @return new ArcVisualAttr for arc to be copied
 */
    public static ArcVisualAttr copyArcVisualAttr(ArcVisualAttr visualAttr, int firstSegment, int lastSegment) 
    { 
      // The clone is reassigned to the parameter, so setWaypoints is applied to the clone rather
      // than to the object passed in.
      visualAttr = (ArcVisualAttr) visualAttr.cloneWithMap(null);
      visualAttr.setWaypoints(visualAttr.getWaypoints().segmentsBetween(firstSegment, lastSegment));
      return visualAttr;
    }
}
