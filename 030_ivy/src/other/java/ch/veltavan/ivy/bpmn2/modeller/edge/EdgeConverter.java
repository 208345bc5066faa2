/*
 * Converts BPMN edge elements into arcs of an ivy process and lays out each arc's course from the
 * waypoints of its BPMN diagram edge. getConverter asks a static list of strategies, in order,
 * whether they accept the first element of a collection. The caller then passes an EdgeEnvironment
 * to convert, which stores it in env before the subclass runs. Subclasses connect the converted
 * source and target nodes, which records composite gates in the shared environment maps. They then
 * call appendBpmnEdgeCourseToArc, which rounds, polishes and snaps the waypoints, places composite
 * gates, adds inner points as kinks and repositions the arc.
 */
package ch.veltavan.ivy.bpmn2.modeller.edge;

import ch.veltavan.ivy.bpmn2.EmfUtil;
import ch.veltavan.ivy.bpmn2.modeller.BaseElementConverter;
import ch.veltavan.ivy.bpmn2.modeller.ConverterEnvironment;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFSendToCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.visual.DefaultArcComputer;
import ch.veltavan.ivy.components.visual.ZFAddKinkCommand;
import ch.veltavan.ivy.components.visual.ZFArcRepositionCommand;
import ch.veltavan.ivy.components.visual.ZFFieldFootCommand;
import ch.veltavan.ivy.components.visual.ZFMoveCommand;
import ch.veltavan.ivy.components.visual.util.GatePositionAssistent;
import ch.veltavan.ivy.components.visual.util.GridUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.di.BPMNEdge;
import org.eclipse.dd.dc.Point;

public abstract class EdgeConverter
{
  /**
   * Order matters because getConverter returns the first strategy that accepts. The same instances
   * serve every call, so each convert call overwrites their env field.
   */
  private static final List<EdgeConverter> EDGE_CONVERTER_STRATEGIES = Arrays.<EdgeConverter>asList(
          new SequenceFlowConverter(),
          new MessageFlowConverter(),
          new AssociationConverter(),
          new DataAssociationConverter());

  /**
   * Null until convert(BaseElement, EdgeEnvironment) sets it, so the helpers below work only while
   * a convert call is running.
   */
  protected EdgeEnvironment env;

  /**
   * State shared by all converters of one process: the node lookup, plus gate maps that
   * connectWithArc fills and appendBpmnEdgeCourseToArc reads.
   */
  public static class EdgeEnvironment
  {
    /**
     * Wrapped unmodifiable in the constructor; keyed by BPMN node element, it gives the field
     * already created for that node.
     */
    final Map<BaseElement, ZField> nodeElementToZField;
    final ConverterEnvironment converter;
    // maps between a composite and its first and last subnet gate
    final Map<ZField, ZField> compositeToInGate = new HashMap<>();
    /**
     * Keyed by a composite that starts an arc; the value is the first start gate from the connect
     * result, moved later to where the arc leaves the composite.
     */
    final Map<ZField, ZField> compositeToOutGate = new HashMap<>();

    public EdgeEnvironment(ConverterEnvironment env, Map<BaseElement, ZField> nodeElementToZField)
    {
      this.converter = env;
      this.nodeElementToZField = Collections.unmodifiableMap(nodeElementToZField);
    }
  }
  
  /**
   * Only the first element is examined, so the collection is expected to hold elements of one
   * kind. Returns null when the collection is empty or no strategy accepts that element.
   */
  public static EdgeConverter getConverter(Collection<? extends BaseElement> elements)
  {
    if (elements.isEmpty())
    {
      return null;
    }
    BaseElement firstElement = elements.iterator().next();
    for(EdgeConverter converter : EDGE_CONVERTER_STRATEGIES)
    {
      if (converter.canConvert(firstElement))
      {
        return converter;
      }
    }
    return null;
  }

  /**
   * @return true is this converters handles the especific element, false if not
   */
  abstract boolean canConvert(BaseElement element);

  abstract void convert(BaseElement element);

  /**
   * Final so env is always set before the subclass's convert runs.
   */
  public final void convert(BaseElement element, EdgeEnvironment environment)
  {
    this.env = environment;
    this.convert(element);
  }

