/*
 * Wraps a JDBC connection so that each prepared statement returned through the proxy's wrap hook
 * becomes a TracedPreparedStatement tied to this connection, and so that isValid is traced. It
 * keeps the persistency service so that statements and spans can report database attributes
 * through getDatabase.
 */
package ch.veltavan.ivy.persistence.internal.db.trace;

import ch.veltavan.db.jdbc.proxy.ConnectionProxy;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TracedConnection extends ConnectionProxy
{
  private final DatabasePersistencyService database;

  /**
   * Non-static so that attributes() can read the enclosing connection's database field.
   */
  private class IsValidSpan implements SpanInstance<Boolean>
  {

    @Override
    public String name()
    {
      return SystemDatabaseSpan.SYSTEM_DATABASE;
    }

    @Override
    public List<Attribute> attributes()
    {
      var attributes = new ArrayList<>(SystemDatabaseSpan.databaseAttributes(database));
      // Names the traced call, since this span shares the "System Database" name with statement
      // spans.
      attributes.add(Attribute.attribute("jdbc.method.signature", "Connection::isValid(int)"));
      return attributes;
    }

    @Override
    public SpanResult result(Boolean valid)
    {
      return SpanResult.ok(Attribute.attribute("jdbc.method.result", valid));
    }

  }
  
  public TracedConnection(DatabasePersistencyService database, Connection wrappedConnection)
  {
    super(wrappedConnection);
    this.database = database;
  }

  @Override
  protected PreparedStatement wrap(String sql, PreparedStatement stmt)
  {
    return new TracedPreparedStatement(sql, stmt, this);
  }

  DatabasePersistencyService getDatabase()
  {
    return database;
  }
  
  @Override
  public boolean isValid(int timeout) throws SQLException
  {
    // try-with-resources closes the span after either the result or the error has been recorded.
    try (var span = Span.open().<Boolean>noAgent(() -> new IsValidSpan()))
    {
      try 
      {
        boolean ret = super.isValid(timeout);
        span.result(ret);
        return ret;
      }
      catch (SQLException ex)
      {
        // The SQLException is recorded on the span and then rethrown unchanged.
        span.error(ex);
        throw ex;
      }
    }
  }
}
