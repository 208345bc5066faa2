/*
 * Applies diagram edits to one connector: shifting, rerouting, moving its label and computing a
 * bend route. Waypoint changes go through the connector's setter. Label moves are written by
 * running a label position command on the process's facade.
 */
package ch.veltavan.ivy.process.acl.diagram;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.ZFArcLabelPositionCommand;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdgeOperator;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.edge.service.compute.DefaultArcComputer;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;

public class DiagramEdgeOperatorZ implements DiagramEdgeOperator {

  /**
   * Captured from the edge at construction, so later edits always target this connector.
   */
  private final Connector connector;
  /**
   * Supplies the facade that runs the label position command.
   */
  private final ProcessZ process;

  public DiagramEdgeOperatorZ(DiagramEdge edge, ProcessZ process) {
    API.checkParameterNotNull(edge, "edge");
    API.checkParameterNotNull(process, "process");
    this.connector = edge.getConnector();
    this.process = process;
  }

  @Override
  public Waypoints move(PositionDelta delta) {
    // Only sequence flows are shifted; other connectors stay unchanged and null is returned.
    if (connector instanceof SequenceFlow) {
      var flow = (SequenceFlow) connector;
      // Every waypoint moves by the same delta, and the shifted set is both stored and returned.
      var shifted = flow.getWaypoints().shift(delta);
      flow.setWaypoints(shifted);
      return shifted;
    }
    return null;
  }

  @Override
  public void route(Waypoints points) {
    connector.setWaypoints(points);
  }

  @Override
  public void moveLabelTo(PositionDelta newPosition) {
    ZField zField = LegacyAPI.of(connector).getZObject().getField();
    var visualAttr = (ArcVisualAttr) zField.getVisualAttr();
    EdgeLabelPosition position = visualAttr.getArcLabelPosition();
    // The argument is added to the current offset, while the segment and ratio are kept, e.g.
    // offset (5,3) moved by (10,0) gives (15,3) on the same segment.
    PositionDelta deltaPos = position.offset().add(newPosition);
    var labelPos = new EdgeLabelPosition(position.segment(), position.ratio(), deltaPos);
    moveLabelTo(labelPos);
  }

  @Override
  public void moveLabelTo(EdgeLabelPosition newPosition) {
    ZField zField = LegacyAPI.of(connector).getZObject().getField();
    ZFacade zFacade = process.internal().getZFacade();
    // The complete new label position replaces the old one through the command on the process's
    // facade.
    new ZFArcLabelPositionCommand(zField, newPosition, zFacade).execute();
  }

  @Override
  public Waypoints autoBend() {
    // Returns the waypoints computed by DefaultArcComputer; this method itself does not store them
    // on the connector.
    return new DefaultArcComputer(connector).getBreachWaypoints();
  }


}
