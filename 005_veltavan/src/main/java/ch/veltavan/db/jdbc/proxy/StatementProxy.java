/*
 * Wraps a JDBC statement so that every method except getConnection forwards its arguments to the
 * wrapped statement and hands back its result or exception unchanged. getConnection instead
 * answers the connection given to the constructor, so code that walks from a statement back to its
 * connection reaches that object rather than the driver's own. The wrapper holds only these two
 * references and keeps no state of its own; results, warnings, batches and the closed flag all
 * live in the wrapped statement.
 */
package ch.veltavan.db.jdbc.proxy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * A {@link Statement} that passes every call to the wrapped statement and answers
 * {@link #getConnection()} with the connection proxy that created it.
 */
public class StatementProxy implements Statement
{
  /**
   * Protected so subclasses can reach the driver's statement directly, override a few methods and
   * still delegate the rest.
   */
  protected final Statement statement;
  /**
   * Used for nothing but getConnection; closing this proxy leaves it open.
   */
  private final Connection connection;

  /**
   * Neither argument is checked for null; a null statement only fails, with a
   * NullPointerException, at the first forwarded call.
   */
  public StatementProxy(Statement statement, Connection connection)
  {
    this.statement = statement;
    this.connection = connection;
  }

  @Override
  public Connection getConnection() throws SQLException
  {
    // Does not ask the wrapped statement, because its answer would be the driver's connection and
    // callers would leave the proxy layer.
    return connection;
  }

  @Override
  public void addBatch(String arg0) throws SQLException
  {
    statement.addBatch(arg0);
  }

  @Override
  public void cancel() throws SQLException
  {
    statement.cancel();
  }

  @Override
  public void clearBatch() throws SQLException
  {
    statement.clearBatch();
  }

  @Override
  public void clearWarnings() throws SQLException
  {
    statement.clearWarnings();
  }

  @Override
  public void close() throws SQLException
  {
    // Closes only the wrapped statement; the connection passed to the constructor is neither
    // closed nor notified.
    statement.close();
  }

  @Override
  public void closeOnCompletion() throws SQLException
  {
    statement.closeOnCompletion();
  }

  @Override
  public String enquoteIdentifier(String arg0, boolean arg1) throws SQLException
  {
    // The enquote methods are default methods of Statement; forwarding them makes the driver's own
    // quoting apply instead of the interface's generic implementation.
    return statement.enquoteIdentifier(arg0, arg1);
  }

  @Override
  public String enquoteLiteral(String arg0) throws SQLException
  {
    return statement.enquoteLiteral(arg0);
  }

  @Override
  public String enquoteNCharLiteral(String arg0) throws SQLException
  {
    return statement.enquoteNCharLiteral(arg0);
  }

  @Override
  public boolean execute(String arg0, int[] arg1) throws SQLException
  {
    // The second argument selects which generated keys the driver should make available: column
    // indexes here, column names in the next overload, and a Statement flag such as
    // RETURN_GENERATED_KEYS in the int overload.
    return statement.execute(arg0, arg1);
  }

  @Override
  public boolean execute(String arg0, String[] arg1) throws SQLException
  {
    return statement.execute(arg0, arg1);
  }

  @Override
  public boolean execute(String arg0, int arg1) throws SQLException
  {
    return statement.execute(arg0, arg1);
  }

  @Override
  public boolean execute(String arg0) throws SQLException
  {
    return statement.execute(arg0);
  }

  @Override
  public int[] executeBatch() throws SQLException
  {
    // Update counts come back exactly as the driver reports them, including its special values for
    // failed or unknown counts.
    return statement.executeBatch();
  }

  @Override
  public long[] executeLargeBatch() throws SQLException
  {
    // The Large variants return long counts for statements that may touch more rows than an int
    // holds; they are forwarded like their int counterparts.
    return statement.executeLargeBatch();
  }

  @Override
  public long executeLargeUpdate(String arg0, int[] arg1) throws SQLException
  {
    return statement.executeLargeUpdate(arg0, arg1);
  }

  @Override
  public long executeLargeUpdate(String arg0, String[] arg1) throws SQLException
  {
    return statement.executeLargeUpdate(arg0, arg1);
  }

  @Override
  public long executeLargeUpdate(String arg0, int arg1) throws SQLException
  {
    return statement.executeLargeUpdate(arg0, arg1);
  }

  @Override
  public long executeLargeUpdate(String arg0) throws SQLException
  {
    return statement.executeLargeUpdate(arg0);
  }

  @Override
  public ResultSet executeQuery(String arg0) throws SQLException
  {
    // The result set is returned as the driver created it, not wrapped; the same holds for
    // getResultSet and getGeneratedKeys.
    return statement.executeQuery(arg0);
  }

  @Override
  public int executeUpdate(String arg0, int[] arg1) throws SQLException
  {
    return statement.executeUpdate(arg0, arg1);
  }

  @Override
  public int executeUpdate(String arg0, String[] arg1) throws SQLException
  {
    return statement.executeUpdate(arg0, arg1);
  }

  @Override
  public int executeUpdate(String arg0, int arg1) throws SQLException
  {
    return statement.executeUpdate(arg0, arg1);
  }

  @Override
  public int executeUpdate(String arg0) throws SQLException
  {
    return statement.executeUpdate(arg0);
  }

  @Override
  public int getFetchDirection() throws SQLException
  {
    return statement.getFetchDirection();
  }

  @Override
  public int getFetchSize() throws SQLException
  {
    return statement.getFetchSize();
  }

  @Override
  public ResultSet getGeneratedKeys() throws SQLException
  {
    return statement.getGeneratedKeys();
  }

  @Override
  public long getLargeMaxRows() throws SQLException
  {
    return statement.getLargeMaxRows();
  }

  @Override
  public long getLargeUpdateCount() throws SQLException
  {
    return statement.getLargeUpdateCount();
  }

  @Override
  public int getMaxFieldSize() throws SQLException
  {
    return statement.getMaxFieldSize();
  }

  @Override
  public int getMaxRows() throws SQLException
  {
    return statement.getMaxRows();
  }

  @Override
  public boolean getMoreResults() throws SQLException
  {
    return statement.getMoreResults();
  }

  @Override
  public boolean getMoreResults(int arg0) throws SQLException
  {
    // The argument is one of the Statement constants such as CLOSE_CURRENT_RESULT that tell the
    // driver what to do with the previous result set.
    return statement.getMoreResults(arg0);
  }

  @Override
  public int getQueryTimeout() throws SQLException
  {
    return statement.getQueryTimeout();
  }

  @Override
  public ResultSet getResultSet() throws SQLException
  {
    return statement.getResultSet();
  }

  @Override
  public int getResultSetConcurrency() throws SQLException
  {
    return statement.getResultSetConcurrency();
  }

  @Override
  public int getResultSetHoldability() throws SQLException
  {
    return statement.getResultSetHoldability();
  }

  @Override
  public int getResultSetType() throws SQLException
  {
    return statement.getResultSetType();
  }

  @Override
  public int getUpdateCount() throws SQLException
  {
    return statement.getUpdateCount();
  }

  @Override
  public SQLWarning getWarnings() throws SQLException
  {
    return statement.getWarnings();
  }

  @Override
  public boolean isCloseOnCompletion() throws SQLException
  {
    return statement.isCloseOnCompletion();
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    return statement.isClosed();
  }

  @Override
  public boolean isPoolable() throws SQLException
  {
    return statement.isPoolable();
  }

  @Override
  public boolean isSimpleIdentifier(String arg0) throws SQLException
  {
    return statement.isSimpleIdentifier(arg0);
  }

  @Override
  public boolean isWrapperFor(Class<?> arg0) throws SQLException
  {
    // Answered entirely by the wrapped statement, so only the driver's class chain is considered
    // and this proxy class is not; unwrap below likewise returns the driver's objects.
    return statement.isWrapperFor(arg0);
  }

  @Override
  public void setCursorName(String arg0) throws SQLException
  {
    statement.setCursorName(arg0);
  }

  @Override
  public void setEscapeProcessing(boolean arg0) throws SQLException
  {
    statement.setEscapeProcessing(arg0);
  }

  @Override
  public void setFetchDirection(int arg0) throws SQLException
  {
    statement.setFetchDirection(arg0);
  }

  @Override
  public void setFetchSize(int arg0) throws SQLException
  {
    statement.setFetchSize(arg0);
  }

  @Override
  public void setLargeMaxRows(long arg0) throws SQLException
  {
    statement.setLargeMaxRows(arg0);
  }

  @Override
  public void setMaxFieldSize(int arg0) throws SQLException
  {
    statement.setMaxFieldSize(arg0);
  }

  @Override
  public void setMaxRows(int arg0) throws SQLException
  {
    statement.setMaxRows(arg0);
  }

  @Override
  public void setPoolable(boolean arg0) throws SQLException
  {
    statement.setPoolable(arg0);
  }

  @Override
  public void setQueryTimeout(int arg0) throws SQLException
  {
    statement.setQueryTimeout(arg0);
  }

  @Override
  public <T> T unwrap(Class<T> arg0) throws SQLException
  {
    return statement.unwrap(arg0);
  }
}
