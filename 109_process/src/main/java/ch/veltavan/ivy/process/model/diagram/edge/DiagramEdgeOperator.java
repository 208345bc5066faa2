/*
 * Edge actions done through the diagram: move or reroute waypoints, move the label, compute
 * auto-bent waypoints.
 */
package ch.veltavan.ivy.process.model.diagram.edge;

import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

public interface DiagramEdgeOperator
{
  Waypoints move(PositionDelta delta);
  void route(Waypoints points);
  void moveLabelTo(PositionDelta offset);
  void moveLabelTo(EdgeLabelPosition position);
  Waypoints autoBend();
}
