/*
 * Wraps a prepared statement so that each parameter setter is passed to the proxy superclass and
 * the bound value is also kept in a list positioned by the 1-based JDBC parameter index. Every
 * setter override shown calls super first and then setParam, so a setter that throws SQLException
 * leaves the recorded list unchanged. Subclasses read the values through getParameterValues, and
 * clearParameters empties both the statement's bindings and the list so the two stay aligned
 * between executions. Only the value argument is kept; lengths, SQL type codes, type names and
 * Calendar arguments are dropped.
 */
package ch.veltavan.ivy.db.internal.monitor;

import ch.veltavan.api.API;
import ch.veltavan.ivy.db.internal.proxy.ConnectionProxy;
import ch.veltavan.ivy.db.internal.proxy.PreparedStatementProxy;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Record all {@link PreparedStatement} parameters.
 * 
 */
public class ParameterCollectingPreparedStatement extends PreparedStatementProxy
{
  /**
   * Holds each recorded value at position parameterIndex - 1. A slot never set holds null, as does
   * one set through setNull, so the two cannot be told apart from this list.
   */
  private List<Object> parameters;

  public ParameterCollectingPreparedStatement(PreparedStatement pstmt, ConnectionProxy proxy)
  {
    super(pstmt, proxy);
    API.checkNotNull(pstmt, "preparedStatement");
    // The initial capacity is the declared parameter count, or 0 when metadata fails; either way
    // the list starts empty and only grows as setters are called.
    parameters = new ArrayList<>(getParameterCount(pstmt));
  }
  
  private static int getParameterCount(PreparedStatement pStatement)
  {
    try
    {
      return pStatement.getParameterMetaData().getParameterCount();
    }
    catch (SQLException ex)
    {
      // The count only presizes the list, so falling back to 0 just means the list grows on
      // demand.
      return 0;
    }
  }

  @Override
  public void clearParameters() throws SQLException
  {
    super.clearParameters();
    // Cleared after super, so if the delegate's clear throws, the recorded values stay as they
    // were.
    parameters.clear();
  }
  
  protected final List<Object> getParameterValues()
  {
    // Returns a read-only view, not a copy: values set by later setter calls show through it,
    // while callers cannot change the list.
    return Collections.unmodifiableList(parameters);
  }

  /**
   * Converts the 1-based JDBC index to a list position, padding skipped positions with null.
   * Example: on an empty list, setParam(3, x) gives index 2, the loop adds nulls at 0 and 1, then
   * x lands at 2 and the size is 3; a later setParam(2, y) has index 1, which is below 3, so y
   * overwrites position 1.
   */
  private void setParam(int indexNbr, Object param)
  {
    int index = indexNbr - 1;
    if (index >= parameters.size() )
    {
      // Fills positions from the current size up to index - 1 so that the add below lands exactly
      // at index.
      for (int i=parameters.size(); i<index;i++)
      {
        parameters.add(null);
      }
      parameters.add(param);
    }
    else
    {
      // Overwrites an earlier value or a null gap. An index of 0 or below gives a negative
      // position and set throws IndexOutOfBoundsException, unless the superclass call before it
      // has already thrown.
      parameters.set(index, param);
    }
  }
 
