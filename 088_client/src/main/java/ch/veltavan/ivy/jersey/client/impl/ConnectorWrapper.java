/*
 * Marks a connector that delegates to another, letting ConnectorConverter unwrap it.
 */
package ch.veltavan.ivy.jersey.client.impl;

import org.glassfish.jersey.client.spi.Connector;

public interface ConnectorWrapper extends Connector
{
  Connector wrapped();
}
