/*
 * Marks a Connector that delegates to another, so ConnectorConverter can unwrap it.
 */
package ch.veltavan.ivy.rest.client.internal;

import org.glassfish.jersey.client.spi.Connector;

public interface ConnectorWrapper extends Connector {

  Connector wrapped();
}
