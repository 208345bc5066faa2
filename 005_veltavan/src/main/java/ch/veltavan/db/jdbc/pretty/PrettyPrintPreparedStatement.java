/*
 * Wraps a driver's PreparedStatement, forwards every JDBC call to it and keeps its own copy of
 * each parameter value set, keyed by placeholder index, so the statement can be rendered as SQL
 * text with the values filled in. Each indexed setter calls the wrapped statement first and
 * records the value only after that call returns, and clearParameters empties both sides.
 * getPrettySql walks the SQL once, skips placeholders inside single quotes and hands each recorded
 * value to PrettyParamPrinter for its text; toString returns that rendering. The record lives only
 * in this wrapper, so values set directly on the wrapped statement do not show up in it.
 */
package ch.veltavan.db.jdbc.pretty;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

/**
 * A {@link PreparedStatement} that passes every call to the wrapped statement and remembers the
 * parameter values set on it, so it can print itself with the values in place of the
 * placeholders, e.g. <code>SELECT * FROM IWA_Task WHERE TaskId = 5</code>.
 */
public class PrettyPrintPreparedStatement implements PreparedStatement
{
  /**
   * The driver's statement that does all the work; it is protected, so subclasses can call it, but
   * any setter they call on it directly bypasses the parameters record.
   */
  protected final PreparedStatement preparedStatement;
  /**
   * The SQL text as given to the constructor; this class only prints it and never passes it to the
   * wrapped statement.
   */
  private final String sql;
  /**
   * Returned by getConnection as it is, so callers get the connection passed to the constructor
   * rather than whatever the wrapped statement reports.
   */
  private final Connection connection;
  /**
   * Maps the placeholder index (counted from 1, as JDBC does) to the last value set; TreeMap keeps
   * the keys sorted, so lastKey gives the highest index used. Setting an index again overwrites
   * it, and a null value is stored as an entry.
   */
  private final TreeMap<Integer, Object> parameters = new TreeMap<>();

  /**
   * No argument is checked here; sql must not be null for getPrettySql and toString, which both
   * read its length.
   */
  public PrettyPrintPreparedStatement(String sql, PreparedStatement preparedStatement, Connection connection)
  {
    this.sql = sql;
    this.preparedStatement = preparedStatement;
    this.connection = connection;
  }

  /**
   * Reached from every indexed setter after the driver accepted the value; streams, readers and
   * LOBs are kept as the objects themselves, not their contents, and primitives are boxed.
   */
  private void setParameter(int parameterIndex, Object value)
  {
    parameters.put(parameterIndex, value);
  }

  /**
   * @return the SQL with the placeholders
   */
  public String getPreparedSql()
  {
    return sql;
  }

  /**
   * @return the values set for the placeholders, in placeholder order; a placeholder without value
   *         gives null
   */
  public List<Object> getParameterValues()
  {
    // The highest index set decides the size, not the number of entries: after setInt(1, 5) and
    // setString(3, "a"), count is 3 and the list is [5, null, "a"]. A null in the list can mean
    // either never set or set by setNull.
    int count = parameters.isEmpty() ? 0 : parameters.lastKey();
    List<Object> values = new ArrayList<>(count);
    for (int index = 1; index <= count; index++)
    {
      values.add(parameters.get(index));
    }
    return values;
  }

  /**
   * @return the SQL with each placeholder outside of quotes replaced by its value
   */
  public String getPrettySql()
  {
    // Capacity guess only: SQL length plus about 20 characters per recorded value; the builder
    // grows if the printed values are longer.
    StringBuilder pretty = new StringBuilder(sql.length() + 20 * parameters.size());
    // Advances only on placeholders outside quotes, so the n-th such ? gets value n even when
    // quoted ? marks come before it.
    int parameterIndex = 1;
    boolean inQuotes = false;
    for (int pos = 0; pos < sql.length(); pos++)
    {
      char ch = sql.charAt(pos);
      // Each single quote flips the state; a doubled quote inside a literal flips it twice and
      // leaves it unchanged, so 'it''s ?' stays one quoted span. Only single quotes are tracked.
      if (ch == '\'')
      {
        inQuotes = !inQuotes;
      }
      if (ch == '?' && !inQuotes)
      {
        // Example: for SELECT * FROM T WHERE Name = '?' AND Id = ? after setInt(1, 5), the quoted
        // ? is copied as it is and this one prints parameter 1. A placeholder with no recorded
        // value passes null to the printer.
        pretty.append(PrettyParamPrinter.getPretty(parameters.get(parameterIndex++)));
      }
      else
      {
        pretty.append(ch);
      }
    }
    return pretty.toString();
  }

