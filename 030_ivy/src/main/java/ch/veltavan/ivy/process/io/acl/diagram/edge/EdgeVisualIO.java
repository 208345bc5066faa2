/*
 * Wraps one edge and moves its bend points ("via"), color and label between the edge and JSON,
 * with EdgeLabelIO handling the label. Each field is written only when its converter yields a
 * value and is read only when present.
 */
package ch.veltavan.ivy.process.io.acl.diagram.edge;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.diagram.value.JColorVar;
import ch.veltavan.ivy.process.io.acl.diagram.value.JWaypoints;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import com.fasterxml.jackson.databind.JsonNode;

public class EdgeVisualIO {

  private final DiagramEdge edge;

  public EdgeVisualIO(DiagramEdge edge) {
    this.edge = edge;
  }

  public void writeToJson(NodeWriter jEdge) {
    new JWaypoints().toJson(edge.getWaypoints().getBendPositions())
      .ifPresent(jEdge.field("via")::write);
    new JColorVar().toJson(edge.color().getVar())
      .ifPresent(jEdge.field("color")::write);
    EdgeLabelIO.write(edge)
            .ifPresent(jEdge.field("label")::write);
  }

  public void setFromJson(JsonNode jTarget) {
    readVia(jTarget, edge);
    new JColorVar().toValue(jTarget.get("color"))
            .ifPresent(edge.color()::setReference);
    EdgeLabelIO.read(edge, jTarget.get("label"));
  }

  private static void readVia(JsonNode jTarget, DiagramEdge edge) {
    // An empty waypoint list changes nothing; otherwise the positions are added to the edge's
    // current waypoints, and the result of addAll is stored back with setWaypoints.
    new JWaypoints().toValue(jTarget.get("via"))
      .filter(pos -> !pos.isEmpty())
      .ifPresent(positions -> {
        Waypoints updated = edge.getWaypoints().addAll(positions);
        edge.setWaypoints(updated);
      });
  }

}
