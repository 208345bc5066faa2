package ch.veltavan.ivy.persistence.internal.db.cache;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Callers return each statement from get through giveback instead of closing it. This lets a
 * pooling implementation reuse it, while others may close it.
 */
public interface IPreparedStatementCacheStrategy
{

  /**
   * Release all {@link PreparedStatement}s.
   */
  void release();

  /**
   * Prepare a {@link PreparedStatement} based on the arguments.
   * The statement may be retrieved from a pool.
   *
   * @param connection
   * @param sql
   * @param resultSetType
   * @param concurrentType
   * @return the prepared statement
   */
  PreparedStatement get(Connection connection, String sql, int resultSetType, int concurrentType);

  /**
   * Give back a {@link PreparedStatement} so that it can be reused in a pool.
   *
   * @param stmt
   */
  void giveback(PreparedStatement stmt);

}
