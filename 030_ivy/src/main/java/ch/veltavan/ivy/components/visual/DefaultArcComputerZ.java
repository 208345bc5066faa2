/*
 * Recomputes an arc's waypoints and wraps the result in a command that applies them through the
 * facade. The arc is handed to the generic computer as four lambdas: its current waypoints,
 * whether it is an annotation arc, and what lies at its tail and its head. Each end is resolved
 * through the owner's connected paths to a neighbour. That neighbour is described as bounds plus a
 * symbol: a whole node, a single gate point on a node, or the middle of another arc.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.model.diagram.edge.service.compute.DefaultArcComputer;
import ch.veltavan.ivy.process.model.diagram.edge.service.compute.DefaultArcComputer.NeighborInfo;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.List;

public class DefaultArcComputerZ
{
  private final ZFacade zFacade;

  public DefaultArcComputerZ(ZFacade zFacade)
  {
    this.zFacade = zFacade;
  }

  public ZFArcPositionCommand repositionArc(ZField arcField)
  {
    // Only builds the command; the waypoints reach the arc when the caller runs the returned
    // command.
    Waypoints wp = compute(arcField).repositionArc();
    return new ZFArcPositionCommand(arcField, zFacade, wp);
  }

  private DefaultArcComputer compute(ZField arcField)
  {
    // The lambdas read the arc lazily, each time the computer calls them, not when it is built.
    return new DefaultArcComputer(
            () -> ((ArcVisualAttr)arcField.getVisualAttr()).getWaypoints(),
            () -> ZClassType.valueOf(arcField.getZClass()) == ZClassType.ANNOTATION_ARC,
            () -> fieldInfo(arcField, Aspects.TAIL),
            () -> fieldInfo(arcField, Aspects.HEAD));
  }

  private static NeighborInfo fieldInfo(ZField arcField, String aspect)
  {
    ZPath neighborPath = neighborZPath(arcField, aspect);
    // An unconnected end is treated like a neighbour that is no node: empty bounds, fallback symbol.
    if (neighborPath == null)
    {
      // No connection found for this aspect, so the neighbour has empty bounds and the fallback
      // symbol.
      return new NeighborInfo(Bounds.EMPTY, NeighborInfo.FALLBACK_SYMBOL);
    }
    ZField neighborField = neighborPath.getField();
    ZField neighborGate = neighborPath.getSubField();
    VisualAttr va = neighborField.getVisualAttr();

    Symbol symbol;
    Bounds bounds;
    // An arc attached to another arc aims at a zero-sized point at ratio 0.5 along that arc's
    // waypoints.
    if (va instanceof ArcVisualAttr)
    {
      symbol = NeighborInfo.FALLBACK_SYMBOL;
      Position position = ((ArcVisualAttr) va).getWaypoints().intermediate(0.5D);
      bounds = new Bounds(position, Size.EMPTY);
    }
    else
    {
      // The gate's foot is an offset from the node's position; for a NodeVisualAttr, getFoot also
      // searches its successor chain.
      PositionDelta foot = va.getFoot(neighborGate);
      if (foot == null)
      {
        symbol = toSymbol(va);
        bounds = va.getBounds();
      }
      else
      {
        // A gate with a foot is treated as a zero-sized point, so the arc aims at that spot rather
        // than at the node's outline.
        symbol = NeighborInfo.FALLBACK_SYMBOL;
        Position position = va.position().shift(foot);
        bounds = new Bounds(position, Size.EMPTY);
      }
    }
    return new NeighborInfo(bounds, symbol);
  }

  static ZPath neighborZPath(ZField arcField, String aspect)
  {
    // The port field is the arc class's field carrying the given aspect, so TAIL and HEAD each
    // give a different end.
    ZField portField = arcField.getZClass().fieldWithAspect(aspect);
    ZPath pt = new ZPath(arcField, portField);
    List<ZPath> paths = arcField.getOwner().connectedPaths(pt);
    if (!paths.isEmpty())
    {
      // With several connected paths only the first is used.
      return paths.get(0);
    }
    return null;
  }

  private static Symbol toSymbol(VisualAttr visualAttr)
  {
    Symbol symbol = visualAttr.getSymbol();
    if (symbol == null)
    {
      // Keeps the computer from receiving a null symbol when the neighbour has none set.
      return NeighborInfo.FALLBACK_SYMBOL;
    }
    return symbol;
  }

}