  @Override
  public void setArray(int parameterIndex, Array x) throws SQLException
  {
    super.setArray(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
  {
    super.setAsciiStream(parameterIndex, x);
    // The stream object itself is stored, not its content; PrettyParamPrinter prints such values
    // by class name only.
    setParam(parameterIndex, x);
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    super.setAsciiStream(parameterIndex, x, length);
    // The length argument is not kept; the recorded entry is the same stream as for the setter
    // without a length.
    setParam(parameterIndex, x);
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
  {
    super.setAsciiStream(parameterIndex, x, length);
    setParam(parameterIndex, x);
  }

  @Override
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
  {
    super.setBigDecimal(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
  {
    super.setBinaryStream(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    super.setBinaryStream(parameterIndex, x, length);
    setParam(parameterIndex, x);
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
  {
    super.setBinaryStream(parameterIndex, x, length);
    setParam(parameterIndex, x);
  }

  @Override
  public void setBlob(int parameterIndex, Blob x) throws SQLException
  {
    super.setBlob(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
  {
    super.setBlob(parameterIndex, inputStream);
    setParam(parameterIndex, inputStream);
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
  {
    super.setBlob(parameterIndex, inputStream, length);
    setParam(parameterIndex, inputStream);
  }

  @Override
  public void setBoolean(int parameterIndex, boolean x) throws SQLException
  {
    super.setBoolean(parameterIndex, x);
    // The primitive is autoboxed, so the list holds a Boolean; setByte, setInt, setDouble and the
    // other primitive setters likewise store wrapper objects.
    setParam(parameterIndex, x);
  }

  @Override
  public void setByte(int parameterIndex, byte x) throws SQLException
  {
    super.setByte(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setBytes(int parameterIndex, byte[] x) throws SQLException
  {
    super.setBytes(parameterIndex, x);
    // The array reference is stored as passed, so changes made to the array after this call appear
    // in the recorded value.
    setParam(parameterIndex, x);
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
  {
    super.setCharacterStream(parameterIndex, reader);
    setParam(parameterIndex, reader);
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
  {
    super.setCharacterStream(parameterIndex, reader, length);
    setParam(parameterIndex, reader);
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
  {
    super.setCharacterStream(parameterIndex, reader, length);
    setParam(parameterIndex, reader);
  }

  @Override
  public void setClob(int parameterIndex, Clob x) throws SQLException
  {
    super.setClob(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setClob(int parameterIndex, Reader reader) throws SQLException
  {
    super.setClob(parameterIndex, reader);
    setParam(parameterIndex, reader);
  }

  @Override
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
  {
    super.setClob(parameterIndex, reader, length);
    setParam(parameterIndex, reader);
  }

  @Override
  public void setDate(int parameterIndex, Date x) throws SQLException
  {
    super.setDate(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
  {
    super.setDate(parameterIndex, x, cal);
    // The Calendar is not recorded; only the Date is.
    setParam(parameterIndex, x);
  }

  @Override
  public void setDouble(int parameterIndex, double x) throws SQLException
  {
    super.setDouble(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setFloat(int parameterIndex, float x) throws SQLException
  {
    super.setFloat(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setInt(int parameterIndex, int x) throws SQLException
  {
    super.setInt(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setLong(int parameterIndex, long x) throws SQLException
  {
    super.setLong(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
  {
    super.setNCharacterStream(parameterIndex, value);
    setParam(parameterIndex, value);
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
  {
    super.setNCharacterStream(parameterIndex, value, length);
    setParam(parameterIndex, value);
  }

  @Override
  public void setNClob(int parameterIndex, NClob value) throws SQLException
  {
    super.setNClob(parameterIndex, value);
    setParam(parameterIndex, value);
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader) throws SQLException
  {
    super.setNClob(parameterIndex, reader);
    setParam(parameterIndex, reader);
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
  {
    super.setNClob(parameterIndex, reader, length);
    setParam(parameterIndex, reader);
  }

  @Override
  public void setNString(int parameterIndex, String value) throws SQLException
  {
    super.setNString(parameterIndex, value);
    // The value is recorded as a plain String, the same as with setString, so PrettyParamPrinter
    // quotes and abbreviates it.
    setParam(parameterIndex, value);
  }

  @Override
  public void setNull(int parameterIndex, int sqlType) throws SQLException
  {
    super.setNull(parameterIndex, sqlType);
    // Records null at this position; if the index lies beyond the list's end, the gap before it is
    // padded with null as well.
    setParam(parameterIndex, null);
  }

  @Override
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
  {
    super.setNull(parameterIndex, sqlType, typeName);
    setParam(parameterIndex, null);
  }

  @Override
  public void setObject(int parameterIndex, Object x) throws SQLException
  {
    super.setObject(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
  {
    super.setObject(parameterIndex, x, targetSqlType);
    // targetSqlType is dropped, so the recorded value is x as given, not as converted to that
    // type.
    setParam(parameterIndex, x);
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException
  {
    super.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    setParam(parameterIndex, x);
  }

  @Override
  public void setRef(int parameterIndex, Ref x) throws SQLException
  {
    super.setRef(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setRowId(int parameterIndex, RowId x) throws SQLException
  {
    super.setRowId(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setShort(int parameterIndex, short x) throws SQLException
  {
    super.setShort(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
  {
    super.setSQLXML(parameterIndex, xmlObject);
    setParam(parameterIndex, xmlObject);
  }

  @Override
  public void setString(int parameterIndex, String x) throws SQLException
  {
    super.setString(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setTime(int parameterIndex, Time x) throws SQLException
  {
    super.setTime(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
  {
    super.setTime(parameterIndex, x, cal);
    setParam(parameterIndex, x);
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
  {
    super.setTimestamp(parameterIndex, x);
    setParam(parameterIndex, x);
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
  {
    super.setTimestamp(parameterIndex, x, cal);
    setParam(parameterIndex, x);
  }

  @Override
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    super.setUnicodeStream(parameterIndex, x, length);
    // Like the other stream setters, this keeps the stream object and drops the length.
    setParam(parameterIndex, x);
  }

  @Override
  public void setURL(int parameterIndex, URL x) throws SQLException
  {
    super.setURL(parameterIndex, x);
    // The URL object is stored as is, so printing it goes through its toString, abbreviated to 100
    // characters.
    setParam(parameterIndex, x);
  }
}
