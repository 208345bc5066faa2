/*
 * Chooses the ConnectionPool view for a Jersey connector. A null connector gives the no-op pool, a
 * ConnectorWrapper is unwrapped recursively, an Apache5Connector instance gets an Apache5Pool, and
 * anything else gets the no-op pool. The connector class is loaded by name once, so a missing
 * class fails class initialization.
 */
package ch.veltavan.ivy.jersey.client.pool;

import ch.veltavan.ivy.jersey.client.impl.ConnectorWrapper;
import ch.veltavan.util.IvyRuntimeException;

import org.glassfish.jersey.client.spi.Connector;

/** Converts from {@link Connector} to compatible {@link ConnectionPool}. */
public final class ConnectorToPoolConverter {

  static final Class<?> APACHE_CONNECTOR_CLASS;
  static final Class<?> APACHE_5_CONNECTOR_CLASS;

  static {
    try {
      APACHE_CONNECTOR_CLASS = Class.forName("org.glassfish.jersey.apache5.connector.Apache5Connector");
      APACHE_5_CONNECTOR_CLASS = Class.forName("org.glassfish.jersey.apache5.connector.Apache5Connector");
    } catch (ClassNotFoundException ex) {
      throw new IvyRuntimeException("Incompatible apache http clients", ex);
    }
  }

  private final Connector connector;

  public ConnectorToPoolConverter(Connector connector) {
    this.connector = connector;
  }

  public ConnectionPool toConnectionPool() {
    if (this.connector == null) {
      return ConnectionPool.NO_CONNECTION_POOL;
    }

    // Nested wrappers are peeled one per call, so a SpanConnector around an Apache5Connector
    // yields an Apache5Pool for the inner connector.
    if(this.connector instanceof ConnectorWrapper wrapper) {
      return new ConnectorToPoolConverter(wrapper.wrapped()).toConnectionPool();
    }

    if (APACHE_5_CONNECTOR_CLASS.isInstance(this.connector)) {
      return new Apache5Pool(this.connector);
    }
    
    return ConnectionPool.NO_CONNECTION_POOL;
  }
}
