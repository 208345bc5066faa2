/*
 * Reads and sets a connector's pool limit and counts; NO_CONNECTION_POOL stands for connectors
 * without a supported pool.
 */
package ch.veltavan.ivy.jersey.client.pool;

/** Connection Pool capability */
public interface ConnectionPool {

  ConnectionPool NO_CONNECTION_POOL = NoConnectionPool.INSTANCE;

  void maxConnections(int maxConnections);
  int maxConnections();

  int openConnections();
  int usedConnections();
}
