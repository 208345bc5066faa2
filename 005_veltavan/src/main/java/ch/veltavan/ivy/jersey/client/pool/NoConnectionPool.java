/*
 * Null-object pool for connectors without a supported pool: setting the limit is ignored and every
 * count reads zero.
 */
package ch.veltavan.ivy.jersey.client.pool;

final class NoConnectionPool implements ConnectionPool {

  /**
   * Shared single instance, so callers may test for it by identity.
   */
  public static final ConnectionPool INSTANCE = new NoConnectionPool();

  private NoConnectionPool() {
  }

  @Override
  public void maxConnections(int maxConnections) {
    // do nothing
  }

  @Override
  public int maxConnections() {
    return 0;
  }

  @Override
  public int openConnections() {
    return 0;
  }

  @Override
  public int usedConnections() {
    return 0;
  }
}
