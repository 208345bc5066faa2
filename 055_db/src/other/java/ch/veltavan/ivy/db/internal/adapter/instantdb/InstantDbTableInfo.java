/*
 * Provides InstantDB table info that first tries the default primary-key detection. Only if that
 * throws an SQLException does it mark primary-key columns from the driver's primary-key metadata,
 * matched by constraint name.
 */
package ch.veltavan.ivy.db.internal.adapter.instantdb;

import ch.veltavan.ivy.db.internal.adapter.DefaultColumnInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.DefaultTableInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

public class InstantDbTableInfo extends DefaultTableInfo
{
  @Override
  protected void initializePrimaryKey(DefaultDatabaseAdapter dbAdapter) throws SQLException 
  {
    try
    {
      super.initializePrimaryKey(dbAdapter);      
    }
    catch(SQLException ex)
    {
      // Fall back to the primary key named <table>$pKey
      String primaryKeyName = getName()+"$pKey";

      // Keys of every table ('%') are requested and filtered by name, e.g. table ORDERS matches
      // only PK_NAME ORDERS$pKey. Each matching row marks its column, so a composite key marks
      // several columns.
      try (ResultSet iduIndexInfo = dbAdapter.getDatabaseMetaData().getPrimaryKeys(null, null, "%"))
      {
        while (iduIndexInfo.next())
        {
          String keyName = iduIndexInfo.getString("PK_NAME");
          if (keyName != null && keyName.equals(primaryKeyName))
          {
            String columnName = iduIndexInfo.getString("COLUMN_NAME");
            int i = getColumnNumber(columnName);
            // Only a positive column number is used; any other result skips the row.
            if(i>0)
            {
              DefaultColumnInfo ci = (DefaultColumnInfo)getColumn(i);
              ci.setPrimaryKey(true);
            }
          }
        }
      }      
    }
  }
}