  /**
   * Throws a RuntimeException when either end has no converted node. The gate maps are updated
   * before the BPMN id and description are copied onto the new arc.
   */
  protected final ZField connectWithArc(BaseElement connector, BaseElement source, BaseElement target)
  {
    ZField start = env.nodeElementToZField.get(source);
    ZField end = env.nodeElementToZField.get(target);

    if ((start == null) || (end == null))
    {
      throw new RuntimeException(
              "Can not connect as there was no node converted for source '" + source + "' and target '" + target + "'.");
    }

    ch.veltavan.ivy.components.ProcessBuilder.ConnectResult result = env.converter.getProcessBuilder().connectWithArc(env.converter.getProcessZClass(), start, end);
    updateCompositeToGateMappings(start, end, result);
    ZField arc = result.getArc();
    BaseElementConverter.applyBpmnId(connector, arc, env.converter);
    BaseElementConverter.applyDescription(connector, arc, env.converter);
    return arc;
  }

  /**
   * Records only the first gate of each list; a later connection involving the same composite
   * replaces the earlier entry, because HashMap.put overwrites.
   */
  private void updateCompositeToGateMappings(ZField start, ZField end, ch.veltavan.ivy.components.ProcessBuilder.ConnectResult result)
  {
    List<ZField> gatesOfStart = result.getGatesOfStart();
    List<ZField> gatesOfEnd = result.getGatesOfEnd();
    if (gatesOfStart != null && !gatesOfStart.isEmpty())
    {
      env.compositeToOutGate.put(start, gatesOfStart.get(0));
    }
    if (gatesOfEnd != null && !gatesOfEnd.isEmpty())
    {
      env.compositeToInGate.put(end, gatesOfEnd.get(0));
    }
  }

  /**
   * Unlike connectWithArc, an end without a converted node makes this a silent no-op rather than
   * an error.
   */
  protected final void appendBpmnEdgeCourseToArc(BPMNEdge edge, ZField arc, BaseElement source, BaseElement target)
  {
    ZField start = env.nodeElementToZField.get(source);
    ZField end = env.nodeElementToZField.get(target);
    if (start == null || end == null)
    {
      return;
    }
    appendBpmnEdgeCourseToArc(edge, arc, target, start, end);
  }

  /**
   * Each step depends on the one before. Points are reversed when the diagram edge starts at the
   * model target, so they run from start to end. Polishing comes before snapping, so the snapped
   * first and last points are final. Gates are placed from those snapped points, and only after
   * that are the end points dropped. Annotation arcs keep every point as a kink and go to the
   * back; all other arcs go to the front.
   */
  protected void appendBpmnEdgeCourseToArc(BPMNEdge edge, ZField arc, BaseElement target, ZField start, ZField end)
  {
    if (edge == null || arc == null)
    {
      return;
    }
    
    // A null edge or arc has already returned above, so the waypoint list is read only for a real
    // diagram edge.
    java.awt.Polygon vertices = convertWayPoints(edge.getWaypoint());
    if (target != null)
    {
      boolean isReverse = EmfUtil.isMatchingProxy(edge.getSourceElement(), target);
      if (isReverse)
      {
        vertices = reverse(vertices);
      }
    }
    
    vertices = ArcPolisher.polishAndSimplifyArc(vertices);
    
    // Each end is snapped relative to its own node: the start against start, the end against end.
    vertices = ArcPolisher.adjustArcStartToGrid(vertices, getAdjustment(start, firstPoint(vertices)));
    vertices = ArcPolisher.adjustArcEndToGrid(vertices, getAdjustment(end, lastPoint(vertices)));
      
    if (!isAnnotationArc(arc))
    {
      if (!isMessageFlow(arc))
      {
        applyGatePositionOnElement(start, env.compositeToOutGate.get(start), firstPoint(vertices));
        applyGatePositionOnElement(end, env.compositeToInGate.get(end), lastPoint(vertices));
      }
      // Message flows skip gate placement, since their ends are not recorded in the composite gate
      // maps, but they still lose their end points.
      vertices = removeStartAndEnd(vertices);
    }
    
    appendKinks(arc, vertices);

    ZFacade zFacade = env.converter.getZFacade();
    DefaultArcComputer arcComputer = new DefaultArcComputer(zFacade);
    new ZFArcRepositionCommand(arc, arcComputer, zFacade).execute();
    if (isAnnotationArc(arc))
    {
      ZFSendToCommand.sendToBack(arc, zFacade).execute();
    }
    else
    {
      ZFSendToCommand.sendToFront(arc, zFacade).execute();
    }
  }

