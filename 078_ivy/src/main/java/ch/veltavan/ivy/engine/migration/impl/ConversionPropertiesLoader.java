/*
 * Builds the map of placeholder values that DatabaseChecker passes on to the SQL migration
 * scripts, choosing its entries by database product. For WellKnownDatabaseProduct.ORACLE it
 * queries the open connection for the tablespace that holds the IWA_APPLICATION table and also
 * adds the database name. For MICROSOFT_SQL_SERVER it adds only the database name, and every other
 * product gets an empty map. The connection is used here but not closed, so the caller keeps
 * ownership of it.
 */
package ch.veltavan.ivy.engine.migration.impl;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseConnectionConfigurationConverter;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class ConversionPropertiesLoader {

  /**
   * Keys of the returned map; DatabaseMigrationTask.all hands the map to each script's
   * replaceProperties.
   */
  private static final String DATABASE_NAME_VARIABLE = "${databaseName}";
  private static final String ORACLE_TABLESPACE_VARIABLE = "${tablespaceName}";
  private static final String SELECT_TABLESPACE_OF_APPLICATION_TABLE_SQL =
          "SELECT Tablespace_Name FROM USER_TABLES WHERE Table_Name='IWA_APPLICATION'";
  private final DatabaseProduct product;
  private final Connection connection;
  private final DatabaseConnectionConfiguration dbConnectionConfig;

  public ConversionPropertiesLoader(DatabaseProduct product, Connection connection,
          DatabaseConnectionConfiguration dbConnectionConfig) {
    this.product = product;
    this.connection = connection;
    this.dbConnectionConfig = dbConnectionConfig;
  }

  public Map<String, String> eval() {
    // Products are compared by reference with the WellKnownDatabaseProduct constants; any other
    // product, null included, falls through to an empty immutable map.
    if (product == WellKnownDatabaseProduct.ORACLE) {
      return forOracle();
    }
    if (product == WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER) {
      return forMssql();
    }
    return Map.of();
  }

  private Map<String, String> forMssql() {
    return Map.of(DATABASE_NAME_VARIABLE, toDatabaseName());
  }

  private Map<String, String> forOracle() {
    try (Statement stmt = connection.createStatement()) {
      try (
              ResultSet result = stmt.executeQuery(SELECT_TABLESPACE_OF_APPLICATION_TABLE_SQL)) {
        // Only the first row is read. If there is no row, the tablespace is unknown and the
        // SQLException below is raised. Map.of rejects null values, so a null column value throws
        // NullPointerException instead.
        if (result.next()) {
          var tablespace = result.getString(1);
          return Map.of(
                  ORACLE_TABLESPACE_VARIABLE, tablespace,
                  DATABASE_NAME_VARIABLE, toDatabaseName());
        }

        throw new SQLException(
                "Could not determine tablespace with following query " + SELECT_TABLESPACE_OF_APPLICATION_TABLE_SQL);
      }
    } catch (SQLException ex) {
      // Wrapped so that eval() stays unchecked; DatabaseChecker catches it inside its connection
      // block and records a failed check.
      throw new RuntimeException(ex);
    }
  }

  private String toDatabaseName() {
    return new DatabaseConnectionConfigurationConverter(dbConnectionConfig).toDatabaseName();
  }

}
