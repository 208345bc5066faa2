package ch.veltavan.ivy.persistence.db;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Encapsulation of db connection information. Takes care of prepared
 * statement pooling if needed.
 */
public interface IDatabaseConnection
{
  /**
   * Returns prepared statement for given sql. Will return either a cached
   * statement from statement pool or a newly generated statement.
   *
   * @param sql
   * @return prepared statement
   */
  PreparedStatement getPreparedStatement(String sql);

  /**
   * Creates a PreparedStatement object that will generate ResultSet objects with the given type.
   */
  PreparedStatement getPreparedStatement(String sql, int resultSetType);

  /**
   * Creates a PreparedStatement object that will generate ResultSet objects with the given type
   * and concurrency.
   */
  PreparedStatement getPreparedStatement(String sql, int resultSetType, int resultSetConcurrency);

  /**
   * Gives back prepared statement to pool.
   *
   * @param stmt prepared statement
   */
  void giveBackPreparedStatement(PreparedStatement stmt);

  /**
   * Returns the connection associated with this IDatabaseConnection
   *
   * @return connection
   */
  Connection getConnection();

  /**
   * Closes the connection associated with this IDatabaseConnection.
   */
  void close();

  /**
   * Commits the associated connection.
   */
  void commitTransaction();

  /**
   * Rolls back the associated connection.
   */
  void rollbackTransaction();

  /**
   * Provides the current state of the connection.
   * @return true if connection is open
   */
  boolean isOpen();
}
