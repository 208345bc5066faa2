/*
 * Wraps a JDBC connection so that prepared statements passed through the proxy's wrap hook become
 * TracedPreparedStatement instances, and keeps the persistency service those statements read their
 * database details from.
 */
package ch.veltavan.ivy.persistence.internal.db.trace;

import ch.veltavan.db.jdbc.proxy.ConnectionProxy;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class TracedConnection extends ConnectionProxy {

  private final DatabasePersistencyService database;
  
  public TracedConnection(DatabasePersistencyService database, Connection wrappedConnection) {
    super(wrappedConnection);
    this.database = database;
  }

  @Override
  protected PreparedStatement wrap(String sql, PreparedStatement stmt) {
    return new TracedPreparedStatement(sql, stmt, this);
  }

  DatabasePersistencyService getDatabase() {
    return database;
  }
  
}
