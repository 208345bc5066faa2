/*
 * Edits the schema of the node behind a diagram shape: its size, position, icon, label text and
 * label offset, and its removal from the parent process. The constructor finds the node once by
 * the shape's pid. A move keeps the attached sequence flows in step. Each incoming or outgoing
 * flow that is not listed in notAdjustEdges has its node end reset to the old center and is then
 * rerouted by DefaultArcComputer. The overloads without an exclusion list pass an empty one.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.edge.service.compute.DefaultArcComputer;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShapeOperator;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.LabelCalc;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.adapter.visual.PointAdapter;
import ch.veltavan.ivy.process.schema.adapter.visual.PointPosDeltaSchemaAdapter;
import ch.veltavan.ivy.process.schema.adapter.visual.SizeAdapter;
import ch.veltavan.ivy.process.schema.visual.NodeShapeSchema;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class DiagramShapeOperatorS implements DiagramShapeOperator
{
  private final DiagramShape shape;
  protected final NodeS node;

  public DiagramShapeOperatorS(DiagramShape shape, BaseProcess process)
  {
    this.shape = shape;
    // The node is looked up once and kept. The cast requires the NodeElement found to be a NodeS.
    this.node = (NodeS) process.search()
            .pid(shape.getPid())
            .type(NodeElement.class)
            .findOne();
  }

  @Override
  public void resize(Size newSize)
  {
    NodeShapeSchema visual = node.getSchema().visual;
    visual.size = new SizeAdapter().toSchema(newSize);
  }

  @Override
  public void  move(PositionDelta delta)
  {
    move(delta, List.of());
  }

  @Override
  public void move(PositionDelta delta, List<PID> notAdjustEdges)
  {
    // The shifted bounds are used only for their center; for example, a shape centered at (100,50)
    // moved by (20,-10) is moved to (120,40).
    Bounds moved = this.shape.getBounds().shift(delta);
    this.moveTo(moved.getCenter(), notAdjustEdges);
  }

  @Override
  public void moveTo(Position newCenter)
  {
    moveTo(newCenter, List.of());
  }

  @Override
  public void moveTo(Position newCenter, List<PID> notAdjustEdges)
  {
    // The old center is taken before the bounds change; it is used to rebuild the incoming and
    // outgoing waypoints as they were before the move.
    var before = this.shape.getBounds().getCenter();
    NodeShapeSchema visual = node.getSchema().visual;

    shape.getBounds().moveCenterTo(newCenter);
    // The shape's bounds and the schema's at point both receive the new center.
    visual.at = new PointAdapter().toSchema(newCenter);

    // incoming edges
    for (SequenceFlow in : node.getIncoming())
    {
      // A flow whose pid is listed keeps its waypoints exactly as they are.
      if (notAdjustEdges.contains(in.getPid()))
      {
        continue;
      }

      // The target end is set back to the old center, so the arc computer starts from the geometry
      // as it was before the move.
      Waypoints pointsBeforeMove = in.getWaypoints().setTargetPosition(before);
      var updated = new DefaultArcComputer(in, pointsBeforeMove).repositionArc();
      in.setWaypoints(updated);
    }

    // outgoing edges
    for (SequenceFlow out : node.getOutgoing())
    {
      if (notAdjustEdges.contains(out.getPid()))
      {
        continue;
      }

      // For outgoing flows the node is the source end, so the old center goes there.
      Waypoints pointsBeforeMove = out.getWaypoints().setSourcePosition(before);
      var updated = new DefaultArcComputer(out, pointsBeforeMove).repositionArc();
      out.setWaypoints(updated);
    }
  }

  @Override
  public void remove()
  {
    // When no node was found, remove does nothing.
    if (node == null)
    {
      return;
    }
    node.getParentProcess().remove().element(node);
  }

  @Override
  public void changeSymbol(Symbol symbol)
  {
    NodeShapeSchema visual = node.getSchema().visual;
    // A null symbol, or a symbol without a decorator, clears the icon to null. Otherwise the
    // decorator URI is stored as an ASCII string.
    visual.icon = Optional.ofNullable(symbol)
            .map(Symbol::decorator)
            .map(d -> d.uri().toASCIIString())
            .orElse(null);
  }

  @Override
  public PositionDelta setLabel(String text)
  {
    var relative = shape.getLabel().getPositionDelta();
    // If the name is unchanged, the current label delta is returned and the node is not touched.
    if (Objects.equals(node.getName(), text))
    {
      return relative;
    }
    var labelCalc = new LabelCalc(shape.getBounds().getSize());
    // This must be checked before the rename. A label that was bottom-centered gets a new
    // bottom-centered delta from LabelCalc, based on the shape size. Any other placement is kept.
    var wasBottomCentered = labelCalc.isBottomCentered(relative);
    node.setName(text);
    if (wasBottomCentered)
    {
      return labelCalc.bottomCenteredLabel();
    }
    return relative;
  }

  @Override
  public void moveLabelTo(PositionDelta newPositionRelativeToElementCenter)
  {
    NodeShapeSchema visual = node.getSchema().visual;
    // The delta is stored relative to the node center, not as an absolute position.
    visual.labelOffset = new PointPosDeltaSchemaAdapter().toSchema(newPositionRelativeToElementCenter);
  }

}
