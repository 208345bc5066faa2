/*
 * Adds tracing to executeUpdate and executeQuery of a pretty-printing prepared statement. Each
 * call opens a "System Database" span built from this statement, records an SQLException on it and
 * rethrows it; executeUpdate also records the update count. getDatabase lets SystemDatabaseSpan
 * reach the persistency service through the owning connection.
 */
package ch.veltavan.ivy.persistence.internal.db.trace;

import ch.veltavan.db.jdbc.pretty.PrettyPrintPreparedStatement;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.trace.Span;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class TracedPreparedStatement extends PrettyPrintPreparedStatement
{
  private final TracedConnection monitoredConnection;

  TracedPreparedStatement(String sql, PreparedStatement prepareStatement, TracedConnection monitoredConnection)
  {
    // The traced connection is also handed to the superclass along with the SQL and the wrapped
    // statement.
    super(sql, prepareStatement, monitoredConnection);
    this.monitoredConnection = monitoredConnection;
  }
  
  @Override
  public int executeUpdate() throws SQLException
  {
    // The span is created through a supplier, so SystemDatabaseSpan reads this statement's SQL and
    // parameters after they are bound.
    try (var span = Span.open().<Integer>noAgent(() -> new SystemDatabaseSpan(this)))
    {
      try
      {
        int updateCount = super.executeUpdate();
        span.result(updateCount);
        return updateCount;
      }
      catch (SQLException ex)
      {
        span.error(ex);
        throw ex;
      }
    }
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    try (var span = Span.open().<Integer>noAgent(() -> new SystemDatabaseSpan(this)))
    {
      try
      {
        return super.executeQuery();
      }
      catch (SQLException ex)
      {
        span.error(ex);
        throw ex;
      }
    }
  }

  DatabasePersistencyService getDatabase()
  {
    return monitoredConnection.getDatabase();
  }
}
