/*
 * Decorates a ConnectorProvider. Each connector it builds first has its pool limit set from the
 * runtime configuration, then is wrapped in a SpanConnector that traces requests under the given
 * name. Connectors without a supported pool are wrapped without any pool change.
 */
package ch.veltavan.ivy.jersey.client.impl;

import ch.veltavan.ivy.jersey.client.pool.ConnectionPool;
import ch.veltavan.ivy.jersey.client.pool.ConnectorToPoolConverter;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.core.Configuration;

import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.spi.Connector;
import org.glassfish.jersey.client.spi.ConnectorProvider;

/**
 * Wraps existing {@link ConnectorProvider} instances with span logic
 *
 */
public final class ConnectorProviderProxy implements ConnectorProvider {

  private final String name;
  private final ConnectorProvider original;
  private final String poolMaxConnectionsName;
  private final int poolMaxConnectionsDefault;

  public ConnectorProviderProxy(
          String name,
          ConnectorProvider original,
          String poolMaxConnectionsName,
          int poolMaxConnectionsDefault) {
    this.name = name;
    this.original = original;
    this.poolMaxConnectionsName = poolMaxConnectionsName;
    this.poolMaxConnectionsDefault = poolMaxConnectionsDefault;
  }

  public ConnectorProvider getOriginal() {
    return original;
  }

  @Override
  public Connector getConnector(Client client, Configuration runtimeConfig) {
    Connector connector = original.getConnector(client, runtimeConfig);
    // The pool is sized on the inner connector before wrapping, so the limit applies to the
    // connection manager the wrapper will later use.
    ConnectionPool pool = new ConnectorToPoolConverter(connector).toConnectionPool();
    // Identity check against the shared no-op instance skips the configuration read when there is
    // no pool to size.
    if (pool != ConnectionPool.NO_CONNECTION_POOL) {
      pool.maxConnections(getMaxConnections(runtimeConfig));
    }
    return new SpanConnector(name, connector);
  }

  /**
   * Reads the property named by poolMaxConnectionsName from the runtime configuration as an
   * Integer, falling back to poolMaxConnectionsDefault when it is not set.
   */
  private int getMaxConnections(Configuration runtimeConfig) {
    return ClientProperties.getValue(
            runtimeConfig.getProperties(),
            poolMaxConnectionsName,
            poolMaxConnectionsDefault,
            Integer.class);
  }
}
