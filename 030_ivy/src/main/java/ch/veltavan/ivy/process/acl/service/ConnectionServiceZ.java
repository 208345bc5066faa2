/*
 * Creates, removes and reconnects connectors between process nodes. The direct connect methods run
 * a ConnectOperationZ with its defaults and cast the result to the expected connector kind. add
 * returns a ConnectionCreatorServiceZ for connects with more options. Removal deletes the
 * connector's legacy field through the root process's facade and then refreshes both former ends.
 * Reconnects are handed to ReconnectServiceZ.
 */
package ch.veltavan.ivy.process.acl.service;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZFDeleteFieldsCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.process.acl.BaseElementZ;
import ch.veltavan.ivy.process.acl.service.operation.ConnectOperationZ;
import ch.veltavan.ivy.process.model.BaseElement;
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
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;

import java.util.List;

public class ConnectionServiceZ implements ConnectionService {

  @Override
  public SequenceFlow connect(ProcessElement source, ProcessElement target) {
    // Throws ClassCastException if the operation yields a connector other than a SequenceFlow.
    return (SequenceFlow) connect((NodeElement) source, (NodeElement) target);
  }

  @Override
  public Connector connect(NodeElement source, NodeElement target) {
    var operation = new ConnectOperationZ(source, target);
    return operation.execute();
  }

  @Override
  public Association connectAnnotation(ProcessAnnotation source, HierarchicElement target) {
    var operation = new ConnectOperationZ(source, target);
    // Same cast rule as above, here for Association.
    return (Association) operation.execute();
  }

  @Override
  public ConnectionCreatorService add() {
    return new ConnectionCreatorServiceZ();
  }

  @Override
  public void remove(Connector connector) {
    API.checkParameterNotNull(connector, "connector");
    // Both ends are read before the delete runs so they can still be updated afterwards; List.of
    // throws NullPointerException if either end is null.
    List<BaseElement> connected = List.of(connector.getSource(), connector.getTarget());
    // Assumes the connector is a BaseElementZ; any other implementation throws ClassCastException.
    var internalConnector = (BaseElementZ) connector;
    ZFacade zFacade = internalConnector.getRootProcess().internal().getZFacade();
    new ZFDeleteFieldsCommand(LegacyAPI.of(connector).getZObject().getField(), zFacade).execute();
    // Runs after the delete, so each former end is updated without the removed connector.
    connected.forEach(ConnectionUpdateService::update);
  }

  @Override
  public ReconnectService<NodeElement> reconnect(Connector connector) {
    return new ReconnectServiceZ<>(connector);
  }

  @Override
  public ReconnectService<HierarchicElement> reconnect(Association annotationConnector) {
    return new ReconnectServiceZ<>(annotationConnector);
  }

}