  /**
   * Math.round maps each float coordinate to an int, e.g. 10.5 becomes 11 and 10.4 becomes 10.
   */
  protected static final java.awt.Polygon convertWayPoints(List<Point> wayPoints)
  {
    java.awt.Polygon vertices = new java.awt.Polygon();
    for (Point wayPoint : wayPoints)
    {
      vertices.addPoint(Math.round(wayPoint.getX()), Math.round(wayPoint.getY()));
    }
    return vertices;
  }

  /**
   * Reverse order of arc points, e.g. due to swapping source with target
   */
  private static java.awt.Polygon reverse(java.awt.Polygon vertices)
  {
    java.awt.Polygon reversed = new java.awt.Polygon();
    for (int i = vertices.npoints - 1; i >= 0; --i)
    {
      reversed.addPoint(vertices.xpoints[i], vertices.ypoints[i]);
    }
    return reversed;
  }

  /**
   * Reads index 0, so the polygon must hold at least one point.
   */
  private static java.awt.Point firstPoint(java.awt.Polygon vertices)
  {
    return new java.awt.Point(vertices.xpoints[0], vertices.ypoints[0]);
  }

  private static java.awt.Point lastPoint(java.awt.Polygon vertices)
  {
    return new java.awt.Point(vertices.xpoints[vertices.npoints-1], vertices.ypoints[vertices.npoints-1]);
  }

  private static boolean isAnnotationArc(ZField arc)
  {
    if (ZClassType.valueOf(arc.getZClass()) == ZClassType.ANNOTATION_ARC)
    {
      return true;
    }
    return false;
  }

  private static boolean isMessageFlow(ZField arc)
  {
    if (ZClassType.valueOf(arc.getZClass()) == ZClassType.MESSAGE_FLOW_ARC)
    {
      return true;
    }
    return false;
  }

  /**
   * Does nothing when no gate is recorded for the node. Otherwise it moves the gate inside the
   * subnet to the position derived from the border point. It then sets the gate's foot on the node
   * relative to the node's position; border (130,100) with position (100,100) gives foot (30,0).
   */
  private void applyGatePositionOnElement(ZField nodeElement, ZField gate, java.awt.Point borderPosition)
  {
    if (gate == null)
    {
      return;
    }
    java.awt.Point gatePositionInternal = GatePositionAssistent.getGatePositionOnSubnet(nodeElement, borderPosition);
    new ZFMoveCommand(gate, gatePositionInternal, env.converter.getZFacade()).execute();

    java.awt.Point nodeElementPosition = nodeElement.getVisualAttr().position();
    java.awt.Point footPosition = new java.awt.Point(borderPosition.x - nodeElementPosition.x, borderPosition.y - nodeElementPosition.y);
    new ZFFieldFootCommand(nodeElement, gate, footPosition, env.converter.getZFacade()).execute();
  }

  /**
   *
   * @param gridAdjustedElement is the element on which the arc point is placed.
   *            Expects gridAdjustedElement to have even width/height.
   * @param arcPoint is the first or last point of an arc
   * @return the adjustment which needs to be applied.
   */
  private java.awt.Point getAdjustment(ZField gridAdjustedElement, java.awt.Point arcPoint)
  {
    // Three stages run in turn, and each replaces an axis only when the adjustment so far lies
    // outside the tolerance. The order is node border, then position(), then the grid.
    ch.veltavan.ivy.components.visual.VisualAttr nodeVisualAttr = gridAdjustedElement.getVisualAttr();
    java.awt.Point adjustment = getAdjustmentToElementBorders(arcPoint, nodeVisualAttr);
    adjustment = getAdjustmentToElementCenterIfOutsideTolerance(arcPoint, nodeVisualAttr, adjustment);
    adjustment = getGridAdjustmentIfOutsideTolerance(arcPoint, adjustment);
    return adjustment;
  }

