/*
 * Pools JDBC prepared statements by SQL text, result-set type and concurrency. get first checks
 * that the connection is open, then, under a lock on the pool map, hands out an idle statement or
 * prepares a new one and records its key. giveback looks up that recorded key and puts the
 * statement back on its idle list. release closes every idle statement and empties both maps;
 * statements handed out and not yet given back are on no list, so release does not close them.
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
   * As a record it compares by value, so equal SQL, type and concurrency always select the same
   * idle list.
   */
  private record PreparedStatementKey(String sql, int resultSetType, int concurrentType) {
  }
  
  /**
   * Holds idle statements per key; every access to it and to the reverse map below is synchronized
   * on this map.
   */
  private final Map<PreparedStatementKey, List<PreparedStatement>> preparedStatements = new HashMap<>();
  /**
   * Remembers the key of each statement this cache prepared, so giveback can find the right list
   * without the caller passing SQL or types.
   */
  private final Map<PreparedStatement, PreparedStatementKey> preparedStatementKeys = new HashMap<>();
  
  @Override
  public void release()
  {
    synchronized (preparedStatements)
    {
      // Close failures are swallowed so that one bad statement cannot stop the rest from closing
      // or the maps from being cleared.
      preparedStatements.values().stream()
        .flatMap(Collection::stream)
        .forEach(DefaultCacheStrategy::closeQuietly);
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
    catch (SQLException ex)
    {
      // ignore
    }
  }

  @Override
  public void giveback(PreparedStatement stmt)
  {
    synchronized (preparedStatements)
    {
      var key = preparedStatementKeys.get(stmt);
      var stmts = preparedStatements.get(key);
      stmts.add(stmt);
    }
  }
  
  @Override
  public PreparedStatement get(Connection con, String sql, int resultSetType, int resultSetConcurrency)
  {
    checkConnection(con);
    synchronized (preparedStatements)
    {
      var key = new PreparedStatementKey(sql, resultSetType, resultSetConcurrency);
      List<PreparedStatement> stmts = preparedStatements.computeIfAbsent(key, k -> new ArrayList<>());
      // A fresh statement is added and then removed at once below, so while it is handed out its
      // list stays empty.
      if (stmts.isEmpty())
      {
        try
        {
          PreparedStatement stmt = con.prepareStatement(sql, resultSetType, resultSetConcurrency);
          stmts.add(stmt);
          preparedStatementKeys.put(stmt, key);
        }
        catch (SQLException ex)
        {
          throw new PersistencyException(ex);
        }
      }
      // Takes the oldest idle statement; a second get for the same key before giveback prepares
      // another statement.
      return stmts.remove(0);
    }
  }

  private static void checkConnection(Connection con)
  {
    try
    {
      if (con.isClosed())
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