  /**
   * Gives the rendering with the values set so far, so a statement passed to a logger prints with
   * its values in place.
   */
  @Override
  public String toString()
  {
    return getPrettySql();
  }

  @Override
  public Connection getConnection() throws SQLException
  {
    return connection;
  }

  /**
   * Empties the record too, so later renderings do not show values from an earlier use; the driver
   * call goes first, so if it throws, the record stays as it was.
   */
  @Override
  public void clearParameters() throws SQLException
  {
    preparedStatement.clearParameters();
    parameters.clear();
  }

  /**
   * The record is kept after addBatch, so a rendering shows only the values currently set, not
   * each parameter set added to the batch.
   */
  @Override
  public void addBatch() throws SQLException
  {
    preparedStatement.addBatch();
  }

  @Override
  public void addBatch(String arg0) throws SQLException
  {
    preparedStatement.addBatch(arg0);
  }

  @Override
  public void cancel() throws SQLException
  {
    preparedStatement.cancel();
  }

  @Override
  public void clearBatch() throws SQLException
  {
    preparedStatement.clearBatch();
  }

  @Override
  public void clearWarnings() throws SQLException
  {
    preparedStatement.clearWarnings();
  }

  /**
   * Closes only the wrapped statement; sql and the recorded values stay readable, so the statement
   * can still be printed after closing.
   */
  @Override
  public void close() throws SQLException
  {
    preparedStatement.close();
  }

  @Override
  public void closeOnCompletion() throws SQLException
  {
    preparedStatement.closeOnCompletion();
  }

  @Override
  public String enquoteIdentifier(String arg0, boolean arg1) throws SQLException
  {
    return preparedStatement.enquoteIdentifier(arg0, arg1);
  }

  @Override
  public String enquoteLiteral(String arg0) throws SQLException
  {
    return preparedStatement.enquoteLiteral(arg0);
  }

  @Override
  public String enquoteNCharLiteral(String arg0) throws SQLException
  {
    return preparedStatement.enquoteNCharLiteral(arg0);
  }

  /**
   * Executes with the values the driver holds; the record here plays no part in execution.
   */
  @Override
  public boolean execute() throws SQLException
  {
    return preparedStatement.execute();
  }

  /**
   * The overloads that take a String run that text on the wrapped statement; neither the text nor
   * its outcome changes sql or the record, so printing still shows the prepared statement.
   */
  @Override
  public boolean execute(String arg0, int[] arg1) throws SQLException
  {
    return preparedStatement.execute(arg0, arg1);
  }

  @Override
  public boolean execute(String arg0, String[] arg1) throws SQLException
  {
    return preparedStatement.execute(arg0, arg1);
  }

  @Override
  public boolean execute(String arg0, int arg1) throws SQLException
  {
    return preparedStatement.execute(arg0, arg1);
  }

  @Override
  public boolean execute(String arg0) throws SQLException
  {
    return preparedStatement.execute(arg0);
  }

  @Override
  public int[] executeBatch() throws SQLException
  {
    return preparedStatement.executeBatch();
  }

  @Override
  public long[] executeLargeBatch() throws SQLException
  {
    return preparedStatement.executeLargeBatch();
  }

  @Override
  public long executeLargeUpdate() throws SQLException
  {
    return preparedStatement.executeLargeUpdate();
  }

  @Override
  public long executeLargeUpdate(String arg0, int[] arg1) throws SQLException
  {
    return preparedStatement.executeLargeUpdate(arg0, arg1);
  }

  @Override
  public long executeLargeUpdate(String arg0, String[] arg1) throws SQLException
  {
    return preparedStatement.executeLargeUpdate(arg0, arg1);
  }

  @Override
  public long executeLargeUpdate(String arg0, int arg1) throws SQLException
  {
    return preparedStatement.executeLargeUpdate(arg0, arg1);
  }

  @Override
  public long executeLargeUpdate(String arg0) throws SQLException
  {
    return preparedStatement.executeLargeUpdate(arg0);
  }

  @Override
  public ResultSet executeQuery() throws SQLException
  {
    return preparedStatement.executeQuery();
  }

