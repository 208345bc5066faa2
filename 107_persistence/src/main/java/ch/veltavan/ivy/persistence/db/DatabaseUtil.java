package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.PersistencyException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Various utility functions used in database implementation.
 */
public class DatabaseUtil
{
  /**
   * Closes a result set.
   * @param _result may be <code>null</code>
   * @throws PersistencyException
   */
  public static void close(ResultSet _result) throws PersistencyException
  {
    // A null result set is ignored, so callers can close in a finally block without a check.
    if (_result != null)
    {
      try
      {
        _result.close();
      }
      catch (SQLException ex)
      {
        // The SQLException is wrapped so callers handle a single checked exception type.
        throw new PersistencyException(ex);
      }
    }
  }

  /**
   * Closes an input stream.
   * @param is may be <code>null</code>
   * @throws PersistencyException
   */
  public static void close(InputStream is) throws PersistencyException
  {
    // Same null handling as for result sets; the IOException is wrapped the same way.
    if (is != null)
      try
      {
        is.close();
      }
      catch (IOException ex)
      {
        throw new PersistencyException(ex);
      }
  }

  /**
   * Closes a writer.
   * @param writer may be <code>null</code>
   * @throws PersistencyException
   */
  public static void close(Writer writer) throws PersistencyException
  {
    if (writer != null)
      try
      {
        writer.close();
      }
      catch (IOException ex)
      {
        throw new PersistencyException(ex);
      }
  }

  /** Closes a statement.
   * @param stmt may be <code>null</code>
   * @throws PersistencyException
   */
  public static void close(Statement stmt) throws PersistencyException
  {
    if (stmt != null)
      try
      {
        stmt.close();
      }
      catch (SQLException ex)
      {
        throw new PersistencyException(ex);
      }
  }
}
