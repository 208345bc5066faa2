/*
 * Converts a node's label offset between the diagram model and the JSON "labelOffset" value used
 * by ShapeVisualIO. write builds the default node that DefaultNodeService derives for the node,
 * sized and named like the node, and compares label position deltas. It returns the offset only
 * when the deltas differ. read parses the same x/y object back into a PositionDelta and applies it
 * through a shape operator bound to the diagram's root process.
 */
package ch.veltavan.ivy.process.io.acl.diagram.shape;

import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.diagram.DiagramShapeOperatorZ;
import ch.veltavan.ivy.process.io.acl.DefaultNodeService;
import ch.veltavan.ivy.process.io.acl.diagram.value.JPosition;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Label;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;
import java.util.Optional;

class LabelIO
{
  public static Optional<Position> write(NodeElement node)
  {
    Label label = node.getShape().getLabel();
    // An empty label never writes an offset, whatever its delta is.
    if (label.isEmpty())
    {
      return Optional.empty();
    }

    // The default gets the node's bounds size and the node's name as label text before its delta
    // is read, so the comparison is against a default of the same size and text.
    NodeElement defNode = DefaultNodeService.defaultOf(node, def ->
    {
      def.getShape().resize(node.getShape().getBounds().getSize());
      Label defLabel = def.getShape().getLabel();
      defLabel.setText(node.getName());
    });

    PositionDelta delta = label.getPositionDelta();
    // Objects.equals also treats two null deltas as equal; for example node delta (0,20) against
    // default delta (0,20) gives empty, and (5,20) gives Position(5,20).
    if (Objects.equals(delta, defNode.getShape().getLabel().getPositionDelta()))
    {
      return Optional.empty();
    }
    // The delta is carried as a Position so that JPosition can serialize it as an {x, y} object.
    return Optional.of(new Position(delta.dx, delta.dy));
  }

  public static void read(NodeElement node, JsonNode offset)
  {
    // A null or non-object offset yields empty, and the label is left where it is.
    new JPosition().toValue(offset)
    .map(pos -> new PositionDelta(pos.x, pos.y))
    .ifPresent(delta -> moveLabelTo(node.getShape(), delta));
  }

  private static void moveLabelTo(DiagramShape shape, PositionDelta delta)
  {
    // The operator needs the diagram's root process, cast to ProcessZ.
    DiagramShapeOperatorZ operator = new DiagramShapeOperatorZ(shape, (ProcessZ) shape.getDiagram().getProcess().getRootProcess());
    operator.moveLabelTo(delta);
  }
}
