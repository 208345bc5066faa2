/*
 * Contract for a pool that lends system-database connections and takes them back, with limit and
 * counter queries and bulk closing; Guice binds it to IvyConnectionPool unless another binding is
 * configured.
 */
package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;

import com.google.inject.ImplementedBy;

/**
 * Provides database connections.
 *
 */
@ImplementedBy(IvyConnectionPool.class)
public interface IConnectionPool
{
  IDatabaseConnection getDatabaseConnection();

  /**
   * Meant for connections obtained from getDatabaseConnection, so the pool can reuse them.
   */
  void giveBackDatabaseConnection(IDatabaseConnection dbConnection);

  void closeAll();

  void cleanup();

  void setMaximumConnections(int maxConnections);

  int getMaxConnections();

  int getOpenConnections();

  int getActiveConnections();

  void setDatabasePersistencyService(DatabasePersistencyService dbPersistencySrv);

}
