package ch.veltavan.ivy.db.internal.adapter.hsql;

import ch.veltavan.ivy.db.internal.adapter.DefaultColumnInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Class that changes the column information to read auto-increment properties
 * from hsqldb.
 */
class HsqlColumnInfo extends DefaultColumnInfo
{
  protected void initialize(DefaultDatabaseAdapter dbAdapter, int column, ResultSetMetaData tableMetaData, ResultSet columnResult) throws SQLException
  {
    // Base initialization runs first, so the flag set below replaces whatever it set.
    super.initialize(dbAdapter, column, tableMetaData, columnResult);
    
    // an auto increment column is detected by the IDENTITY marker in its remarks
    String remarks = columnResult.getString("REMARKS");
    // Case insensitive substring match; null remarks leave the column not auto increment.
    if (remarks!=null && remarks.toUpperCase().indexOf("IDENTITY") >= 0)
    {
      isAutoIncrement = true;
    }
    else
    {
      isAutoIncrement = false;
    }
  }

}
