/*
 * After the default initialization, SHOW COLUMNS is run for the table. The first column whose
 * Extra field contains "auto_increment" is marked as auto-increment.
 */
package ch.veltavan.ivy.db.internal.adapter.mysql;

import ch.veltavan.ivy.db.ITableDescription;
import ch.veltavan.ivy.db.internal.adapter.DefaultColumnInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.DefaultTableInfo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * {@link ch.veltavan.ivy.db.ITableInfo ITableInfo} implementation for
 * MySQL database management system.
 * 
 */
class MySqlTableInfo extends DefaultTableInfo {

  @Override
  public void initialize(DefaultDatabaseAdapter dbAdapter,
                         ITableDescription _description,
                         ResultSetMetaData tableMetaData)
    throws SQLException
  {
    Statement stat = null;
    ResultSet colInfo = null;
    // Runs before the try, so if it throws, no statement has been opened yet.
    super.initialize(dbAdapter, _description, tableMetaData);
    try {
      stat = dbAdapter.getConnection().createStatement();
      // backticks in the table name are doubled to keep the identifier quoted
      colInfo = stat.executeQuery("SHOW COLUMNS FROM `" + String.valueOf(getName()).replace("`", "``") + '`');
      // Row i of the SHOW COLUMNS result is paired with column number i, so both must list columns
      // in the same order.
      for (int i = 1; i <= getColumnCount(); ++i) {
        colInfo.next();
        if (colInfo.getString("Extra").toLowerCase().indexOf("auto_increment") >= 0)  {
          ((DefaultColumnInfo)getColumn(i)).setAutoIncrement(true);
          // The loop stops at the first match, so at most one column is marked.
          break;
        }
      }
    }
    finally {
      // The null checks cover the case where statement creation or the query failed before
      // assignment.
      if (colInfo != null)
        colInfo.close();
      if (stat != null)
        stat.close();
    }
  }

}
