/*
 * Extends default table initialization for MySQL by querying SHOW COLUMNS and flagging the
 * auto-increment column on the matching column info.
 */
package ch.veltavan.ivy.db.internal.adapter.mysql;

import ch.veltavan.ivy.db.adapter.ITableDescription;
import ch.veltavan.ivy.db.internal.adapter.DefaultColumnInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.DefaultTableInfo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

class MySqlTableInfo extends DefaultTableInfo
{

  @Override
  public void initialize(DefaultDatabaseAdapter dbAdapter,
                         ITableDescription descr,
                         ResultSetMetaData tableMetaData
  ) throws SQLException
  {
    super.initialize(dbAdapter, descr, tableMetaData);

    try (Statement stat = dbAdapter.getConnection().createStatement())
    {
      // Backticks around the table name let names with spaces or reserved words parse.
      try (ResultSet colInfo = stat.executeQuery("SHOW COLUMNS FROM `" + getName() + '`'))
      {
        // Rows are matched to columns by position, one row per column, assuming SHOW COLUMNS lists
        // them in metadata order.
        for (int i = 1; i <= getColumnCount(); i++)
        {
          colInfo.next();
          if (colInfo.getString("Extra").toLowerCase().indexOf("auto_increment") >= 0)
          {
            ((DefaultColumnInfo) getColumn(i)).setAutoIncrement(true);
            // Returning here flags at most one column: the first whose Extra text contains
            // auto_increment, compared case-insensitively.
            return;
          }
        }
      }
    }
  }
}
