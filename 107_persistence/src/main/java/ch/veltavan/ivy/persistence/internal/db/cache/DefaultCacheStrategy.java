/*
 * Pools prepared statements by SQL text, result set type and concurrency type. get hands out an
 * idle statement for the key or prepares a new one on the given connection. giveback finds the key
 * through the reverse map and returns the statement to that key's list. release closes all idle
 * statements and empties both maps. All map access synchronizes on preparedStatements.
 */
package ch.veltavan.ivy.persistence.internal.db.cache;

import ch.veltavan.ivy.persistence.PersistencyException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultCacheStrategy implements IPreparedStatementCacheStrategy
{
  /**
   * Record equality means reuse only happens when the SQL string and both ints match exactly.
   */
  private record PreparedStatementKey(String sql, int resultSetType, int concurrentType)
  {}

  private final Map<PreparedStatementKey, List<PreparedStatement>> preparedStatements = new HashMap<>();
  /**
   * Reverse lookup for giveback; an entry is added only when get creates a statement.
   */
  private final Map<PreparedStatement, PreparedStatementKey> preparedStatementKeys = new HashMap<>();

  @Override
  public void release()
  {
    synchronized (preparedStatements)
    {
      // Close failures are swallowed, so every listed statement gets a close attempt.
      preparedStatements.values().stream().flatMap(Collection::stream).forEach(DefaultCacheStrategy::closeQuietly);
      preparedStatements.clear();
      preparedStatementKeys.clear();
    }
  }

  private static void closeQuietly(PreparedStatement stmt)
  {
    try
    {
      stmt.close();
    }
    catch (SQLException e)
    {
      // closing failed, nothing more to do
    }
  }

  @Override
  public void giveback(PreparedStatement stmt)
  {
    synchronized (preparedStatements)
    {
      // stmt is expected to come from get on this instance, since only those have a key here.
      var key = preparedStatementKeys.get(stmt);
      List<PreparedStatement> stmts = preparedStatements.get(key);
      stmts.add(stmt);
    }
  }

  @Override
  public PreparedStatement get(Connection connection, String sql, int resultSetType,
          int concurrentType)
  {
    // Checked before taking the lock; a closed connection, or an error while asking, raises
    // PersistencyException.
    checkConnection(connection);
    synchronized (preparedStatements)
    {
      var key = new PreparedStatementKey(sql, resultSetType, concurrentType);
      // A new key starts with an empty list, which triggers preparation below.
      List<PreparedStatement> stmts = preparedStatements.computeIfAbsent(key, k -> new ArrayList<>());
      if (stmts.isEmpty())
      {
        try
        {
          PreparedStatement stmt = connection.prepareStatement(sql, resultSetType, concurrentType);
          stmts.add(stmt);
          preparedStatementKeys.put(stmt, key);
        }
        catch (SQLException ex)
        {
          throw new PersistencyException(ex);
        }
      }
      // Removing the statement means two callers never hold the same one until it is given back.
      return stmts.remove(0);
    }
  }

  private static void checkConnection(Connection connection)
  {
    try
    {
      if (connection.isClosed())
      {
        throw new PersistencyException("Connection is closed");
      }
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
  }
}
