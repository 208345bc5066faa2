package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.SelectQuery;
import ch.veltavan.ivy.db.IColumnInfo;
import ch.veltavan.ivy.db.IDatabaseAdapter;
import ch.veltavan.ivy.db.ITableDescription;
import ch.veltavan.ivy.db.ITableRowIterator;
import ch.veltavan.ivy.db.TableType;
import ch.veltavan.log.Logger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DefaultTableInfo extends TableInfo
{
  private final static Logger LOGGER = Logger.getPackageLogger(DefaultTableInfo.class);

  protected List<IColumnInfo> columns = new ArrayList<IColumnInfo>();
  private ITableDescription description;

  /**
   * Initialize the TableInfo object.
   * 
   * @param dbAdapter
   * @param _description
   * @param tableMetaData
   * 
   * @throws SQLException
   */
  @Override
  public void initialize(DefaultDatabaseAdapter dbAdapter, ITableDescription _description, ResultSetMetaData tableMetaData) throws SQLException
  {
    ResultSet columnResult;
    int columnNr;
    ColumnInfo column;

    description = _description;
    LOGGER.debug("Analyze table {0}", description.getName());
    // Uses the name of the matched description. The pattern "%" selects every column.
    columnResult = dbAdapter.getDatabaseMetaData().getColumns(dbAdapter.getCatalog(), dbAdapter.getSchemaPattern(), getName(), "%");
    try
    {
      columnNr = 1;
      while (columnResult.next()) {
        column = createColumnInfo();
        column.initialize(dbAdapter, columnNr, tableMetaData, columnResult);
        columns.add(column);
        columnNr++;
      }
    }
    finally
    {
      columnResult.close();
    }
    // Must follow the column loop, because primary-key columns are found by name among the columns
    // read above. Key names with no matching column are skipped.
    initializePrimaryKey(dbAdapter);
  }

  protected void initializePrimaryKey(DefaultDatabaseAdapter dbAdapter) throws SQLException
  {
    ResultSet pk = dbAdapter.getDatabaseMetaData().getPrimaryKeys(dbAdapter.getCatalog(), dbAdapter.getSchemaPattern(), getName());
    try
    {
      while (pk.next())
      {
        String columnName = pk.getString("COLUMN_NAME");
        if (columnName != null)
        {
          int columnNumber = getColumnNumber(columnName);
          if (columnNumber > 0)
          {
            ColumnInfo column = (ColumnInfo) getColumn(columnNumber);
            column.setPrimaryKey(true);
          }
        }
      }
    }
    finally
    {
      pk.close();
    }
  }

  /**
   * Creates the column info. This default implementation simply creates an instance of <code>DefaultColumnInfo</code>.
   * 
   * @return default implementation always returns a <code>DefaultColumnInfo</code> object.
   */
  protected ColumnInfo createColumnInfo()
  {
    return new DefaultColumnInfo();
  }

  /**
   * Returns the column specified by the parameter column.
   * 
   * @param column The column number, starting at 1.
   * 
   * @return the <code>ColumnInfo</code> object.
   */
  @Override
  public IColumnInfo getColumn(int column)
  {
    // With assertions off, an out-of-range number fails in the list access instead. Numbers run
    // from 1 to getColumnCount().
    assert ((column > 0) && (column <= columns.size())) : "Parameter column must be >0 and <= getColumnCount()";
    return columns.get(column - 1);
  }

  /**
   * Returns the number of columns in this table.
   * 
   * @return the number of columns.
   */
  @Override
  public int getColumnCount() {
    return columns.size();
  }

  /**
   * Returns the number of the specified column name.
   * 
   * @param columnName
   * 
   * @return the number of the specified column name, or -1 if there is no such column.
   */
  @Override
  public int getColumnNumber(String columnName) {
    int pos = 0;
    for (IColumnInfo column : columns) {
      if (column.getName().equalsIgnoreCase(columnName)) {
        return pos + 1;
      }
      pos++;
    }
    return -1;
  }

  /**
   * Returns the columns of this table.
   * 
   * @return the columns of this table.
   */
  @Override
  public IColumnInfo[] getColumns() {
    // Each call returns a new array, so changes to it do not affect this table info.
    return (IColumnInfo[]) columns.toArray(new IColumnInfo[columns.size()]);
  }

  /**
   * Returns the primary key of this table.
   * 
   * @return the primary key columns of this table, empty if this table has no primary key.
   */
  @Override
  public IColumnInfo[] getPrimaryKey() {
    List<IColumnInfo> primaryKey = new ArrayList<IColumnInfo>();
    for (IColumnInfo column : columns) {
      if (column.isPrimaryKey()) {
        primaryKey.add(column);
      }
    }
    return (IColumnInfo[]) primaryKey.toArray(new IColumnInfo[primaryKey.size()]);
  }

  /**
   * Returns all rows of this table. Use <code>ITableRowIterator.next</code> and <code>ITableRow.getValue</code> to
   * read the complete table.
   * 
   * @param dbAdapter default database adapter or specific adapter object
   * @return Returns an <code>ITableRowIterator</code> object.
   */
  @Override
  public ITableRowIterator getRowsOrdered(IDatabaseAdapter dbAdapter) throws SQLException {
    // select QueryTable.* from QueryTable order by QueryTable.ID asc
    int auto = -1;
    SelectQuery select = new SelectQuery();
    select.addTable(getName());
    for (IColumnInfo column : columns)
    {
      if (column.isAutoIncrement()) {
        auto = getColumnNumber(column.getName());
      }
    }
    if (auto > 0) {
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