  /**
   * The side on each axis is chosen by comparing the point with position(). Example: top-left
   * (80,80), size 40x40, position (100,100) and point (118,105) give x = 80+40-118 = 2 and y =
   * 80+40-105 = 15.
   */
  private java.awt.Point getAdjustmentToElementBorders(java.awt.Point arcPoint,
          ch.veltavan.ivy.components.visual.VisualAttr nodeVisualAttr)
  {
    java.awt.Point adjustment = new java.awt.Point(0, 0);
    boolean adjustToEast = nodeVisualAttr.position().x < arcPoint.x;
    if (adjustToEast)
    {
      adjustment.x = nodeVisualAttr.getTopLeftPosition().x + nodeVisualAttr.getDimension().width - arcPoint.x;
    }
    else
    {
      adjustment.x = nodeVisualAttr.getTopLeftPosition().x - arcPoint.x;
    }

    boolean adjustToSouth = nodeVisualAttr.position().y < arcPoint.y;
    if (adjustToSouth)
    {
      adjustment.y = nodeVisualAttr.getTopLeftPosition().y + nodeVisualAttr.getDimension().height - arcPoint.y;
    }
    else
    {
      adjustment.y = nodeVisualAttr.getTopLeftPosition().y - arcPoint.y;
    }
    return adjustment;
  }

  /**
   * Continuing with grid size 10, the tolerance is 6. x = 2 stays, while y = 15 exceeds it and
   * becomes 100-105 = -5.
   */
  private java.awt.Point getAdjustmentToElementCenterIfOutsideTolerance(java.awt.Point arcPoint,
          ch.veltavan.ivy.components.visual.VisualAttr nodeVisualAttr, java.awt.Point adjustment)
  {
    java.awt.Point newAdjustment = new java.awt.Point(adjustment);
    boolean arcPointWithinXTolerance = Math.abs(newAdjustment.x) <= adjustmentToleranceX();
    if (!arcPointWithinXTolerance)
    {
      newAdjustment.x = nodeVisualAttr.position().x - arcPoint.x;
    }
    boolean arcPointWithinYTolerance = Math.abs(adjustment.y) <= adjustmentToleranceY();
    if (!arcPointWithinYTolerance)
    {
      newAdjustment.y = nodeVisualAttr.position().y - arcPoint.y;
    }
    return newAdjustment;
  }

  /**
   * A fallback for axes that are still too far from the node, snapping the point to
   * GridUtil.roundToGrid of its coordinate. In the example, (2,-5) is within 6 on both axes and
   * stays unchanged.
   */
  private java.awt.Point getGridAdjustmentIfOutsideTolerance(java.awt.Point arcPoint, java.awt.Point adjustment)
  {
    java.awt.Point newAdjustment = new java.awt.Point(adjustment);
    boolean arcPointWithinXTolerance = Math.abs(newAdjustment.x) <= adjustmentToleranceX();
    if (!arcPointWithinXTolerance)
    {
      newAdjustment.x = GridUtil.roundToGrid(arcPoint.x, env.converter.getGridSize().width) - arcPoint.x;
    }
    boolean arcPointWithinYTolerance = Math.abs(adjustment.y) <= adjustmentToleranceY();
    if (!arcPointWithinYTolerance)
    {
      newAdjustment.y = GridUtil.roundToGrid(arcPoint.y, env.converter.getGridSize().height) - arcPoint.y;
    }
    return newAdjustment;
  }

  /**
   * Grid width 10 gives 10/2+1 = 6, and the check uses <=, so an offset of exactly 6 still counts
   * as within tolerance.
   */
  private int adjustmentToleranceX()
  {
    // Expects even gridSize.width
    return (env.converter.getGridSize().width / 2) + 1;
  }

  private int adjustmentToleranceY()
  {
    // Expects even gridSize.height
    return (env.converter.getGridSize().height / 2) + 1;
  }

  /**
   * Keeps only the inner points: 4 points give 2, and fewer than 3 points give an empty polygon.
   */
  private static java.awt.Polygon removeStartAndEnd(java.awt.Polygon vertices)
  {
    java.awt.Polygon reduced = new java.awt.Polygon();
    for (int i = 1; i < vertices.npoints - 1; ++i)
    {
      reduced.addPoint(vertices.xpoints[i], vertices.ypoints[i]);
    }
    return reduced;
  }

  private void appendKinks(ZField arc, java.awt.Polygon vertices)
  {
    for (int i = 0; i < vertices.npoints; ++i)
    {
      // Indices start at 1 and rise with i, so the kinks keep the order of the waypoints.
      int kinkIndex = i + 1;
      new ZFAddKinkCommand(arc, kinkIndex, new java.awt.Point(vertices.xpoints[i], vertices.ypoints[i]), false, env.converter.getZFacade()).execute();
    }
  }

  
}