  @Override
  public ResultSet executeQuery(String arg0) throws SQLException
  {
    return preparedStatement.executeQuery(arg0);
  }

  @Override
  public int executeUpdate() throws SQLException
  {
    return preparedStatement.executeUpdate();
  }

  @Override
  public int executeUpdate(String arg0, int[] arg1) throws SQLException
  {
    return preparedStatement.executeUpdate(arg0, arg1);
  }

  @Override
  public int executeUpdate(String arg0, String[] arg1) throws SQLException
  {
    return preparedStatement.executeUpdate(arg0, arg1);
  }

  @Override
  public int executeUpdate(String arg0, int arg1) throws SQLException
  {
    return preparedStatement.executeUpdate(arg0, arg1);
  }

  @Override
  public int executeUpdate(String arg0) throws SQLException
  {
    return preparedStatement.executeUpdate(arg0);
  }

  @Override
  public int getFetchDirection() throws SQLException
  {
    return preparedStatement.getFetchDirection();
  }

  @Override
  public int getFetchSize() throws SQLException
  {
    return preparedStatement.getFetchSize();
  }

  @Override
  public ResultSet getGeneratedKeys() throws SQLException
  {
    return preparedStatement.getGeneratedKeys();
  }

  @Override
  public long getLargeMaxRows() throws SQLException
  {
    return preparedStatement.getLargeMaxRows();
  }

  @Override
  public long getLargeUpdateCount() throws SQLException
  {
    return preparedStatement.getLargeUpdateCount();
  }

  @Override
  public int getMaxFieldSize() throws SQLException
  {
    return preparedStatement.getMaxFieldSize();
  }

