package ch.veltavan.db.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the version of the system database schema from its single row in table IWA_Version.
 */
public class SystemDatabaseVersionReader {
  private static final String SQL = "SELECT Version FROM IWA_Version";

  private final Connection connection;

  public SystemDatabaseVersionReader(Connection connection) {
    this.connection = connection;
  }

  /**
   * @return the version
   * @throws IllegalStateException if the version cannot be read, e.g. because the table is
   *           missing or empty
   */
  public int get() {
    try (PreparedStatement stmt = connection.prepareStatement(SQL);
            ResultSet result = stmt.executeQuery()) {
      if (!result.next()) {
        throw new IllegalStateException("The system database has no version");
      }
      return result.getInt(1);
    }
    catch (SQLException ex) {
      throw new IllegalStateException("Could not read the version of the system database", ex);
    }
  }
}
