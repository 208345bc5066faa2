package ch.veltavan.ivy.persistence.db;

import ch.veltavan.db.sql.ColumnName;

import java.util.Collections;
import java.util.List;

/**
 * This class defines the persistency view of a table. This is usually the same
 * as the physical table but in some cases these two definitions may differ.
 */
public class PersistencyTable
{
  private final String tableName;
  private final String viewName;
  private final String primaryKeyColumn;
  private final String parentForeignKeyColumn;
  
  private final List<String> columns;
  private final List<String> viewColumns;
  private final List<String> viewColumnAliases;
  private final List<String> longBinaryColumns;
  private final List<String> longCharacterColumns;
  
  private final String tableNamePrefix;
  private String optimisticLockingColumn;

  /**
   * The lists are wrapped, not copied, so later changes to the passed lists show through the
   * getters. A null list fails here with a NullPointerException.
   */
  public PersistencyTable(String _tableName, String _viewName, String _primaryKeyColumn,
          String _parentForeignKeyColumn, List<String> _columns, List<String> _viewColumns,
          List<String> _viewColumnAliases, List<String> _longBinaryColumns,
          List<String> _longCharacterColumns, String _tableNamePrefix, String _optimisticLockingColumn)
  {
    tableName = _tableName;
    viewName = _viewName;
    primaryKeyColumn = _primaryKeyColumn;
    parentForeignKeyColumn = _parentForeignKeyColumn;

    columns = Collections.unmodifiableList(_columns);
    viewColumns = Collections.unmodifiableList(_viewColumns);
    viewColumnAliases = Collections.unmodifiableList(_viewColumnAliases);
    longBinaryColumns = Collections.unmodifiableList(_longBinaryColumns);
    longCharacterColumns = Collections.unmodifiableList(_longCharacterColumns);
    tableNamePrefix = _tableNamePrefix;
    optimisticLockingColumn = _optimisticLockingColumn;
  }

  /**
   * @return the logical table name -> non-quoted
   */
  public String getName()
  {
    return tableName;
  }

  /**
   * @return the primary key column
   */
  public String getPrimaryKeyColumn()
  {
    return primaryKeyColumn;
  }

  /**
   * @return the parent foreign key column (may be <code>null</code> if top level table)
   */
  public String getParentForeignKeyColumn()
  {
    return parentForeignKeyColumn;
  }

  /**
   * @return the physical table and view column names except of the 
   * primary and parent foreign key column (immutable list)
   */
  public List<String> getColumns()
  {
    return columns;
  }
  
  /**
   * @param columnName the name of the searched column
   * @return <code>true</code> if this table contains the column, <code>false</code> otherwise
   */
  public boolean hasColumn(String columnName)
  {
    // Matches ignoring case, so "name" finds "Name". Only the columns list is searched, so the
    // primary key and parent foreign key columns give false, and so does a null name.
    for (String column : columns)
    {
      if (column.equalsIgnoreCase(columnName))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @return the view name
   */
  public String getViewName()
  {
    return viewName;
  }

  /**
   * @return the view columns except of the primary and parent foreign key column (immutable list)
   */
  public List<String> getViewColumns()
  {
    return viewColumns;
  }
  
  /**
   * @return the view column aliases except of the primary and parent foreign key column alias (immutable list)
   */
  public List<String> getViewColumnAliases()
  {
    return viewColumnAliases;
  }
  
  /**
   * @return the list of column names that are storing binary long data
   */
  public List<String> getLongBinaryColumns()
  {
    return longBinaryColumns;
  }
  
  /**
   * @return the list of column names that are storing character long data
   */
  public List<String> getLongCharacterColumns()
  {
    return longCharacterColumns;
  }

  /**
   * @return the table name prefix
   */
  public String getTableNamePrefix()
  {
    return tableNamePrefix;
  }

  /**
   * @return the optimistic locking column name
   */
  public String getOptimisticLockingColumn()
  {
    return optimisticLockingColumn;
  }

  /**
   * @return the parent foreign key column name based on the viewName, 
   * <code>null</code> if no parent foreign key column
   */
  public ColumnName getParentForeignKeyColumnName()
  {
    if (getParentForeignKeyColumn() != null)
    {
      // Qualified with the view name rather than the physical table name.
      return new ColumnName(getViewName(), getParentForeignKeyColumn());
    }
    return null;
  }
}
