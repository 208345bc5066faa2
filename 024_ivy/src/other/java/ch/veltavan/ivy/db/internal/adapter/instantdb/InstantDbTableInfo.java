/*
 * Primary keys are first looked up the standard JDBC way. If that throws SQLException, every
 * primary key the driver reports is scanned for the index named after the table plus "$pKey", and
 * the listed columns are flagged as primary key.
 */
package ch.veltavan.ivy.db.internal.adapter.instantdb;

import ch.veltavan.ivy.db.internal.adapter.DefaultColumnInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.DefaultTableInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * {@link ch.veltavan.ivy.db.ITableInfo ITableInfo} implementation for
 * InstantDB database management system.
 * 
 */
public class InstantDbTableInfo extends DefaultTableInfo {
  @Override
  protected void initializePrimaryKey(DefaultDatabaseAdapter dbAdapter) throws SQLException {
    try { // jdbc compatible version
      super.initializePrimaryKey(dbAdapter);
    }
    catch (SQLException ex) {
      // check primary key found via InstantDB pseudo jdbc driver interface
      String pkName = getName() + "$pKey";
      // "%" returns the keys of all tables, so the loop below filters by index name.
      ResultSet pk = dbAdapter.getDatabaseMetaData().getPrimaryKeys(null, null, "%");
      try {
        while (pk.next()) {
          String indexName = pk.getString("PK_NAME");
          if (indexName != null && indexName.equals(pkName)) {
            String columnName = pk.getString("COLUMN_NAME");
            int columnNumber = getColumnNumber(columnName);
            // Names that do not match a column of this table give no positive number and are
            // skipped.
            if (columnNumber > 0) {
	            DefaultColumnInfo column = (DefaultColumnInfo)getColumn(columnNumber);
	            column.setPrimaryKey(true);
            }
          }
        }
      }
      finally {
        pk.close();
      }
    }
  }

}
