/*
 * Adapts the default adapter to InstantDB. It registers DATE, TIME and DATETIME as searchable
 * types, maps those three JDBC type ids to fixed names and upper-cases all other type names, and
 * creates InstantDB table descriptors. It also strips a "table." prefix from result column names.
 * The last generated key is read by reflectively calling getLastValueInserted on the connection,
 * for the first auto-increment column that getTableInfo reports; -1 means no value was obtained.
 */
package ch.veltavan.ivy.db.internal.adapter.instantdb;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.IColumnInfo;
import ch.veltavan.ivy.db.ITableInfo;
import ch.veltavan.ivy.db.Searchable;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.TableInfo;
import ch.veltavan.log.Logger;

import java.lang.reflect.Method;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * {@link ch.veltavan.ivy.db.IDatabaseAdapter IDatabaseAdapter} implementation for InstantDB database management system.
 */
public class InstantDbDatabaseAdapter extends DefaultDatabaseAdapter {

  private final static Logger LOGGER = Logger.getPackageLogger(InstantDbDatabaseAdapter.class);

  /** Internal constructor, see {@link ch.veltavan.db.jdbc.DatabaseProduct#INSTANT_DB DatabaseProduct.INSTANT_DB}. */
  public InstantDbDatabaseAdapter() {
    super(DatabaseProduct.INSTANT_DB);
  }

  @Override
  protected void initializeTypes() throws SQLException {
    // The default type registration runs first, then the three date and time types are added on
    // top of it.
    super.initializeTypes();
    addType(java.sql.Types.DATE, "DATE", Searchable.SEARCHABLE);
    addType(java.sql.Types.TIME, "TIME", Searchable.SEARCHABLE);
    addType(java.sql.Types.TIMESTAMP, "DATETIME", Searchable.SEARCHABLE);
  }

  @Override
  public String convertTypeName(int typeId, String typeName) {
    switch(typeId) {
    case java.sql.Types.DATE:
      return "DATE";
    case java.sql.Types.TIME:
      return "TIME";
    case java.sql.Types.TIMESTAMP:
      return "DATETIME";
    }
    // Any other type keeps its name, upper-cased; for example "varchar" becomes "VARCHAR".
    return typeName.toUpperCase();
  }


  @Override
  protected TableInfo createTableInfo() {
    return new InstantDbTableInfo();
  }

  /**
   * Returns the simple identifier of the column without table prefix.
   * 
   * @see ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter#getColumnName(java.sql.ResultSetMetaData, int)
   */
  @Override
  public String getColumnName(ResultSetMetaData meta, int n) throws SQLException {
    String name = meta.getColumnName(n);
    String tableName = meta.getTableName(n);
    // Appending '.' before the prefix test means "ORDERS.ID" with table "ORDERS" becomes "ID",
    // while a column such as "ORDERSX" is left whole.
    if (tableName != null) {
      tableName += '.';
      if (name.startsWith(tableName)) {
        name = name.substring(tableName.length());
      }
    }
    return name;
  }

  @Override
  public long getLastInsertedId(String tableName, Statement statement) throws SQLException {
    if (tableName == null) {
      return -1;
    }

    // The first column flagged auto-increment names the key column; a table without one yields -1.
    String columnName = getAutoIncrColumn(tableName);
    if (columnName == null) {
      return -1;
    }

    try {
      // The method is looked up by reflection because it is not part of java.sql.Connection; a
      // missing method or a failing call ends in the catch below.
      Method method = getConnection().getClass().getMethod(
              "getLastValueInserted", String.class, String.class);
      
      Object o = method.invoke(getConnection(), tableName, columnName);
      if (o instanceof Number) {
        return ((Number) o).longValue();
      } 

      String msg = "Number expected, but found "+o.getClass().getName();
      // With assertions enabled this fails at once; otherwise only a warning is logged and -1 is
      // returned.
      assert false : msg;
      LOGGER.warn(msg);
    } catch (Exception ex) {
      String msg = "Connection to InstantDB does not know method getLastValueInserted";
      assert false : msg;
      LOGGER.warn(msg, ex);
    }
    return -1;
  }
  
  private String getAutoIncrColumn(String tableName) throws SQLException {
    ITableInfo table = getTableInfo(tableName);
    for (IColumnInfo column : table.getColumns()) {
      if (column.isAutoIncrement()) {
        return column.getName();
      }
    }
    
    return null;
  }

}
