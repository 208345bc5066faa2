/*
 * Reaches the connection pool of an Apache-based Jersey connector through reflection and returns
 * it as a ConnPoolControl. The static initializer resolves the ApacheConnector class, its
 * getHttpClient method and InternalHttpClient's connManager field once per class load. If any of
 * them is missing, it throws, and the class fails to initialize. A converter first peels
 * ConnectorWrapper layers off its connector, then calls getHttpClient and reads connManager. A
 * connector that is null or not Apache-based yields an empty Optional.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.util.IvyRuntimeException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.pool.ConnPoolControl;
import org.glassfish.jersey.client.spi.Connector;

final class ConnectorConverter {

  private static final Method GET_HTTP_CLIENT_METHOD;
  private static final Class<?> APACHE_CONNECTOR_CLASS;
  private static final Field CONNECTION_MANAGER_FIELD;

  static {
    try {
      // reflective access to the connection manager of the http client behind the Apache connector
      APACHE_CONNECTOR_CLASS = Class.forName("org.glassfish.jersey.apache.connector.ApacheConnector");
      GET_HTTP_CLIENT_METHOD = APACHE_CONNECTOR_CLASS.getMethod("getHttpClient");
      GET_HTTP_CLIENT_METHOD.setAccessible(true);
      var httpClientClass = Class.forName("org.apache.http.impl.client.InternalHttpClient");
      // getDeclaredField finds the field whatever its visibility, and setAccessible lets Field.get
      // read it from this package.
      CONNECTION_MANAGER_FIELD = httpClientClass.getDeclaredField("connManager");
      CONNECTION_MANAGER_FIELD.setAccessible(true);
    } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException ex) {
      throw new IvyRuntimeException("Incompatible apache http client", ex);
    }
  }

  private final Connector connector;

  ConnectorConverter(Connector connector) {
    this.connector = connector;
  }

  /**
   * If the connector is not Apache-based, Optional.get throws NoSuchElementException, so callers
   * unsure of the connector type should use toOptionalConnPoolControl.
   */
  public ConnPoolControl<HttpRoute> toConnPoolControl() {
    return toOptionalConnPoolControl()
            .get();
  }

  public Optional<ConnPoolControl<HttpRoute>> toOptionalConnPoolControl() {
    return getApacheConnector(connector)
            .map(ConnectorConverter::toConnPoolControl2);
  }

  /**
   * Unwraps {@link ConnectorWrapper}s until an Apache connector is found.
   */
  private static Optional<Connector> getApacheConnector(Connector connector) {
    // A null connector, or a wrapper whose wrapped() returns null, ends the search empty.
    if (connector == null) {
      return Optional.empty();
    }
    // The method recurses through nested wrappers. For example, a wrapper around a wrapper around
    // an ApacheConnector returns the inner ApacheConnector.
    if (connector instanceof ConnectorWrapper) {
      return getApacheConnector(((ConnectorWrapper) connector).wrapped());
    }
    if (!APACHE_CONNECTOR_CLASS.isInstance(connector)) {
      return Optional.empty();
    }
    return Optional.of(connector);
  }

  private static ConnPoolControl<HttpRoute> toConnPoolControl2(Connector connector) {
    try {
      Object httpClient = GET_HTTP_CLIENT_METHOD.invoke(connector);
      // Field.get throws IllegalArgumentException if the returned HTTP client is not an
      // InternalHttpClient. That exception is not caught here. Likewise, the cast fails with
      // ClassCastException if connManager is not a ConnPoolControl.
      Object connManager = CONNECTION_MANAGER_FIELD.get(httpClient);
      @SuppressWarnings("unchecked")
      var conn = (ConnPoolControl<HttpRoute>) connManager;
      return conn;
    } catch (IllegalAccessException | InvocationTargetException ex) {
      throw new IvyRuntimeException("Cannot access conn pool control of apache connector", ex);
    }
  }

}
