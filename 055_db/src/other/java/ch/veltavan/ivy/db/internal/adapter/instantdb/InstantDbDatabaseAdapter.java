/*
 * Adapts the default adapter to InstantDB. It registers DATE, TIME and DATETIME types, supplies
 * InstantDbTableInfo for table metadata, and strips a table prefix from result column names. For
 * the last generated key, getLastInsertedId finds the auto-increment column through that table
 * info and then calls the driver connection by reflection.
 */
package ch.veltavan.ivy.db.internal.adapter.instantdb;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.adapter.IColumnInfo;
import ch.veltavan.ivy.db.adapter.ITableInfo;
import ch.veltavan.ivy.db.adapter.Searchable;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.TableInfo;
import ch.veltavan.log.Logger;

import java.lang.reflect.Method;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * instantDB adapter
 *
 */
public class InstantDbDatabaseAdapter extends DefaultDatabaseAdapter
{

  private static final Logger LOGGER = Logger.getPackageLogger(InstantDbDatabaseAdapter.class);  
  /**
   * Constructor.
   */
  public InstantDbDatabaseAdapter()
  {
    super(DatabaseProduct.INSTANT_DB);
  }

  @Override
  protected void initializeTypes() throws SQLException
  {
    // The base types load first, so the three additions below extend that set; TIMESTAMP is
    // registered under the InstantDB name DATETIME.
    super.initializeTypes();

    addType(Types.DATE, "DATE", Searchable.SEARCHABLE);
    addType(Types.TIME, "TIME", Searchable.SEARCHABLE);
    addType(Types.TIMESTAMP, "DATETIME", Searchable.SEARCHABLE);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String convertTypeName(int type, String typeName)
  {
    switch (type)
    {
      case Types.DATE:
        return "DATE";
      case Types.TIME:
        return "TIME";
      case Types.TIMESTAMP:
        return "DATETIME";
      default:
        break;
    }
    // Any other type keeps its given name, upper-cased; for example varchar becomes VARCHAR.
    return typeName.toUpperCase();
  }

  @Override
  protected TableInfo createTableInfo()
  {
    return new InstantDbTableInfo();
  }

  @Override
  public String getColumnName(ResultSetMetaData meta, int col)
          throws SQLException
  {
    String colName = meta.getColumnName(col);

    // InstantDB Bug: it does not return the column name without
    // a possible prefixed table name.
    // So, remove the table name by hand from the columnName.
    String tableName = meta.getTableName(col);
    if (tableName != null)
    {
      // The dot is appended before the test, so table ORDERS turns ORDERS.ID into ID but leaves a
      // column named ORDERSTATUS intact.
      tableName += '.';
      if (colName.startsWith(tableName))
      {
        colName = colName.substring(tableName.length());
      }
    }
    return colName;
  }

  @Override
  public long getLastInsertedId(String tableName, Statement stmt)
          throws SQLException
  {
    // Without a table name there is no auto-increment column to look up, so -1 means no key.
    if (tableName == null)
    {
      return -1;
    }

    String colName = getAutoIncrColumn(tableName);
    if (colName == null)
    {
      return -1;
    }

    try
    {
      // The required methods getLastValueInserted is not part of the required API
      // so we use reflection and log a nice message
      
      Method returningMethod = getConnection().getClass().getMethod("getLastValueInserted", String.class, String.class);    
      // The table and auto-increment column names are passed to the driver, which should answer
      // with the last value as a Number.
      Object returningObject = returningMethod.invoke(getConnection(), tableName, colName);
      if (returningObject instanceof Number)
      {
        return ((Number) returningObject).longValue();
      }
      LOGGER.warn("Number expected, but found "+returningObject.getClass().getName());
    }
    catch (Exception nsme)
    {
      LOGGER.warn("Connection to InstantDB does not know method getLastValueInserted", nsme);
    }
    
    // Reached when the answer is not a Number or the reflective call throws, so callers see the
    // same -1 as for a table without an auto-increment column.
    return -1;
  }

  /**
   * Returns the name of the first column flagged auto-increment, or null if there is none; errors
   * from the table lookup propagate as SQLException.
   */
  private String getAutoIncrColumn(String tableName) throws SQLException
  {
    ITableInfo table = getTableInfo(tableName);
    IColumnInfo[] cols = table.getColumns();
    for (IColumnInfo col : cols)
    {
      if (col.isAutoIncrement())
      {
        return col.getName();
      }
    }

    return null;
  }
}
