/*
 * Builds and serves the column metadata of one database table. initialize must run first: it
 * stores the table description, which getName and getType read. It then walks the JDBC column
 * metadata for that table, creating one column object per row through the overridable
 * createColumnInfo factory and numbering the columns from 1 in result order. Finally it marks the
 * primary key columns. The lookups read the resulting list, and so does getRowsOrdered, which
 * builds a SELECT over the table and hands its SQL to a row iterator.
 */
package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.SelectQuery;
import ch.veltavan.ivy.db.adapter.IColumnInfo;
import ch.veltavan.ivy.db.adapter.IDatabaseAdapter;
import ch.veltavan.ivy.db.adapter.ITableDescription;
import ch.veltavan.ivy.db.adapter.ITableRowIterator;
import ch.veltavan.ivy.db.adapter.TableType;
import ch.veltavan.log.Logger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Default metadata implementation for tables. Subclasses may override specific
 * implementations.
 * 
 * 
 */
public class DefaultTableInfo extends TableInfo
{
  private static final Logger LOGGER = Logger.getPackageLogger(DefaultTableInfo.class);
  
  /**
   * Column positions are 1-based, so the entry at list index 0 is column 1.
   */
  protected List<IColumnInfo> columns = new ArrayList<IColumnInfo>();
  private ITableDescription description;

  public DefaultTableInfo()
  {
  }

  @Override
  public void initialize(DefaultDatabaseAdapter dbAdapter, ITableDescription desc, ResultSetMetaData tableMetaData) throws SQLException
  {
    // Assigned before anything else because getName, used in the metadata queries below, reads the
    // description.
    description = desc;
    LOGGER.debug("Analyze table {0}", desc.getName());
    try (ResultSet columnResult = dbAdapter.getDatabaseMetaData().getColumns(dbAdapter.getCatalog(),
            dbAdapter.getSchemaPattern(),
            getName(), "%"))
    {
      // The number follows the order in which the driver returns the column rows; it is a plain
      // counter, not a value read from the result.
      int columnNr = 1;
      while (columnResult.next())
      {
        ColumnInfo column = createColumnInfo();
        column.initialize(dbAdapter,
            columnNr, tableMetaData, columnResult);
        columns.add(column);
        columnNr++;
      }
    }

    initializePrimaryKey(dbAdapter);
  }

  @SuppressWarnings("restriction")
  protected void initializePrimaryKey(DefaultDatabaseAdapter dbAdapter) throws SQLException
  {
    try(ResultSet pk = dbAdapter.getDatabaseMetaData().getPrimaryKeys(dbAdapter.getCatalog(), dbAdapter.getSchemaPattern(), getName()))
    {
      while (pk.next())
      {
        String columnName = pk.getString("COLUMN_NAME");
        if (columnName != null)
        {
          // Key column names are matched case-insensitively; a key column not found among the
          // loaded columns yields -1 and is skipped.
          int columnNumber = getColumnNumber(columnName);
          if (columnNumber > 0)
          {
            ColumnInfo column = (ColumnInfo) getColumn(columnNumber);
            column.setPrimaryKey(true);
          }
        }
      }
    }
  }

  protected ColumnInfo createColumnInfo()
  {
    return new DefaultColumnInfo();
  }

  @Override
  public IColumnInfo getColumn(int column)
  {
    // Converts the 1-based column number to a list index; 0, a negative number or a number above
    // getColumnCount makes the list throw.
    return columns.get(column - 1);
  }

  @Override
  public int getColumnCount()
  {
    return columns.size();
  }

  @Override
  public int getColumnNumber(String columnName)
  {
    int pos = 0;
    for (IColumnInfo column : columns)
    {
      if (column.getName().equalsIgnoreCase(columnName))
      {
        return pos + 1;
      }
      pos++;
    }
    return -1;
  }

  @Override
  public IColumnInfo[] getColumns()
  {
    return columns.toArray(new IColumnInfo[columns.size()]);
  }

  @Override
  public IColumnInfo[] getPrimaryKey()
  {
    List<IColumnInfo> primaryKey = new ArrayList<IColumnInfo>();
    for (IColumnInfo column : columns)
    {
      if (column.isPrimaryKey())
      {
        primaryKey.add(column);
      }
    }
    return primaryKey.toArray(new IColumnInfo[primaryKey.size()]);
  }

  @Override
  public ITableRowIterator getRowsOrdered(IDatabaseAdapter dbAdapter) throws SQLException
  {
    SelectQuery select = new SelectQuery();
    select.addTable(getName());
    // The loop has no break, so when several columns auto-increment the last one wins. With
    // columns ID (auto) and NAME, auto becomes 1 and the query orders by ID; with no such column,
    // no ORDER BY is added.
    int auto = -1;
    for (IColumnInfo column : columns)
    {
      if (column.isAutoIncrement())
      {
        auto = getColumnNumber(column.getName());
      }
    }
    if (auto > 0)
    {
      select.addOrderBy(new ColumnName(getColumn(auto).getName()));
    }
    return new TableRowIterator(select.toSqlString(dbAdapter.getSqlQuoter()), dbAdapter, this);
  }

  @Override
  public String getName()
  {
    return description.getName();
  }

  @Override
  public TableType getType()
  {
    return description.getType();
  }

}
