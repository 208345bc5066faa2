/*
 * Exposes an Apache5Connector's connection pool as a ConnectionPool by reaching into it through
 * reflection. The connector's getHttpClient method yields the client, whose connManager field
 * holds the pool manager, which is cast to ConnPoolControl. The method and field are looked up
 * once in the static block, but every pool operation resolves the pool again from the connector.
 */
package ch.veltavan.ivy.jersey.client.pool;

import ch.veltavan.util.IvyRuntimeException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.hc.client5.http.HttpRoute;
import org.apache.hc.core5.pool.ConnPoolControl;
import org.glassfish.jersey.client.spi.Connector;

final class Apache5Pool implements ConnectionPool {

  private static final Method GET_HTTP_CLIENT_METHOD;
  private static final Field CONNECTION_MANAGER_FIELD;

  static {
    try {
      GET_HTTP_CLIENT_METHOD = ConnectorToPoolConverter.APACHE_5_CONNECTOR_CLASS.getMethod("getHttpClient");
      GET_HTTP_CLIENT_METHOD.setAccessible(true);
      Class<?> httpClientClass = Class.forName("org.apache.hc.client5.http.impl.classic.InternalHttpClient");
      CONNECTION_MANAGER_FIELD = httpClientClass.getDeclaredField("connManager");
      CONNECTION_MANAGER_FIELD.setAccessible(true);
    } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException ex) {
      throw new IvyRuntimeException("Incompatible apache http client", ex);
    }
  }

  private final Connector connector;

  Apache5Pool(Connector connector) {
    this.connector = connector;
  }

  @Override
  public void maxConnections(int maxConnections) {
    // Per-route and total limits get the same value, so with 20 one route may use the whole pool;
    // the getter reads back only the per-route value.
    var pool = toConnPoolControl(connector);
    pool.setDefaultMaxPerRoute(maxConnections);
    pool.setMaxTotal(maxConnections);
  }

  @Override
  public int maxConnections() {
    var pool = toConnPoolControl(connector);
    return pool.getDefaultMaxPerRoute();
  }

  @Override
  public int usedConnections() {
    var pool = toConnPoolControl(connector);
    return pool.getTotalStats().getLeased();
  }

  @Override
  public int openConnections() {
    // Idle pooled connections count as open: 3 leased plus 2 available gives 5 open and 3 used.
    var pool = toConnPoolControl(connector);
    var stats = pool.getTotalStats();
    return stats.getLeased() + stats.getAvailable();
  }

  private static ConnPoolControl<HttpRoute> toConnPoolControl(Connector connector) {
    try {
      final Object httpClient = GET_HTTP_CLIENT_METHOD.invoke(connector);
      final Object connManager = CONNECTION_MANAGER_FIELD.get(httpClient);
      @SuppressWarnings("unchecked")
      ConnPoolControl<HttpRoute> poolControl = (ConnPoolControl<HttpRoute>) connManager;
      return poolControl;
    } catch (IllegalAccessException | InvocationTargetException ex) {
      throw new IvyRuntimeException("Cannot access conn pool control of apache connector", ex);
    }
  }
}
