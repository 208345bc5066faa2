package ch.veltavan.ivy.persistence.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a binary column of the current row of a result set. For databases whose streams end with
 * their result set: the result set stays open while the column is read and is closed with this
 * stream.
 */
class ResultSetBinaryStream extends InputStream
{
  private final ResultSet result;
  private final InputStream stream;

  ResultSetBinaryStream(ResultSet result, int column) throws SQLException
  {
    this.result = result;
    this.stream = result.getBinaryStream(column);
  }

  @Override
  public int read() throws IOException
  {
    if (stream == null)
    {
      return -1;
    }
    return stream.read();
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException
  {
    if (stream == null)
    {
      return -1;
    }
    return stream.read(buffer, offset, length);
  }

  @Override
  public void close() throws IOException
  {
    try
    {
      if (stream != null)
      {
        stream.close();
      }
    }
    finally
    {
      try
      {
        result.close();
      }
      catch (SQLException ex)
      {
        throw new IOException(ex);
      }
    }
  }
}
