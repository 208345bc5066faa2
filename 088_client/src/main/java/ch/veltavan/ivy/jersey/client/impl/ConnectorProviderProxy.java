/*
 * Wraps another connector provider so that each connector it creates gets its pool size set from
 * the configuration when it is an Apache connector. The connector is then returned wrapped in a
 * SpanConnector that carries the given name.
 */
package ch.veltavan.ivy.jersey.client.impl;

import java.util.Optional;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.Configuration;

import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.pool.ConnPoolControl;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.spi.Connector;
import org.glassfish.jersey.client.spi.ConnectorProvider;

public final class ConnectorProviderProxy implements ConnectorProvider
{
  private final String name;
  private final ConnectorProvider original;
  private final String poolMaxConnectionsName;
  private final int poolMaxConnectionsDefault;

  public ConnectorProviderProxy(String name, ConnectorProvider original, String poolMaxConnectionsName,
          int poolMaxConnectionsDefault)
  {
    super();
    this.name = name;
    this.original = original;
    this.poolMaxConnectionsName = poolMaxConnectionsName;
    this.poolMaxConnectionsDefault = poolMaxConnectionsDefault;
  }

  public ConnectorProvider getOriginal()
  {
    return this.original;
  }

  @Override
  public Connector getConnector(Client client, Configuration runtimeConfig)
  {
    Connector connector = original.getConnector(client, runtimeConfig);
    Optional<ConnPoolControl<HttpRoute>> connPoolControl = new ConnectorConverter(connector).toOptionalConnPoolControl();
    connPoolControl.ifPresent(c -> setMaxConnections(c, runtimeConfig));
    // The returned connector is a SpanConnector even when no pool was found.
    return new SpanConnector(name, connector);
  }

  private void setMaxConnections(ConnPoolControl<HttpRoute> connPoolControl, Configuration runtimeConfig)
  {
    // The named property in the runtime configuration wins over the default. With no property and
    // the builder's default of 5, both the per-route and the total limit become 5, so one route
    // can use the whole pool.
    Integer maxConnections = ClientProperties.getValue(runtimeConfig.getProperties(), poolMaxConnectionsName,
            poolMaxConnectionsDefault, Integer.class);
    connPoolControl.setDefaultMaxPerRoute(maxConnections);
    connPoolControl.setMaxTotal(maxConnections);
  }
}
