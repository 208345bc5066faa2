/*
 * Column metadata for HSQLDB: after the default initialization it decides auto-increment from the
 * column remarks and marks every column writable.
 */
package ch.veltavan.ivy.db.internal.adapter.hsql;

import ch.veltavan.ivy.db.internal.adapter.DefaultColumnInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class HsqlColumnInfo extends DefaultColumnInfo
{
  @Override
  protected void initialize(DefaultDatabaseAdapter dbAdapter, int column, ResultSetMetaData tableMetaData,
          ResultSet columnResult) throws SQLException
  {
    super.initialize(dbAdapter, column, tableMetaData, columnResult);
    // Set after super.initialize so these values replace whatever the default initialization
    // assigned.
    isAutoIncrement = increments(columnResult);
    isWritable = true;
  }

  private boolean increments(ResultSet columnResult) throws SQLException
  {
    String remarks = columnResult.getString("REMARKS");
    // Case-insensitive substring test: remarks reading "Identity column" give true, and null
    // remarks give false.
    if (remarks != null && remarks.toUpperCase().indexOf("IDENTITY") >= 0)
    {
      return true;
    }
    return false;
  }
}
