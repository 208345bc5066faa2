/*
 * Runs product-specific session setup statements, mainly date formats, on an already open
 * connection. Only the ORACLE, MICROSOFT_SQL_SERVER and POSTGRE_SQL constants of
 * WellKnownDatabaseProduct get statements; any other product leaves the session untouched.
 */
package ch.veltavan.db.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * queries to configure the sessions<br>
 */
class DatabaseConnectionInitalizer {
  private final Connection connection;

  DatabaseConnectionInitalizer(Connection connection) {
    this.connection = connection;
  }

  void forProduct(DatabaseProduct product) {
    if(product instanceof WellKnownDatabaseProduct){
      var db = (WellKnownDatabaseProduct)product;
      switch(db){
        case ORACLE:
          oracle();
          break;

        case MICROSOFT_SQL_SERVER:
          mssql();
          break;

        case POSTGRE_SQL:
          postgresql();
          break;
          
        default:
          break;
      }
    }

  }

  private void mssql() {
    // The statement is closed by try-with-resources while the connection stays open; a
    // SQLException is rethrown unchecked.
    try (var stmt = connection.createStatement()) {
      stmt.execute("SET DATEFORMAT ymd");
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  private void oracle() {
    // Statements run in order on one Statement; if one fails the rest are skipped, while the
    // earlier ones already apply to the session.
    try (var stmt = connection.createStatement()) {
      stmt.execute("ALTER SESSION SET NLS_LANGUAGE = AMERICAN");
      stmt.execute("ALTER SESSION SET NLS_TERRITORY = AMERICA");
      stmt.execute("ALTER SESSION SET NLS_DATE_FORMAT = \"DD-MM-YYYY\"");
      stmt.execute("ALTER SESSION SET NLS_LENGTH_SEMANTICS = 'CHAR'");
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  private void postgresql() {
    try (var stmt = connection.createStatement()) {
      stmt.execute("SET SESSION datestyle = 'iso, ymd'");
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }
  }
}
