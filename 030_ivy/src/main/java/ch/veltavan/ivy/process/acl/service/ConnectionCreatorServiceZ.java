/*
 * Collects the options for one new connector through chained setters and turns them into a
 * ConnectOperationZ when create is called. The setters only store values; nothing is checked or
 * built before create, so they may come in any order. Each create call builds a new operation from
 * the values stored at that moment.
 */
package ch.veltavan.ivy.process.acl.service;

import ch.veltavan.ivy.process.acl.service.operation.ConnectOperationZ;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.service.ConnectionCreatorService;

public class ConnectionCreatorServiceZ implements ConnectionCreatorService {

  private String id;
  private NodeElement source;
  private NodeElement target;
  private String fromEventId;
  private String toEventId;
  /**
   * True unless avoidUpdate is called; once set to false, this instance has no way to switch it
   * back.
   */
  private boolean update = true;

  @Override
  public ConnectionCreatorService withId(String newConnectorId) {
    this.id = newConnectorId;
    return this;
  }

  @Override
  public ConnectionCreatorService from(NodeElement sourceNode) {
    this.source = sourceNode;
    return this;
  }

  @Override
  public ConnectionCreatorService to(NodeElement targetNode) {
    this.target = targetNode;
    return this;
  }

  @Override
  public ConnectionCreatorService fromEvent(String eventId) {
    this.fromEventId = eventId;
    return this;
  }

  @Override
  public ConnectionCreatorService toEvent(String eventId) {
    this.toEventId = eventId;
    return this;
  }

  @Override
  public ConnectionCreatorService avoidUpdate() {
    this.update = false;
    return this;
  }

  @Override
  public Connector create() {
    var operation = new ConnectOperationZ(source, target);
    // Event ids are applied only when that end is an embedded process element and the id is
    // non-null; otherwise they are ignored without error.
    if (source instanceof EmbeddedProcessElement) {
      if (fromEventId != null) {
        operation.setFromGateId(fromEventId);
      }
    }
    if (target instanceof EmbeddedProcessElement) {
      if (toEventId != null) {
        operation.setTargetGateId(toEventId);
      }
    }
    // Passed as is, which is null when withId was never called.
    operation.setId(id);
    operation.updateConnected(update);
    return operation.execute();
  }

}
