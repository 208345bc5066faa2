package ch.veltavan.ivy.persistence.db;

import java.io.IOException;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a character column of the current row of a result set. For databases whose streams end
 * with their result set: the result set stays open while the column is read and is closed with
 * this reader.
 */
class ResultSetCharacterStream extends Reader
{
  private final ResultSet result;
  private final Reader reader;

  ResultSetCharacterStream(ResultSet result, int column) throws SQLException
  {
    this.result = result;
    this.reader = result.getCharacterStream(column);
  }

  @Override
  public int read(char[] buffer, int offset, int length) throws IOException
  {
    if (reader == null)
    {
      return -1;
    }
    return reader.read(buffer, offset, length);
  }

  @Override
  public void close() throws IOException
  {
    try
    {
      if (reader != null)
      {
        reader.close();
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
