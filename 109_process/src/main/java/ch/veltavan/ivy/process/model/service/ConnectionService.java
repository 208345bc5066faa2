/*
 * Operations on the connections between process elements. connect and connectAnnotation create
 * sequence flows, node connectors and annotation associations directly, add() returns a builder
 * for configurable creation, and the reconnect overloads return a ReconnectService whose target
 * type depends on the connector kind.
 */
package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.Association;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.ProcessElement;

public interface ConnectionService
{

  SequenceFlow connect(ProcessElement source, ProcessElement target);

  Connector connect(NodeElement source, NodeElement target);

  Association connectAnnotation(ProcessAnnotation source, HierarchicElement target);

  ConnectionCreatorService add();

  void remove(Connector connection);

  ReconnectService<NodeElement> reconnect(Connector connector);
  
  ReconnectService<HierarchicElement> reconnect(Association connector);

}
