/*
 * Replaces the default primary-key detection for Microsoft Access by reading this table's index
 * metadata instead of its primary-key metadata.
 */
package ch.veltavan.ivy.db.internal.adapter.msaccess;

import ch.veltavan.ivy.db.internal.adapter.DefaultColumnInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.DefaultTableInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Marks the columns of the unique index whose name starts with PRIMARY
 * as primary key columns.
 */
class MsAccessTableInfo extends DefaultTableInfo
{
  @Override
  protected void initializePrimaryKey(DefaultDatabaseAdapter dbAdapter) throws SQLException 
  {
    // unique=true limits rows to unique indexes and approximate=false asks for exact values; the
    // result set closes when the loop ends.
    try (ResultSet iduIndexInfo = dbAdapter.getDatabaseMetaData().getIndexInfo(
            null, null, getName(), true, false))
    {
      while (iduIndexInfo.next())
      {        
        String indexName = iduIndexInfo.getString("INDEX_NAME");
        String colName = iduIndexInfo.getString("COLUMN_NAME");
        // Rows lacking an index or column name, such as JDBC table-statistics rows, are skipped.
        if (indexName != null && colName != null)
        {
          // The prefix test ignores case, so PrimaryKey and PRIMARY_1 both qualify, and every
          // column of such an index is marked.
          if (indexName.toUpperCase().startsWith("PRIMARY"))
          {
            int i = getColumnNumber(colName);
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
