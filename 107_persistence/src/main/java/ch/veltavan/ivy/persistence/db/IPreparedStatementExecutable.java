/*
 * Callback that runs against one prepared statement and returns a typed result.
 */
package ch.veltavan.ivy.persistence.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface IPreparedStatementExecutable<T>
{
  public T execute(PreparedStatement stmt) throws SQLException;
}
