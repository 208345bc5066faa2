/*
 * Callback through which the connection tester reports every state change.
 */
package ch.veltavan.ivy.server.configuration.system.db;

public abstract interface IConnectionListener
{
  public abstract void connectionStateChanged(ConnectionState state);
}
