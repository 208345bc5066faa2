/*
 * Serves connector operations for one process. Every creation goes through a new
 * ConnectionCreatorS that shares the process's schema repository, so builder state never carries
 * over between calls. remove detaches a connector from its source schema and refreshes the nodes
 * it touched. reconnect hands the connector to a ReconnectServiceS that retargets it.
 */
package ch.veltavan.ivy.process.model.simpl.service;

import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.Association;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.service.ConnectionCreatorService;
import ch.veltavan.ivy.process.model.service.ConnectionService;
import ch.veltavan.ivy.process.model.service.ReconnectService;
import ch.veltavan.ivy.process.model.service.connect.ConnectionUpdateService;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.SchemaProcessInternal;
import ch.veltavan.ivy.process.model.simpl.connect.ConnectorS;

public class ConnectionServiceS implements ConnectionService {

  private final SchemaProcessInternal process;

  public ConnectionServiceS(SchemaProcessInternal process) {
    this.process = process;
  }

  @Override
  public SequenceFlow connect(ProcessElement source, ProcessElement target) {
    // create returns null when the pair is rejected; casting null keeps it null.
    return (SequenceFlow) connect((NodeElement)source, (NodeElement)target);
  }  

  @Override
  public Connector connect(NodeElement source, NodeElement target) {
    return add().from(source).to(target).create();
  }

  @Override
  public Association connectAnnotation(ProcessAnnotation source, HierarchicElement target) {
    // The call order of to and from does not matter, since create reads both fields only at the
    // end.
    return (Association) new ConnectionCreatorS(process.repo())
            .to(target)
            .from(source)
            .create();
  }
  
  @Override
  public ConnectionCreatorService add() {
    // A new creator is returned on each call because the creator keeps its settings in fields.
    return new ConnectionCreatorS(process.repo());
  }
  
  @Override
  public void remove(Connector connector) {
    // Only schema-based connectors whose source is a NodeS are handled; any other connector is
    // ignored.
    if (connector instanceof ConnectorS con) {
      if (con.getSource() instanceof NodeS no) {
        // Affected nodes are collected while the connector is still attached. After it is removed
        // from the source's connect list, they would no longer be reachable through it.
        var connected = ConnectionUpdateService.collect(connector);
        no.getSchema().connect.remove(con.getSchema());
        connected.forEach(ConnectionUpdateService::update);
      }
    }
  }

  @Override
  public ReconnectService<NodeElement> reconnect(Connector connector) {
    return new ReconnectServiceS<>(connector);
  }
  
  @Override
  public ReconnectService<HierarchicElement> reconnect(Association annotationFlow) {
    return new ReconnectServiceS<>(annotationFlow);
  }
}