  @Override
  public int getMaxRows() throws SQLException
  {
    return preparedStatement.getMaxRows();
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException
  {
    return preparedStatement.getMetaData();
  }

  @Override
  public boolean getMoreResults() throws SQLException
  {
    return preparedStatement.getMoreResults();
  }

  @Override
  public boolean getMoreResults(int arg0) throws SQLException
  {
    return preparedStatement.getMoreResults(arg0);
  }

  /**
   * Describes the placeholders as the driver sees them; nothing here is derived from the record.
   */
  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException
  {
    return preparedStatement.getParameterMetaData();
  }

  @Override
  public int getQueryTimeout() throws SQLException
  {
    return preparedStatement.getQueryTimeout();
  }

  @Override
  public ResultSet getResultSet() throws SQLException
  {
    return preparedStatement.getResultSet();
  }

  @Override
  public int getResultSetConcurrency() throws SQLException
  {
    return preparedStatement.getResultSetConcurrency();
  }

  @Override
  public int getResultSetHoldability() throws SQLException
  {
    return preparedStatement.getResultSetHoldability();
  }

  @Override
  public int getResultSetType() throws SQLException
  {
    return preparedStatement.getResultSetType();
  }

  @Override
  public int getUpdateCount() throws SQLException
  {
    return preparedStatement.getUpdateCount();
  }

  @Override
  public SQLWarning getWarnings() throws SQLException
  {
    return preparedStatement.getWarnings();
  }

  @Override
  public boolean isCloseOnCompletion() throws SQLException
  {
    return preparedStatement.isCloseOnCompletion();
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    return preparedStatement.isClosed();
  }

  @Override
  public boolean isPoolable() throws SQLException
  {
    return preparedStatement.isPoolable();
  }

  @Override
  public boolean isSimpleIdentifier(String arg0) throws SQLException
  {
    return preparedStatement.isSimpleIdentifier(arg0);
  }

  /**
   * Answered by the wrapped statement alone, so a question about this wrapper's own type is
   * answered for the driver's statement.
   */
  @Override
  public boolean isWrapperFor(Class<?> arg0) throws SQLException
  {
    return preparedStatement.isWrapperFor(arg0);
  }

  /**
   * Pattern of every indexed setter: forward first, record second, so a value the driver rejects
   * with SQLException never enters the record.
   */
  @Override
  public void setArray(int arg0, Array arg1) throws SQLException
  {
    preparedStatement.setArray(arg0, arg1);
    setParameter(arg0, arg1);
  }

  /**
   * Stream and reader setters record the InputStream or Reader object itself; the length argument
   * reaches only the driver, and reading the stream is left to the driver.
   */
  @Override
  public void setAsciiStream(int arg0, InputStream arg1, int arg2) throws SQLException
  {
    preparedStatement.setAsciiStream(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setAsciiStream(int arg0, InputStream arg1, long arg2) throws SQLException
  {
    preparedStatement.setAsciiStream(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setAsciiStream(int arg0, InputStream arg1) throws SQLException
  {
    preparedStatement.setAsciiStream(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setBigDecimal(int arg0, BigDecimal arg1) throws SQLException
  {
    preparedStatement.setBigDecimal(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setBinaryStream(int arg0, InputStream arg1, int arg2) throws SQLException
  {
    preparedStatement.setBinaryStream(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setBinaryStream(int arg0, InputStream arg1, long arg2) throws SQLException
  {
    preparedStatement.setBinaryStream(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setBinaryStream(int arg0, InputStream arg1) throws SQLException
  {
    preparedStatement.setBinaryStream(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setBlob(int arg0, InputStream arg1, long arg2) throws SQLException
  {
    preparedStatement.setBlob(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setBlob(int arg0, InputStream arg1) throws SQLException
  {
    preparedStatement.setBlob(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setBlob(int arg0, Blob arg1) throws SQLException
  {
    preparedStatement.setBlob(arg0, arg1);
    setParameter(arg0, arg1);
  }

  /**
   * Primitive values enter the record boxed, here as a Boolean, and are printed from that boxed
   * value.
   */
  @Override
  public void setBoolean(int arg0, boolean arg1) throws SQLException
  {
    preparedStatement.setBoolean(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setByte(int arg0, byte arg1) throws SQLException
  {
    preparedStatement.setByte(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setBytes(int arg0, byte[] arg1) throws SQLException
  {
    preparedStatement.setBytes(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setCharacterStream(int arg0, Reader arg1, int arg2) throws SQLException
  {
    preparedStatement.setCharacterStream(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException
  {
    preparedStatement.setCharacterStream(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setCharacterStream(int arg0, Reader arg1) throws SQLException
  {
    preparedStatement.setCharacterStream(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setClob(int arg0, Reader arg1, long arg2) throws SQLException
  {
    preparedStatement.setClob(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setClob(int arg0, Reader arg1) throws SQLException
  {
    preparedStatement.setClob(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setClob(int arg0, Clob arg1) throws SQLException
  {
    preparedStatement.setClob(arg0, arg1);
    setParameter(arg0, arg1);
  }

  /**
   * Statement settings like this carry no placeholder index and are only forwarded, leaving the
   * record untouched.
   */
  @Override
  public void setCursorName(String arg0) throws SQLException
  {
    preparedStatement.setCursorName(arg0);
  }

  /**
   * The Calendar reaches only the driver; the record keeps the Date alone, so a rendering does not
   * reflect the calendar.
   */
  @Override
  public void setDate(int arg0, Date arg1, Calendar arg2) throws SQLException
  {
    preparedStatement.setDate(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setDate(int arg0, Date arg1) throws SQLException
  {
    preparedStatement.setDate(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setDouble(int arg0, double arg1) throws SQLException
  {
    preparedStatement.setDouble(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setEscapeProcessing(boolean arg0) throws SQLException
  {
    preparedStatement.setEscapeProcessing(arg0);
  }

  @Override
  public void setFetchDirection(int arg0) throws SQLException
  {
    preparedStatement.setFetchDirection(arg0);
  }

  @Override
  public void setFetchSize(int arg0) throws SQLException
  {
    preparedStatement.setFetchSize(arg0);
  }

  @Override
  public void setFloat(int arg0, float arg1) throws SQLException
  {
    preparedStatement.setFloat(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setInt(int arg0, int arg1) throws SQLException
  {
    preparedStatement.setInt(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setLargeMaxRows(long arg0) throws SQLException
  {
    preparedStatement.setLargeMaxRows(arg0);
  }

  @Override
  public void setLong(int arg0, long arg1) throws SQLException
  {
    preparedStatement.setLong(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setMaxFieldSize(int arg0) throws SQLException
  {
    preparedStatement.setMaxFieldSize(arg0);
  }

  @Override
  public void setMaxRows(int arg0) throws SQLException
  {
    preparedStatement.setMaxRows(arg0);
  }

  @Override
  public void setNCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException
  {
    preparedStatement.setNCharacterStream(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setNCharacterStream(int arg0, Reader arg1) throws SQLException
  {
    preparedStatement.setNCharacterStream(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setNClob(int arg0, Reader arg1, long arg2) throws SQLException
  {
    preparedStatement.setNClob(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setNClob(int arg0, Reader arg1) throws SQLException
  {
    preparedStatement.setNClob(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setNClob(int arg0, NClob arg1) throws SQLException
  {
    preparedStatement.setNClob(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setNString(int arg0, String arg1) throws SQLException
  {
    preparedStatement.setNString(arg0, arg1);
    setParameter(arg0, arg1);
  }

  /**
   * Records null, the same as an index never set; the SQL type and type name reach only the
   * driver.
   */
  @Override
  public void setNull(int arg0, int arg1, String arg2) throws SQLException
  {
    preparedStatement.setNull(arg0, arg1, arg2);
    setParameter(arg0, null);
  }

  @Override
  public void setNull(int arg0, int arg1) throws SQLException
  {
    preparedStatement.setNull(arg0, arg1);
    setParameter(arg0, null);
  }

  /**
   * Target SQL type and scale or length go to the driver only; the record keeps the object as
   * passed in, before any conversion the driver does.
   */
  @Override
  public void setObject(int arg0, Object arg1, int arg2, int arg3) throws SQLException
  {
    preparedStatement.setObject(arg0, arg1, arg2, arg3);
    setParameter(arg0, arg1);
  }

  @Override
  public void setObject(int arg0, Object arg1, int arg2) throws SQLException
  {
    preparedStatement.setObject(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setObject(int arg0, Object arg1, SQLType arg2, int arg3) throws SQLException
  {
    preparedStatement.setObject(arg0, arg1, arg2, arg3);
    setParameter(arg0, arg1);
  }

  @Override
  public void setObject(int arg0, Object arg1, SQLType arg2) throws SQLException
  {
    preparedStatement.setObject(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setObject(int arg0, Object arg1) throws SQLException
  {
    preparedStatement.setObject(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setPoolable(boolean arg0) throws SQLException
  {
    preparedStatement.setPoolable(arg0);
  }

  @Override
  public void setQueryTimeout(int arg0) throws SQLException
  {
    preparedStatement.setQueryTimeout(arg0);
  }

  @Override
  public void setRef(int arg0, Ref arg1) throws SQLException
  {
    preparedStatement.setRef(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setRowId(int arg0, RowId arg1) throws SQLException
  {
    preparedStatement.setRowId(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setSQLXML(int arg0, SQLXML arg1) throws SQLException
  {
    preparedStatement.setSQLXML(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setShort(int arg0, short arg1) throws SQLException
  {
    preparedStatement.setShort(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setString(int arg0, String arg1) throws SQLException
  {
    preparedStatement.setString(arg0, arg1);
    setParameter(arg0, arg1);
  }

  /**
   * As with setDate, the Calendar is forwarded but not recorded.
   */
  @Override
  public void setTime(int arg0, Time arg1, Calendar arg2) throws SQLException
  {
    preparedStatement.setTime(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setTime(int arg0, Time arg1) throws SQLException
  {
    preparedStatement.setTime(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setTimestamp(int arg0, Timestamp arg1, Calendar arg2) throws SQLException
  {
    preparedStatement.setTimestamp(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  @Override
  public void setTimestamp(int arg0, Timestamp arg1) throws SQLException
  {
    preparedStatement.setTimestamp(arg0, arg1);
    setParameter(arg0, arg1);
  }

  @Override
  public void setURL(int arg0, URL arg1) throws SQLException
  {
    preparedStatement.setURL(arg0, arg1);
    setParameter(arg0, arg1);
  }

  /**
   * Deprecated in JDBC but part of the PreparedStatement interface, so it must be implemented; it
   * is forwarded and recorded like the other stream setters.
   */
  @Override
  @Deprecated
  public void setUnicodeStream(int arg0, InputStream arg1, int arg2) throws SQLException
  {
    preparedStatement.setUnicodeStream(arg0, arg1, arg2);
    setParameter(arg0, arg1);
  }

  /**
   * Delegated entirely, so a request for an interface goes to the driver's statement and not to
   * this wrapper.
   */
  @Override
  public <T> T unwrap(Class<T> arg0) throws SQLException
  {
    return preparedStatement.unwrap(arg0);
  }
}
