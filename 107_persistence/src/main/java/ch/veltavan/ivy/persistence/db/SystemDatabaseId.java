/*
 * Reads and writes a numeric id stored as the property row named by ID in the system property
 * table, using a caller-supplied JDBC connection. write inserts a SecureRandom long as text and
 * commits, and read parses it back. A missing row, a non-numeric value or an SQL error surfaces as
 * a PersistencyException.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.PersistencyException;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SystemDatabaseId
{
  private static final String ID = "Database.Id";
  private final Connection connection;

  public SystemDatabaseId(Connection connection)
  {
    this.connection = connection;
  }

  public long read()
  {
    try
    {
      try (PreparedStatement stmt = connection.prepareStatement("SELECT PropertyValue FROM IWA_SystemProperty WHERE PropertyName = ?"))
      {
        stmt.setString(1, ID);
        try (ResultSet result = stmt.executeQuery())
        {
          // Only the first matching row is read, and no row at all means the id was never written.
          if (result.next())
          {
            String id = result.getString("PropertyValue");
            try
            {
              return Long.parseLong(id);
            }
            catch (NumberFormatException ex)
            {
              throw new PersistencyException(ID+" in IWA_SystemProperty is not a number", ex);
            }
          }
          else
          {
            throw new PersistencyException(ID+" not set in IWA_SystemProperty");
          }
        }
      }
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
  }

  public void write()
  {
    // Any long can result, negative values like -42 included, and it parses back unchanged with
    // Long.parseLong.
    String id = String.valueOf(new SecureRandom().nextLong());
    try
    {
      try (PreparedStatement stmt = connection.prepareStatement("INSERT INTO IWA_SystemProperty (PropertyName, PropertyValue) VALUES (?, ?)"))
      {
        stmt.setString(1, ID);
        stmt.setString(2, id);
        stmt.executeUpdate();
        // An SQL error from the insert skips this commit and is rethrown as a
        // PersistencyException.
        connection.commit();
      }
    }
    catch (SQLException ex)
    {
      throw new PersistencyException("Insert "+ID+" in IWA_SystemProperty failed", ex);
    }
  }

}
