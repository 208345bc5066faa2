package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

/**
 * TARGET limits which elements can be the new endpoint. Set waypoints before calling to().
 */
public interface ReconnectService<TARGET extends HierarchicElement>
{
  /**
   * Sets the new Waypoints for the connector.
   * <p>
   *
   * @param waypoints new layout
   *
   * @return this service
   */
  ReconnectService<TARGET> waypoints(Waypoints waypoints);

  /**
   * reconnect the connector to a new target
   * <p>
   *
   * @param target new, valid target of the connector
   *
   * @return the reconnected connector
   */
  Connector to(TARGET target);
}
