package ch.veltavan.ivy.persistence.db.info;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

import java.sql.SQLException;
import java.util.List;

/**
 * System-DB information interface that gives access to information about the system database to which the
 * Ivy persistence manager is connected to.
 */
public interface SystemDbInfo {
  
  /**
   * Product, version, driver, user and URL describe the connection itself.
   */
  String getDatabaseProduct();
  
  String getDatabaseVersion();
  
  String getDriverName();
  
  String getDriverVersion();

  String getUser();

  /**
   * Returns the current disk size of underlying system database in bytes.
   *
   * @return disk size of system db in bytes
   * @throws SQLException
   */
  long getDiskSize() throws SQLException;

  /**
   * Returns the average fragmentation percent of all tables of the application's system database.
   *
   * @return average fragmentation of all tables in percent
   * @throws SQLException
   */
  float getFragmentation() throws SQLException;

  String getDriverUrl();

  /**
   * Returns a list of all tables of the application's system database.
   *
   * @return list of {@link SystemDbTable}
   * @throws SQLException
   */
  List<SystemDbTable> getTables() throws SQLException;

  /**
   * Returns a List of all indexes of the application's system database.
   *
   * @return list of {@link SystemDbIndex}
   * @throws SQLException
   */
  List<SystemDbIndex> getIndexes() throws SQLException;

  /**
   * Returns a List of all Triggers of the applications's system database.
   * 
   * @return list of {@link SystemDbTrigger}
   * @throws SQLException
   */
  List<SystemDbTrigger> getTriggers() throws SQLException;

  /**
   * Picks the implementation by database product. Any product that is not a
   * WellKnownDatabaseProduct, or a well-known constant not listed here, throws
   * IllegalArgumentException.
   */
  static SystemDbInfo getInfoFor(DatabasePersistencyService dbs) throws SQLException {
    DatabaseProduct product = dbs.getDatabaseProduct();
    // The outer pattern switch narrows DatabaseProduct to the enum, so the inner switch can match
    // on its constants.
    return switch(product) {
      case WellKnownDatabaseProduct db -> {
        yield switch (db) {
          case ORACLE -> new OracleSystemDbInfo(dbs);
          case MICROSOFT_SQL_SERVER -> new MsSqlSystemDbInfo(dbs);
          case MYSQL-> new MySqlSystemDbInfo(dbs);
          case HSQLDB -> new HsqlSystemDbInfo(dbs);
          case POSTGRE_SQL -> new PostgresSystemDbInfo(dbs);
          default -> throw new IllegalArgumentException("Unexpected value: " + product);
        };
      }
      default-> throw new IllegalArgumentException("Unexpected value: " + product);
    };
  }

  /**
   * Hints collected while gathering information, for example which grant or extension is missing.
   * The list is empty when nothing was reported.
   */
  List<String> getMessages();
}
