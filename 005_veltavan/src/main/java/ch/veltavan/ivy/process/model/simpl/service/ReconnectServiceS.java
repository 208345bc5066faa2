/*
 * Moves the target end of an existing connector. After validating the new target, it rewrites the
 * stored target id and applies optional waypoints. An embedded process target gets an inner start
 * event bound to the connector. The nodes attached before and after the change are refreshed, and
 * the connector is re-bent. Waypoints must be set before to() is called.
 */
package ch.veltavan.ivy.process.model.simpl.service;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdgeService;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;
import ch.veltavan.ivy.process.model.service.ReconnectService;
import ch.veltavan.ivy.process.model.service.connect.ConnectabilityService;
import ch.veltavan.ivy.process.model.service.connect.ConnectionUpdateService;
import ch.veltavan.ivy.process.model.simpl.connect.ConnectorS;

import java.util.Objects;

public class ReconnectServiceS<TARGET extends HierarchicElement> implements ReconnectService<TARGET> {

  private final Connector connector;
  /**
   * Stays null unless waypoints() is called; null keeps the connector's current waypoints.
   */
  private Waypoints waypoints;

  public ReconnectServiceS(Connector connector) {
    API.checkParameterNotNull(connector, "connector");
    this.connector = connector;
  }

  @Override
  public ReconnectService<TARGET> waypoints(Waypoints points) {
    this.waypoints = points;
    return this;
  }

  @Override
  public Connector to(TARGET target) {
    API.checkParameterNotNull(target, "target");
    // Returns null, without changing anything, when the target refuses incoming connections.
    if (!new ConnectabilityService().acceptsIncoming(target)) {
      return null;
    }
    if (!Objects.equals(target.getParentProcess(), connector.getParentProcess())) {
      throw new IllegalArgumentException("The new target node does not live in the same process as "+connector);
    }
    
    // Collected before the target changes, so the old endpoints can still be refreshed afterwards.
    var oldNodes = ConnectionUpdateService.collect(connector);
    if (connector instanceof ConnectorS connS) {
      connS.getSchema().to = target.getPid().getFieldIds();
    }
    if (waypoints != null) {
      connector.setWaypoints(waypoints);
    }
    
    if (target instanceof EmbeddedProcessElement embedder) {
      // With a null event id, getOrCreate takes the first inner start that has no connected outer
      // element, or creates one positioned relative to the connector's source.
      var inStart = ConnectionCreatorS.getOrCreate(embedder, null, EmbeddedStart.class, connector.getSource());
      inStart.setConnectedOuterFlowRef(connector.getPid());
    }
    oldNodes.forEach(ConnectionUpdateService::update);
    // A second collect after the change picks up the nodes reached through the new target.
    ConnectionUpdateService.collect(connector).forEach(ConnectionUpdateService::update);
    DiagramEdgeService.autoBendConnector(connector);
    return connector;
  }
}
