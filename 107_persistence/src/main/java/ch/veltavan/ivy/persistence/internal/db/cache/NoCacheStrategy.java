/*
 * Pooling-free strategy: get prepares a new statement on every call and giveback closes it, so
 * release has nothing to do.
 */
package ch.veltavan.ivy.persistence.internal.db.cache;

import ch.veltavan.ivy.persistence.PersistencyException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class NoCacheStrategy implements IPreparedStatementCacheStrategy
{

  @Override
  public void release()
  {}

  @Override
  public void giveback(PreparedStatement stmt)
  {
    // Null is tolerated, and a failed close is ignored.
    if (stmt != null)
    {
      try
      {
        stmt.close();
      }
      catch (SQLException ex)
      {
        // closing failed, nothing more to do
      }
    }
  }

  @Override
  public PreparedStatement get(Connection connection, String sql, int resultSetType,
          int concurrentType)
  {
    try
    {
      return connection.prepareStatement(sql, resultSetType, concurrentType);
    }
    catch (SQLException ex)
    {
      // The SQLException is wrapped with a message.
      throw new PersistencyException("Could not prepare statement", ex);
    }
  }
}
