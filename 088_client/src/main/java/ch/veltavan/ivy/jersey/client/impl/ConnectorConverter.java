/*
 * Reaches the connection pool of a Jersey Apache connector by reflection. The static block
 * resolves the connector class, its getHttpClient method and the client's private connManager
 * field once. Each instance then unwraps ConnectorWrapper layers to find the Apache connector and
 * reads that field as a ConnPoolControl. A null or non-Apache connector yields an empty Optional.
 */
package ch.veltavan.ivy.jersey.client.impl;

import ch.veltavan.util.IvyRuntimeException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.pool.ConnPoolControl;
import org.glassfish.jersey.client.spi.Connector;

public final class ConnectorConverter
{
  private static final Method GET_HTTP_CLIENT_METHOD;
  private static final Class<?> APACHE_CONNECTOR_CLASS;
  private static final Field CONNECTION_MANAGER_FIELD;

  static
  {
    try
    {
      APACHE_CONNECTOR_CLASS = Class.forName("org.glassfish.jersey.apache.connector.ApacheConnector");
      GET_HTTP_CLIENT_METHOD = APACHE_CONNECTOR_CLASS.getMethod("getHttpClient");
      GET_HTTP_CLIENT_METHOD.setAccessible(true);
      var httpClientClass = Class.forName("org.apache.http.impl.client.InternalHttpClient");
      CONNECTION_MANAGER_FIELD = httpClientClass.getDeclaredField("connManager");
      CONNECTION_MANAGER_FIELD.setAccessible(true);
    }
    catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException ex)
    {
      // A missing class, method or field makes class initialization fail, so no converter can be
      // created.
      throw new IvyRuntimeException("Incompatible apache http client", ex);
    }
  }

  private final Connector connector;

  public ConnectorConverter(Connector connector)
  {
    this.connector = connector;
  }

  public ConnPoolControl<HttpRoute> toConnPoolControl()
  {
    // Throws NoSuchElementException when the connector, after unwrapping, is null or not an Apache
    // connector.
    return toOptionalConnPoolControl().get();
  }

  public Optional<ConnPoolControl<HttpRoute>> toOptionalConnPoolControl()
  {
    return getApacheConnector(connector).map(ConnectorConverter::toConnPoolControl2);
  }

  /**
   * Unwraps recursively, so a wrapper around a wrapper around an Apache connector still resolves
   * to that connector.
   */
  private static Optional<Connector> getApacheConnector(Connector connector)
  {
    if (connector == null)
    {
      return Optional.empty();
    }
    if (connector instanceof ConnectorWrapper)
    {
      return getApacheConnector(((ConnectorWrapper) connector).wrapped());
    }
    if (!APACHE_CONNECTOR_CLASS.isInstance(connector))
    {
      return Optional.empty();
    }
    return Optional.of(connector);
  }

  private static ConnPoolControl<HttpRoute> toConnPoolControl2(Connector connector)
  {
    try
    {
      var httpClient = GET_HTTP_CLIENT_METHOD.invoke(connector);
      var connManager = CONNECTION_MANAGER_FIELD.get(httpClient);
      // The unchecked cast relies on the manager implementing ConnPoolControl; the route type
      // argument is not checked at runtime.
      return (ConnPoolControl<HttpRoute>) connManager;
    }
    catch (IllegalAccessException | InvocationTargetException ex)
    {
      throw new IvyRuntimeException("Cannot access conn pool control of apache connector", ex);
    }
  }

}
