package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.List;
import java.util.function.Function;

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
   * Lets the caller pick one of several ways to reconnect; it gets the offered options and returns
   * one of them, or null to cancel. Implementations that offer no choice ignore it.
   *
   * @param userSelector picks one of the offered options
   *
   * @return this service
   */
  default ReconnectService<TARGET> userSelectable(Function<List<?>, Object> userSelector)
  {
    return this;
  }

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
