/*
 * Declares the database-specific operations callers need: SQL quoting, reading column type, name
 * and table from result metadata, fetching generated keys, listing and describing tables, and
 * reading typed values. Code above this layer can then stay independent of the concrete database.
 */
package ch.veltavan.ivy.db.adapter;

import ch.veltavan.db.sql.ISqlQuoter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public interface DatabaseAdapter
{
  void useNewConnectionProxy(Connection conn);
  ISqlQuoter quoter();
  DbType columnType(ResultSetMetaData meta, int i) throws SQLException;
  String columnName(ResultSetMetaData meta, int i) throws SQLException;
  String columnTableName(ResultSetMetaData meta, int i) throws SQLException;
  long lastInsertedId(String column, Statement stm) throws SQLException;
  boolean fetchForwardOnly();

  /** 
   * @return the list of the tables in the database 
   */
  List<String> tables() throws SQLException;

  /**
   * Describes the named table through DbTable and its DbColumn entries.
   */
  DbTable table(String tableName) throws SQLException;
  Connection connection();
  Object readValue(ResultSet result, int column, DbType type) throws SQLException;
}
