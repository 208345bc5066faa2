/*
 * Builder for a single connector: the chained calls return the builder to set the source, target,
 * id and events, and create() ends the chain with the Connector.
 */
package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;

public interface ConnectionCreatorService
{
  ConnectionCreatorService from(NodeElement source);

  ConnectionCreatorService to(NodeElement target);

  ConnectionCreatorService withId(String pid);

  ConnectionCreatorService fromEvent(String name);

  ConnectionCreatorService toEvent(String name);

  ConnectionCreatorService avoidUpdate();

  Connector create();

}
