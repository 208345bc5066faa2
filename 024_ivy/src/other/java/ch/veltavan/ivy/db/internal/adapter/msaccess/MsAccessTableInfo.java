package ch.veltavan.ivy.db.internal.adapter.msaccess;

import ch.veltavan.ivy.db.internal.adapter.DefaultColumnInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.DefaultTableInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * {@link ch.veltavan.ivy.db.ITableInfo ITableInfo} implementation for
 * Access database management system.
 *
 */
class MsAccessTableInfo extends DefaultTableInfo {
  /**
   * Fetches and inserts primary keys in the table column descriptors.
   * Assumes that the name of the primary index starts with PRIMARY
   * in the access database.
   */
  @Override
  protected void initializePrimaryKey(DefaultDatabaseAdapter dbAdapter) throws SQLException {
    // Only unique indexes are requested, and the statistics are not approximate.
    ResultSet pk = dbAdapter.getDatabaseMetaData().getIndexInfo(null, null, getName(), true, false);
    try {
      while (pk.next()) {
        String indexName = pk.getString("INDEX_NAME");
        String colName = pk.getString("COLUMN_NAME");

        // Rows without an index or column name, such as JDBC table statistic rows, are skipped.
        if (indexName != null && colName != null) {
          // The prefix match ignores case, so "PrimaryKey" matches.
          if (indexName.toUpperCase().startsWith("PRIMARY")) {
            int columnNumber = getColumnNumber(colName);
            // Index columns that don't resolve to a positive column number are ignored.
            if (columnNumber > 0) {
              DefaultColumnInfo column = (DefaultColumnInfo)getColumn(columnNumber);
              column.setPrimaryKey(true);
            }
          }
        }
      }
    }
    finally {
      pk.close();
    }
  }

}
