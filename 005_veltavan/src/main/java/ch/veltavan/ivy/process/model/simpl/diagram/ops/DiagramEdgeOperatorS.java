/*
 * Edits the schema of the connector behind a diagram edge: where its label sits and where the edge
 * bends. Label moves are converted by ConnectorLabelAdapter, and only offset and segment are
 * written into the connector's existing label. route stores the bend points as the via list and
 * works out a new label position from the old and new waypoints, so the label follows the edge.
 * move shifts all waypoints by a delta and passes them to route.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops;

import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdgeOperator;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabel;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.edge.service.compute.DefaultArcComputer;
import ch.veltavan.ivy.process.model.diagram.edge.service.compute.EdgeLabelPositionComputer;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.simpl.connect.ConnectorS;
import ch.veltavan.ivy.process.schema.adapter.visual.ConnectorLabelAdapter;
import ch.veltavan.ivy.process.schema.adapter.visual.PointAdapter;
import ch.veltavan.ivy.process.schema.visual.ConnectorLabel;
import ch.veltavan.ivy.process.schema.visual.PointSchema;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class DiagramEdgeOperatorS implements DiagramEdgeOperator
{
  private final ConnectorS connector;
  private final DiagramEdge edge;

  public DiagramEdgeOperatorS(DiagramEdge edge)
  {
    this.edge = edge;
    // The cast requires the edge's connector to be a ConnectorS; any other implementation throws
    // ClassCastException when the operator is built.
    this.connector= (ConnectorS) edge.getConnector();
  }

  @Override
  public void moveLabelTo(PositionDelta newPosition)
  {
    var position = this.edge.getLabelPosition();
    // The delta is added to the current label offset, so it is relative; for example, an offset of
    // (10,5) moved by (3,-2) becomes (13,3).
    var newOffset = position.offset().add(newPosition);
    var labelPos = position.offset(newOffset);
    moveLabelTo(labelPos);
  }

  @Override
  public void moveLabelTo(EdgeLabelPosition newPosition)
  {
    // The connector name is only needed to build the EdgeLabel for the adapter. Only offset and
    // segment are copied into the stored label, and its other fields keep their values.
    ConnectorLabel position = new ConnectorLabelAdapter().toSchema(new EdgeLabel(this.connector.getName(), newPosition));

    ConnectorLabel label = this.connector.getSchema().label;
    label.offset = position.offset;
    label.segment = position.segment;
  }

  @Override
  public void route(Waypoints points)
  {
    // The label position is computed from the current waypoints before the via list below is
    // overwritten.
    var moved = EdgeLabelPositionComputer.moveLabelPosition(edge.getWaypoints(), points, edge.getLabelPosition());
    
    List<PointSchema> via = points.getBendPositions().stream()
        .map(new PointAdapter()::toSchema)
        .collect(Collectors.toCollection(LinkedList::new));

    this.connector.getSchema().via = via;

    this.moveLabelTo(moved);
  }

  @Override
  public Waypoints autoBend()
  {
    // Only computes the waypoints; nothing is written to the connector schema.
    return new DefaultArcComputer(connector).getBreachWaypoints();
  }

  @Override
  public Waypoints move(PositionDelta delta)
  {
    var newWaypoints = this.edge.getWaypoints().shift(delta);
    this.route(newWaypoints);
    // The shifted waypoints are returned so the caller can reuse the positions that were just
    // stored.
    return newWaypoints;
  }

}
