/*
 * Runs executeUpdate and executeQuery of a pretty-printing prepared statement inside a span built
 * from this statement. On success the update count is recorded, and on failure the SQLException is
 * recorded before it is rethrown. The span gets its database details through getDatabase(), which
 * asks the owning TracedConnection.
 */
package ch.veltavan.ivy.persistence.internal.db.trace;

import ch.veltavan.db.jdbc.pretty.PrettyPrintPreparedStatement;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.trace.Span;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.SneakyThrows;

class TracedPreparedStatement extends PrettyPrintPreparedStatement {

  private final TracedConnection monitoredConnection;

  TracedPreparedStatement(String sql, PreparedStatement prepareStatement,
          TracedConnection monitoredConnection) {
    super(sql, prepareStatement, monitoredConnection);
    this.monitoredConnection = monitoredConnection;
  }

  @Override
  @SneakyThrows
  public int executeUpdate() throws SQLException {
    // The try-with-resources closes the span after the result is recorded or the error is
    // reported, including when the exception propagates.
    try (var spanDb = Span.openNoAgent(() -> new SystemDatabaseSpan(this))) {
      try {
        var updateCount = super.executeUpdate();
        spanDb.result(updateCount);
        return updateCount;
      } catch (SQLException ex) {
        spanDb.error(ex);
        throw ex;
      }
    }
  }

  @Override
  @SneakyThrows
  public ResultSet executeQuery() throws SQLException {
    try (var spanDb = Span.openNoAgent(() -> new SystemDatabaseSpan(this))) {
      try {
        // No result is recorded for queries, so the span either just closes or records the error.
        return super.executeQuery();
      } catch (SQLException ex) {
        spanDb.error(ex);
        throw ex;
      }
    }
  }

  DatabasePersistencyService getDatabase() {
    return monitoredConnection.getDatabase();
  }

}
