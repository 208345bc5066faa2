/*
 * Removes a node from the process. Its incoming connectors are removed first, along with the outer
 * flow of an embedded event. A boundary event is then detached, and finally the node's schema is
 * dropped from the repository. Outgoing connectors are stored in the node's own schema connect
 * list, as createTo shows. A null element is ignored.
 */
package ch.veltavan.ivy.process.model.simpl.service;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.service.ConnectionService;
import ch.veltavan.ivy.process.model.service.NodeRemoveService;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.SchemaProcessInternal;
import ch.veltavan.ivy.process.model.simpl.event.boundary.BoundaryEventS;

public class NodeRemoveS implements NodeRemoveService {
  
  private final SchemaProcessInternal process;

  public NodeRemoveS(SchemaProcessInternal process) {
    this.process = process;
  }

  @Override
  public void element(NodeElement element) {
    if (element == null) {
      return;
    }
    // Connections are removed while the node's schema is still registered.
    removeConnections(element);
    if (element instanceof BoundaryEventS boundary) {
      boundary.remove();
    }
    if (element instanceof NodeS internal) {
      process.repo().remove(internal.getSchema());
    }
  }

  private void removeConnections(NodeElement element) {
    ConnectionService connections = process.connections();
    element.getIncoming().forEach(connections::remove);
    // An embedded event's link to its outer flow is not among its incoming connectors, so that
    // flow is removed separately.
    if (element instanceof EmbeddedEvent evt) {
      var outer = evt.getConnectedOuterSequenceFlow();
      if (outer != null) {
        connections.remove(outer);
      }
    }
  }
}
