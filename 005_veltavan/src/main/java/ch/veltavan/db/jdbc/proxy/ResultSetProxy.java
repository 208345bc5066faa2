/*
 * Wraps a JDBC result set so that code holding the wrapper gets back the statement it was handed
 * at construction, not the driver's own statement. Every ResultSet method except getStatement
 * passes its arguments unchanged to the wrapped result set and returns that object's result or
 * exception as is. Cursor position, pending row changes, warnings and the wasNull flag therefore
 * all live in the one wrapped object. getWrapped exposes that object for callers that need the
 * driver result set itself, and nothing is cached, checked or converted in between.
 */
package ch.veltavan.db.jdbc.proxy;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A {@link ResultSet} that passes every call to the wrapped result set and answers
 * {@link #getStatement()} with the statement proxy that created it.
 */
public class ResultSetProxy implements ResultSet
{
  /**
   * The driver result set that receives every forwarded call. It is protected so subclasses can
   * reach it directly, and final so one proxy always fronts the same result set. A null here is
   * not rejected, so the first forwarded call would throw NullPointerException.
   */
  protected final ResultSet resultSet;
  /**
   * Returned from getStatement in place of resultSet.getStatement(). It is never handed to the
   * wrapped object, and closing this proxy does not close it.
   */
  private final Statement statement;

  /**
   * Stores both references as given, with no null checks. A null statement makes getStatement
   * return null, which JDBC also uses for result sets that no statement produced.
   */
  public ResultSetProxy(ResultSet resultSet, Statement statement)
  {
    this.resultSet = resultSet;
    this.statement = statement;
  }

  /**
   * Hands out the driver result set itself and bypasses the proxy. Cursor moves or reads made
   * through it show up through this proxy too, because both share the one cursor.
   */
  public ResultSet getWrapped()
  {
    return resultSet;
  }

  /**
   * Answers from the stored field without asking the wrapped result set. Code that goes from a row
   * back to its statement, for example to reach its connection, therefore stays on the object
   * passed to the constructor.
   */
  @Override
  public Statement getStatement() throws SQLException
  {
    return statement;
  }

  /**
   * JDBC numbers rows from 1 and lets negative values count from the end. absolute(1) goes to the
   * first row, absolute(-1) to the last, and absolute(0) leaves the cursor before the first row
   * and returns false.
   */
  @Override
  public boolean absolute(int arg0) throws SQLException
  {
    return resultSet.absolute(arg0);
  }

  @Override
  public void afterLast() throws SQLException
  {
    resultSet.afterLast();
  }

  @Override
  public void beforeFirst() throws SQLException
  {
    resultSet.beforeFirst();
  }

  /**
   * Drops changes made to the current row since the last updateRow. It must run before updateRow,
   * because after that call the changes are already written.
   */
  @Override
  public void cancelRowUpdates() throws SQLException
  {
    resultSet.cancelRowUpdates();
  }

  /**
   * Clears the warning chain kept by the wrapped result set. After this, getWarnings returns null
   * until the driver records a new warning.
   */
  @Override
  public void clearWarnings() throws SQLException
  {
    resultSet.clearWarnings();
  }

  /**
   * Closes only the wrapped result set and leaves the stored statement open. Because isClosed also
   * forwards, the proxy reports closed exactly when the driver result set does.
   */
  @Override
  public void close() throws SQLException
  {
    resultSet.close();
  }

  /**
   * Deletes the current row from the wrapped result set and the database. This needs an updatable
   * result set and a cursor on a real row, not on the insert row.
   */
  @Override
  public void deleteRow() throws SQLException
  {
    resultSet.deleteRow();
  }

  /**
   * The driver maps a column label to its 1-based index. The label overloads below are resolved by
   * the same driver, so lookups through this proxy match lookups on the wrapped result set.
   */
  @Override
  public int findColumn(String arg0) throws SQLException
  {
    return resultSet.findColumn(arg0);
  }

  /**
   * first and last, like absolute, relative, previous, beforeFirst and afterLast, need a
   * scrollable result set. On a forward-only one, JDBC expects the driver to throw SQLException,
   * and that exception passes through unchanged.
   */
  @Override
  public boolean first() throws SQLException
  {
    return resultSet.first();
  }

  /**
   * Each getter comes in a label form and an index form, and both are forwarded unchanged. Neither
   * form caches, so reading the same column twice asks the driver twice.
   */
  @Override
  public Array getArray(String arg0) throws SQLException
  {
    return resultSet.getArray(arg0);
  }

  @Override
  public Array getArray(int arg0) throws SQLException
  {
    return resultSet.getArray(arg0);
  }

  @Override
  public InputStream getAsciiStream(String arg0) throws SQLException
  {
    return resultSet.getAsciiStream(arg0);
  }

  @Override
  public InputStream getAsciiStream(int arg0) throws SQLException
  {
    return resultSet.getAsciiStream(arg0);
  }

  /**
   * Marked deprecated like the interface method it implements. The scale argument reaches the
   * driver unchanged, and no rounding happens here.
   */
  @Override
  @Deprecated
  public BigDecimal getBigDecimal(String arg0, int arg1) throws SQLException
  {
    return resultSet.getBigDecimal(arg0, arg1);
  }

  @Override
  public BigDecimal getBigDecimal(String arg0) throws SQLException
  {
    return resultSet.getBigDecimal(arg0);
  }

  @Override
  @Deprecated
  public BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException
  {
    return resultSet.getBigDecimal(arg0, arg1);
  }

  @Override
  public BigDecimal getBigDecimal(int arg0) throws SQLException
  {
    return resultSet.getBigDecimal(arg0);
  }

  @Override
  public InputStream getBinaryStream(String arg0) throws SQLException
  {
    return resultSet.getBinaryStream(arg0);
  }

  @Override
  public InputStream getBinaryStream(int arg0) throws SQLException
  {
    return resultSet.getBinaryStream(arg0);
  }

  @Override
  public Blob getBlob(String arg0) throws SQLException
  {
    return resultSet.getBlob(arg0);
  }

  @Override
  public Blob getBlob(int arg0) throws SQLException
  {
    return resultSet.getBlob(arg0);
  }

  /**
   * Primitive getters cannot return null, so for SQL NULL the driver returns false or 0. Only
   * wasNull, called afterwards, tells a real zero or false apart from NULL.
   */
  @Override
  public boolean getBoolean(String arg0) throws SQLException
  {
    return resultSet.getBoolean(arg0);
  }

  @Override
  public boolean getBoolean(int arg0) throws SQLException
  {
    return resultSet.getBoolean(arg0);
  }

  @Override
  public byte getByte(String arg0) throws SQLException
  {
    return resultSet.getByte(arg0);
  }

  @Override
  public byte getByte(int arg0) throws SQLException
  {
    return resultSet.getByte(arg0);
  }

  @Override
  public byte[] getBytes(String arg0) throws SQLException
  {
    return resultSet.getBytes(arg0);
  }

  @Override
  public byte[] getBytes(int arg0) throws SQLException
  {
    return resultSet.getBytes(arg0);
  }

  /**
   * Stream getters return objects owned by the driver. JDBC allows them to become unreadable once
   * the cursor moves or the result set closes, so read them before calling next.
   */
  @Override
  public Reader getCharacterStream(String arg0) throws SQLException
  {
    return resultSet.getCharacterStream(arg0);
  }

  @Override
  public Reader getCharacterStream(int arg0) throws SQLException
  {
    return resultSet.getCharacterStream(arg0);
  }

  @Override
  public Clob getClob(String arg0) throws SQLException
  {
    return resultSet.getClob(arg0);
  }

  @Override
  public Clob getClob(int arg0) throws SQLException
  {
    return resultSet.getClob(arg0);
  }

  /**
   * Reports the wrapped result set's concurrency. The update methods further down only work when
   * this is ResultSet.CONCUR_UPDATABLE.
   */
  @Override
  public int getConcurrency() throws SQLException
  {
    return resultSet.getConcurrency();
  }

  @Override
  public String getCursorName() throws SQLException
  {
    return resultSet.getCursorName();
  }

  /**
   * The Calendar overloads let the driver build the value in that calendar's time zone. The
   * calendar is passed through as given.
   */
  @Override
  public Date getDate(String arg0, Calendar arg1) throws SQLException
  {
    return resultSet.getDate(arg0, arg1);
  }

  @Override
  public Date getDate(String arg0) throws SQLException
  {
    return resultSet.getDate(arg0);
  }

  @Override
  public Date getDate(int arg0, Calendar arg1) throws SQLException
  {
    return resultSet.getDate(arg0, arg1);
  }

  @Override
  public Date getDate(int arg0) throws SQLException
  {
    return resultSet.getDate(arg0);
  }

  @Override
  public double getDouble(String arg0) throws SQLException
  {
    return resultSet.getDouble(arg0);
  }

  @Override
  public double getDouble(int arg0) throws SQLException
  {
    return resultSet.getDouble(arg0);
  }

  /**
   * Fetch direction and fetch size are hints kept by the wrapped result set. These getters and the
   * matching setters further down both reach that same object.
   */
  @Override
  public int getFetchDirection() throws SQLException
  {
    return resultSet.getFetchDirection();
  }

  @Override
  public int getFetchSize() throws SQLException
  {
    return resultSet.getFetchSize();
  }

  @Override
  public float getFloat(String arg0) throws SQLException
  {
    return resultSet.getFloat(arg0);
  }

  @Override
  public float getFloat(int arg0) throws SQLException
  {
    return resultSet.getFloat(arg0);
  }

  @Override
  public int getHoldability() throws SQLException
  {
    return resultSet.getHoldability();
  }

  /**
   * Converting the stored SQL type to the requested Java type is left to the driver, for example a
   * DECIMAL read as int. This proxy adds no range check of its own.
   */
  @Override
  public int getInt(String arg0) throws SQLException
  {
    return resultSet.getInt(arg0);
  }

  @Override
  public int getInt(int arg0) throws SQLException
  {
    return resultSet.getInt(arg0);
  }

  @Override
  public long getLong(String arg0) throws SQLException
  {
    return resultSet.getLong(arg0);
  }

  @Override
  public long getLong(int arg0) throws SQLException
  {
    return resultSet.getLong(arg0);
  }

  /**
   * Returns the driver's metadata object directly, without wrapping it. Column counts and indices
   * taken from it apply unchanged to this proxy's getters.
   */
  @Override
  public ResultSetMetaData getMetaData() throws SQLException
  {
    return resultSet.getMetaData();
  }

  @Override
  public Reader getNCharacterStream(String arg0) throws SQLException
  {
    return resultSet.getNCharacterStream(arg0);
  }

  @Override
  public Reader getNCharacterStream(int arg0) throws SQLException
  {
    return resultSet.getNCharacterStream(arg0);
  }

  @Override
  public NClob getNClob(String arg0) throws SQLException
  {
    return resultSet.getNClob(arg0);
  }

  @Override
  public NClob getNClob(int arg0) throws SQLException
  {
    return resultSet.getNClob(arg0);
  }

  @Override
  public String getNString(String arg0) throws SQLException
  {
    return resultSet.getNString(arg0);
  }

  @Override
  public String getNString(int arg0) throws SQLException
  {
    return resultSet.getNString(arg0);
  }

  /**
   * The Class overloads ask the driver to convert the value to the requested type. The Map
   * overloads supply a type map for user-defined types. Conversion rules and failures are entirely
   * the driver's.
   */
  @Override
  public <T> T getObject(String arg0, Class<T> arg1) throws SQLException
  {
    return resultSet.getObject(arg0, arg1);
  }

  @Override
  public Object getObject(String arg0, Map<String, Class<?>> arg1) throws SQLException
  {
    return resultSet.getObject(arg0, arg1);
  }

  @Override
  public Object getObject(String arg0) throws SQLException
  {
    return resultSet.getObject(arg0);
  }

  @Override
  public <T> T getObject(int arg0, Class<T> arg1) throws SQLException
  {
    return resultSet.getObject(arg0, arg1);
  }

  @Override
  public Object getObject(int arg0, Map<String, Class<?>> arg1) throws SQLException
  {
    return resultSet.getObject(arg0, arg1);
  }

  @Override
  public Object getObject(int arg0) throws SQLException
  {
    return resultSet.getObject(arg0);
  }

  @Override
  public Ref getRef(String arg0) throws SQLException
  {
    return resultSet.getRef(arg0);
  }

  @Override
  public Ref getRef(int arg0) throws SQLException
  {
    return resultSet.getRef(arg0);
  }

  /**
   * Gives the current row number from the wrapped cursor, counted from 1. JDBC uses 0 when there
   * is no current row, for example before the first call to next.
   */
  @Override
  public int getRow() throws SQLException
  {
    return resultSet.getRow();
  }

  @Override
  public RowId getRowId(String arg0) throws SQLException
  {
    return resultSet.getRowId(arg0);
  }

  @Override
  public RowId getRowId(int arg0) throws SQLException
  {
    return resultSet.getRowId(arg0);
  }

  @Override
  public SQLXML getSQLXML(String arg0) throws SQLException
  {
    return resultSet.getSQLXML(arg0);
  }

  @Override
  public SQLXML getSQLXML(int arg0) throws SQLException
  {
    return resultSet.getSQLXML(arg0);
  }

  @Override
  public short getShort(String arg0) throws SQLException
  {
    return resultSet.getShort(arg0);
  }

  @Override
  public short getShort(int arg0) throws SQLException
  {
    return resultSet.getShort(arg0);
  }

  @Override
  public String getString(String arg0) throws SQLException
  {
    return resultSet.getString(arg0);
  }

  @Override
  public String getString(int arg0) throws SQLException
  {
    return resultSet.getString(arg0);
  }

  @Override
  public Time getTime(String arg0, Calendar arg1) throws SQLException
  {
    return resultSet.getTime(arg0, arg1);
  }

  @Override
  public Time getTime(String arg0) throws SQLException
  {
    return resultSet.getTime(arg0);
  }

  @Override
  public Time getTime(int arg0, Calendar arg1) throws SQLException
  {
    return resultSet.getTime(arg0, arg1);
  }

  @Override
  public Time getTime(int arg0) throws SQLException
  {
    return resultSet.getTime(arg0);
  }

  @Override
  public Timestamp getTimestamp(String arg0, Calendar arg1) throws SQLException
  {
    return resultSet.getTimestamp(arg0, arg1);
  }

  @Override
  public Timestamp getTimestamp(String arg0) throws SQLException
  {
    return resultSet.getTimestamp(arg0);
  }

  @Override
  public Timestamp getTimestamp(int arg0, Calendar arg1) throws SQLException
  {
    return resultSet.getTimestamp(arg0, arg1);
  }

  @Override
  public Timestamp getTimestamp(int arg0) throws SQLException
  {
    return resultSet.getTimestamp(arg0);
  }

  @Override
  public int getType() throws SQLException
  {
    return resultSet.getType();
  }

  @Override
  public URL getURL(String arg0) throws SQLException
  {
    return resultSet.getURL(arg0);
  }

  @Override
  public URL getURL(int arg0) throws SQLException
  {
    return resultSet.getURL(arg0);
  }

  /**
   * Marked deprecated like the interface method it implements, and forwarded like the other stream
   * getters.
   */
  @Override
  @Deprecated
  public InputStream getUnicodeStream(String arg0) throws SQLException
  {
    return resultSet.getUnicodeStream(arg0);
  }

  @Override
  @Deprecated
  public InputStream getUnicodeStream(int arg0) throws SQLException
  {
    return resultSet.getUnicodeStream(arg0);
  }

  /**
   * Returns the warning chain exactly as the wrapped result set keeps it, or null when that chain
   * is empty.
   */
  @Override
  public SQLWarning getWarnings() throws SQLException
  {
    return resultSet.getWarnings();
  }

  /**
   * Writes the insert row to the database. The usual order is moveToInsertRow, one or more update
   * calls, insertRow, then moveToCurrentRow. All of these forward, so the insert row lives in the
   * wrapped result set.
   */
  @Override
  public void insertRow() throws SQLException
  {
    resultSet.insertRow();
  }

  /**
   * Position tests read the wrapped cursor. For an empty result, JDBC has both isBeforeFirst and
   * isAfterLast return false.
   */
  @Override
  public boolean isAfterLast() throws SQLException
  {
    return resultSet.isAfterLast();
  }

  @Override
  public boolean isBeforeFirst() throws SQLException
  {
    return resultSet.isBeforeFirst();
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    return resultSet.isClosed();
  }

  @Override
  public boolean isFirst() throws SQLException
  {
    return resultSet.isFirst();
  }

  @Override
  public boolean isLast() throws SQLException
  {
    return resultSet.isLast();
  }

  /**
   * The class check is done by the wrapped result set, not against this proxy's own class.
   * getWrapped reaches the driver object without using the wrapper protocol.
   */
  @Override
  public boolean isWrapperFor(Class<?> arg0) throws SQLException
  {
    return resultSet.isWrapperFor(arg0);
  }

  @Override
  public boolean last() throws SQLException
  {
    return resultSet.last();
  }

  /**
   * Goes back from the insert row to the row that was current before moveToInsertRow. JDBC gives
   * it no effect when the cursor is not on the insert row.
   */
  @Override
  public void moveToCurrentRow() throws SQLException
  {
    resultSet.moveToCurrentRow();
  }

  @Override
  public void moveToInsertRow() throws SQLException
  {
    resultSet.moveToInsertRow();
  }

  /**
   * Advances the wrapped cursor and returns false once it is past the last row. For an empty
   * result, the very first call already returns false.
   */
  @Override
  public boolean next() throws SQLException
  {
    return resultSet.next();
  }

  @Override
  public boolean previous() throws SQLException
  {
    return resultSet.previous();
  }

  @Override
  public void refreshRow() throws SQLException
  {
    resultSet.refreshRow();
  }

  /**
   * Moves by an offset from the current row. From row 3, relative(2) goes to row 5, relative(-1)
   * goes to row 2, and relative(0) stays put. Moving past either end leaves the cursor before the
   * first row or after the last one and returns false.
   */
  @Override
  public boolean relative(int arg0) throws SQLException
  {
    return resultSet.relative(arg0);
  }

  /**
   * Whether deleted, inserted or updated rows can be detected is up to the wrapped result set.
   * These three methods report its answer as is.
   */
  @Override
  public boolean rowDeleted() throws SQLException
  {
    return resultSet.rowDeleted();
  }

  @Override
  public boolean rowInserted() throws SQLException
  {
    return resultSet.rowInserted();
  }

  @Override
  public boolean rowUpdated() throws SQLException
  {
    return resultSet.rowUpdated();
  }

  /**
   * New fetch hints go to the wrapped result set, and the driver decides whether to honour them.
   */
  @Override
  public void setFetchDirection(int arg0) throws SQLException
  {
    resultSet.setFetchDirection(arg0);
  }

  @Override
  public void setFetchSize(int arg0) throws SQLException
  {
    resultSet.setFetchSize(arg0);
  }

  /**
   * Passes the unwrap request to the driver result set. The requested type is matched against that
   * object and whatever it wraps, not against this proxy.
   */
  @Override
  public <T> T unwrap(Class<T> arg0) throws SQLException
  {
    return resultSet.unwrap(arg0);
  }

  /**
   * The update methods change a column in the current row or the insert row of the wrapped result
   * set. Nothing reaches the database until updateRow or insertRow runs, and cancelRowUpdates
   * drops pending changes to the current row.
   */
  @Override
  public void updateArray(String arg0, Array arg1) throws SQLException
  {
    resultSet.updateArray(arg0, arg1);
  }

  @Override
  public void updateArray(int arg0, Array arg1) throws SQLException
  {
    resultSet.updateArray(arg0, arg1);
  }

  /**
   * The int and long length overloads each go to the matching driver method. A length beyond the
   * int range needs the long form, and the form without a length leaves the driver to read the
   * stream to its end.
   */
  @Override
  public void updateAsciiStream(String arg0, InputStream arg1, int arg2) throws SQLException
  {
    resultSet.updateAsciiStream(arg0, arg1, arg2);
  }

  @Override
  public void updateAsciiStream(String arg0, InputStream arg1, long arg2) throws SQLException
  {
    resultSet.updateAsciiStream(arg0, arg1, arg2);
  }

  @Override
  public void updateAsciiStream(String arg0, InputStream arg1) throws SQLException
  {
    resultSet.updateAsciiStream(arg0, arg1);
  }

  @Override
  public void updateAsciiStream(int arg0, InputStream arg1, int arg2) throws SQLException
  {
    resultSet.updateAsciiStream(arg0, arg1, arg2);
  }

  @Override
  public void updateAsciiStream(int arg0, InputStream arg1, long arg2) throws SQLException
  {
    resultSet.updateAsciiStream(arg0, arg1, arg2);
  }

  @Override
  public void updateAsciiStream(int arg0, InputStream arg1) throws SQLException
  {
    resultSet.updateAsciiStream(arg0, arg1);
  }

  @Override
  public void updateBigDecimal(String arg0, BigDecimal arg1) throws SQLException
  {
    resultSet.updateBigDecimal(arg0, arg1);
  }

  @Override
  public void updateBigDecimal(int arg0, BigDecimal arg1) throws SQLException
  {
    resultSet.updateBigDecimal(arg0, arg1);
  }

  @Override
  public void updateBinaryStream(String arg0, InputStream arg1, int arg2) throws SQLException
  {
    resultSet.updateBinaryStream(arg0, arg1, arg2);
  }

  @Override
  public void updateBinaryStream(String arg0, InputStream arg1, long arg2) throws SQLException
  {
    resultSet.updateBinaryStream(arg0, arg1, arg2);
  }

  @Override
  public void updateBinaryStream(String arg0, InputStream arg1) throws SQLException
  {
    resultSet.updateBinaryStream(arg0, arg1);
  }

  @Override
  public void updateBinaryStream(int arg0, InputStream arg1, int arg2) throws SQLException
  {
    resultSet.updateBinaryStream(arg0, arg1, arg2);
  }

  @Override
  public void updateBinaryStream(int arg0, InputStream arg1, long arg2) throws SQLException
  {
    resultSet.updateBinaryStream(arg0, arg1, arg2);
  }

  @Override
  public void updateBinaryStream(int arg0, InputStream arg1) throws SQLException
  {
    resultSet.updateBinaryStream(arg0, arg1);
  }

  @Override
  public void updateBlob(String arg0, InputStream arg1, long arg2) throws SQLException
  {
    resultSet.updateBlob(arg0, arg1, arg2);
  }

  @Override
  public void updateBlob(String arg0, InputStream arg1) throws SQLException
  {
    resultSet.updateBlob(arg0, arg1);
  }

  @Override
  public void updateBlob(String arg0, Blob arg1) throws SQLException
  {
    resultSet.updateBlob(arg0, arg1);
  }

  @Override
  public void updateBlob(int arg0, InputStream arg1, long arg2) throws SQLException
  {
    resultSet.updateBlob(arg0, arg1, arg2);
  }

  @Override
  public void updateBlob(int arg0, InputStream arg1) throws SQLException
  {
    resultSet.updateBlob(arg0, arg1);
  }

  @Override
  public void updateBlob(int arg0, Blob arg1) throws SQLException
  {
    resultSet.updateBlob(arg0, arg1);
  }

  @Override
  public void updateBoolean(String arg0, boolean arg1) throws SQLException
  {
    resultSet.updateBoolean(arg0, arg1);
  }

  @Override
  public void updateBoolean(int arg0, boolean arg1) throws SQLException
  {
    resultSet.updateBoolean(arg0, arg1);
  }

  @Override
  public void updateByte(String arg0, byte arg1) throws SQLException
  {
    resultSet.updateByte(arg0, arg1);
  }

  @Override
  public void updateByte(int arg0, byte arg1) throws SQLException
  {
    resultSet.updateByte(arg0, arg1);
  }

  @Override
  public void updateBytes(String arg0, byte[] arg1) throws SQLException
  {
    resultSet.updateBytes(arg0, arg1);
  }

  @Override
  public void updateBytes(int arg0, byte[] arg1) throws SQLException
  {
    resultSet.updateBytes(arg0, arg1);
  }

  @Override
  public void updateCharacterStream(String arg0, Reader arg1, int arg2) throws SQLException
  {
    resultSet.updateCharacterStream(arg0, arg1, arg2);
  }

  @Override
  public void updateCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException
  {
    resultSet.updateCharacterStream(arg0, arg1, arg2);
  }

  @Override
  public void updateCharacterStream(String arg0, Reader arg1) throws SQLException
  {
    resultSet.updateCharacterStream(arg0, arg1);
  }

  @Override
  public void updateCharacterStream(int arg0, Reader arg1, int arg2) throws SQLException
  {
    resultSet.updateCharacterStream(arg0, arg1, arg2);
  }

  @Override
  public void updateCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException
  {
    resultSet.updateCharacterStream(arg0, arg1, arg2);
  }

  @Override
  public void updateCharacterStream(int arg0, Reader arg1) throws SQLException
  {
    resultSet.updateCharacterStream(arg0, arg1);
  }

  @Override
  public void updateClob(String arg0, Reader arg1, long arg2) throws SQLException
  {
    resultSet.updateClob(arg0, arg1, arg2);
  }

  @Override
  public void updateClob(String arg0, Reader arg1) throws SQLException
  {
    resultSet.updateClob(arg0, arg1);
  }

  @Override
  public void updateClob(String arg0, Clob arg1) throws SQLException
  {
    resultSet.updateClob(arg0, arg1);
  }

  @Override
  public void updateClob(int arg0, Reader arg1, long arg2) throws SQLException
  {
    resultSet.updateClob(arg0, arg1, arg2);
  }

  @Override
  public void updateClob(int arg0, Reader arg1) throws SQLException
  {
    resultSet.updateClob(arg0, arg1);
  }

  @Override
  public void updateClob(int arg0, Clob arg1) throws SQLException
  {
    resultSet.updateClob(arg0, arg1);
  }

  @Override
  public void updateDate(String arg0, Date arg1) throws SQLException
  {
    resultSet.updateDate(arg0, arg1);
  }

  @Override
  public void updateDate(int arg0, Date arg1) throws SQLException
  {
    resultSet.updateDate(arg0, arg1);
  }

  @Override
  public void updateDouble(String arg0, double arg1) throws SQLException
  {
    resultSet.updateDouble(arg0, arg1);
  }

  @Override
  public void updateDouble(int arg0, double arg1) throws SQLException
  {
    resultSet.updateDouble(arg0, arg1);
  }

  @Override
  public void updateFloat(String arg0, float arg1) throws SQLException
  {
    resultSet.updateFloat(arg0, arg1);
  }

  @Override
  public void updateFloat(int arg0, float arg1) throws SQLException
  {
    resultSet.updateFloat(arg0, arg1);
  }

  @Override
  public void updateInt(String arg0, int arg1) throws SQLException
  {
    resultSet.updateInt(arg0, arg1);
  }

  @Override
  public void updateInt(int arg0, int arg1) throws SQLException
  {
    resultSet.updateInt(arg0, arg1);
  }

  @Override
  public void updateLong(String arg0, long arg1) throws SQLException
  {
    resultSet.updateLong(arg0, arg1);
  }

  @Override
  public void updateLong(int arg0, long arg1) throws SQLException
  {
    resultSet.updateLong(arg0, arg1);
  }

  @Override
  public void updateNCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException
  {
    resultSet.updateNCharacterStream(arg0, arg1, arg2);
  }

  @Override
  public void updateNCharacterStream(String arg0, Reader arg1) throws SQLException
  {
    resultSet.updateNCharacterStream(arg0, arg1);
  }

  @Override
  public void updateNCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException
  {
    resultSet.updateNCharacterStream(arg0, arg1, arg2);
  }

  @Override
  public void updateNCharacterStream(int arg0, Reader arg1) throws SQLException
  {
    resultSet.updateNCharacterStream(arg0, arg1);
  }

  @Override
  public void updateNClob(String arg0, Reader arg1, long arg2) throws SQLException
  {
    resultSet.updateNClob(arg0, arg1, arg2);
  }

  @Override
  public void updateNClob(String arg0, Reader arg1) throws SQLException
  {
    resultSet.updateNClob(arg0, arg1);
  }

  @Override
  public void updateNClob(String arg0, NClob arg1) throws SQLException
  {
    resultSet.updateNClob(arg0, arg1);
  }

  @Override
  public void updateNClob(int arg0, Reader arg1, long arg2) throws SQLException
  {
    resultSet.updateNClob(arg0, arg1, arg2);
  }

  @Override
  public void updateNClob(int arg0, Reader arg1) throws SQLException
  {
    resultSet.updateNClob(arg0, arg1);
  }

  @Override
  public void updateNClob(int arg0, NClob arg1) throws SQLException
  {
    resultSet.updateNClob(arg0, arg1);
  }

  @Override
  public void updateNString(String arg0, String arg1) throws SQLException
  {
    resultSet.updateNString(arg0, arg1);
  }

  @Override
  public void updateNString(int arg0, String arg1) throws SQLException
  {
    resultSet.updateNString(arg0, arg1);
  }

  /**
   * Sets the column to SQL NULL in the pending row of the wrapped result set.
   */
  @Override
  public void updateNull(String arg0) throws SQLException
  {
    resultSet.updateNull(arg0);
  }

  @Override
  public void updateNull(int arg0) throws SQLException
  {
    resultSet.updateNull(arg0);
  }

  /**
   * Under JDBC, the int third argument is a scale, or a length for streams and readers. The
   * SQLType overloads name the target SQL type, and all forms reach the driver unchanged.
   */
  @Override
  public void updateObject(String arg0, Object arg1, int arg2) throws SQLException
  {
    resultSet.updateObject(arg0, arg1, arg2);
  }

  @Override
  public void updateObject(String arg0, Object arg1, SQLType arg2, int arg3) throws SQLException
  {
    resultSet.updateObject(arg0, arg1, arg2, arg3);
  }

  @Override
  public void updateObject(String arg0, Object arg1, SQLType arg2) throws SQLException
  {
    resultSet.updateObject(arg0, arg1, arg2);
  }

  @Override
  public void updateObject(String arg0, Object arg1) throws SQLException
  {
    resultSet.updateObject(arg0, arg1);
  }

  @Override
  public void updateObject(int arg0, Object arg1, int arg2) throws SQLException
  {
    resultSet.updateObject(arg0, arg1, arg2);
  }

  @Override
  public void updateObject(int arg0, Object arg1, SQLType arg2, int arg3) throws SQLException
  {
    resultSet.updateObject(arg0, arg1, arg2, arg3);
  }

  @Override
  public void updateObject(int arg0, Object arg1, SQLType arg2) throws SQLException
  {
    resultSet.updateObject(arg0, arg1, arg2);
  }

  @Override
  public void updateObject(int arg0, Object arg1) throws SQLException
  {
    resultSet.updateObject(arg0, arg1);
  }

  @Override
  public void updateRef(String arg0, Ref arg1) throws SQLException
  {
    resultSet.updateRef(arg0, arg1);
  }

  @Override
  public void updateRef(int arg0, Ref arg1) throws SQLException
  {
    resultSet.updateRef(arg0, arg1);
  }

  /**
   * Writes the pending column changes of the current row through the wrapped result set. It cannot
   * be used while the cursor is on the insert row.
   */
  @Override
  public void updateRow() throws SQLException
  {
    resultSet.updateRow();
  }

  @Override
  public void updateRowId(String arg0, RowId arg1) throws SQLException
  {
    resultSet.updateRowId(arg0, arg1);
  }

  @Override
  public void updateRowId(int arg0, RowId arg1) throws SQLException
  {
    resultSet.updateRowId(arg0, arg1);
  }

  @Override
  public void updateSQLXML(String arg0, SQLXML arg1) throws SQLException
  {
    resultSet.updateSQLXML(arg0, arg1);
  }

  @Override
  public void updateSQLXML(int arg0, SQLXML arg1) throws SQLException
  {
    resultSet.updateSQLXML(arg0, arg1);
  }

  @Override
  public void updateShort(String arg0, short arg1) throws SQLException
  {
    resultSet.updateShort(arg0, arg1);
  }

  @Override
  public void updateShort(int arg0, short arg1) throws SQLException
  {
    resultSet.updateShort(arg0, arg1);
  }

  @Override
  public void updateString(String arg0, String arg1) throws SQLException
  {
    resultSet.updateString(arg0, arg1);
  }

  @Override
  public void updateString(int arg0, String arg1) throws SQLException
  {
    resultSet.updateString(arg0, arg1);
  }

  @Override
  public void updateTime(String arg0, Time arg1) throws SQLException
  {
    resultSet.updateTime(arg0, arg1);
  }

  @Override
  public void updateTime(int arg0, Time arg1) throws SQLException
  {
    resultSet.updateTime(arg0, arg1);
  }

  /**
   * Like every update method here, this changes only the pending row held by the wrapped result
   * set.
   */
  @Override
  public void updateTimestamp(String arg0, Timestamp arg1) throws SQLException
  {
    resultSet.updateTimestamp(arg0, arg1);
  }

  @Override
  public void updateTimestamp(int arg0, Timestamp arg1) throws SQLException
  {
    resultSet.updateTimestamp(arg0, arg1);
  }

  /**
   * Refers to the last column read on the wrapped result set, whether through this proxy or
   * through getWrapped. Call it directly after the getter whose value is in question.
   */
  @Override
  public boolean wasNull() throws SQLException
  {
    return resultSet.wasNull();
  }
}
