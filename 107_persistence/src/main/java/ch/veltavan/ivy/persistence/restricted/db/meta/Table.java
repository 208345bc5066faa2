/*
 * Describes one database table: its name, key type and columns. The primary key, the optional
 * parent foreign key and the optimistic locking column are found once in the constructor. The
 * column list is reordered so the primary key is first and the parent key second, then made
 * unmodifiable. The lookups search this list by name or by column kind: hasColumn ignores case,
 * while getColumn compares names exactly.
 */
package ch.veltavan.ivy.persistence.restricted.db.meta;

import ch.veltavan.db.sql.ColumnName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Holds the information about a Table
 *
 */
public final class Table
{
  private final String name;
  private final KeyType keyType;
  private final List<TableColumn> columns;

  private final TableColumn primaryKeyColumn;
  private final Optional<TableColumn> parentForeignKeyColumn;
  private final TableColumn optimisticLockingColumn;

  public Table(String name, KeyType keyType, List<TableColumn> columns)
  {
    this.name = name;
    this.keyType = keyType;

    // If several columns carry a flag, findAny picks one of them.
    this.primaryKeyColumn = findColumn(columns,TableColumn::isPrimaryKey);
    // Empty for tables without a parent key column.
    this.parentForeignKeyColumn = Optional.ofNullable(findColumn(columns,TableColumn::isParentForeignKey));
    // Reordering uses the key columns found above, so it must run after both lookups.
    this.columns = ensureKeyColumnsFirst(columns, primaryKeyColumn, parentForeignKeyColumn.orElse(null));
    // Null when no column is flagged for optimistic locking.
    this.optimisticLockingColumn = findColumn(columns, TableColumn::useForOptimisticLocking);
  }

  public String getName()
  {
    return name;
  }

  public KeyType getKeyType()
  {
    return keyType;
  }

  public TableColumn getPrimaryKeyColumn()
  {
    return primaryKeyColumn;
  }

  public Optional<TableColumn> getParentForeignKeyColumn()
  {
    return parentForeignKeyColumn;
  }

  /**
   * A null parent key is always accepted; a non-null one needs a parent foreign key column.
   */
  public void checkParentKey(Object parentKey)
  {
    if (parentKey!=null && !getParentForeignKeyColumn().isPresent())
    {
      throw new IllegalArgumentException("Parameter parentKey must be null because table "+name+" does not have a parent key.");
    }
  }

  /**
   * @return (immutable) list of columns, PK first, FK second, other columns after
   */
  public List<TableColumn> getColumns()
  {
    return columns;
  }

  /**
   * Keeps list order and drops the primary key and large CLOB or BLOB columns, as decided by
   * TableColumn.isUpdatable.
   */
  public List<TableColumn> getUpdatebleColumns()
  {
    return getColumns(TableColumn::isUpdatable);
  }

  /**
   * Exact, case-sensitive comparison: a column named ID is not found for "id", though
   * hasColumn("id") returns true.
   */
  public Optional<TableColumn> getColumn(ColumnName columnName)
  {
    return columns.stream()
            .filter(column -> column.getName().getName().equals(columnName.getName()))
            .findAny();
  }

  public boolean hasColumn(String columnName)
  {
    return hasColumn(column -> column.hasName(columnName));
  }

  public void checkHasColumn(String columnName)
  {
    if (!hasColumn(columnName))
    {
      throw new IllegalArgumentException("Column "+columnName+" not found in table "+this.name);
    }
  }

  /**
   * True only for a column with that name that is a BLOB flagged as a large object.
   */
  public boolean hasLongBinaryColumn(String columnName)
  {
    return hasColumn(column -> column.isLongBinary() && column.hasName(columnName));
  }

  public boolean hasLongCharacterColumn(String columnName)
  {
    return hasColumn(column -> column.isLongCharacter() && column.hasName(columnName));
  }

  public TableColumn getOptimisticLockingColumn()
  {
    return optimisticLockingColumn;
  }

  private boolean hasColumn(Predicate<TableColumn> filter)
  {
    return columns.stream().anyMatch(filter);
  }

  private List<TableColumn> getColumns(Predicate<TableColumn> filter)
  {
    return columns.stream()
            .filter(filter)
            .collect(Collectors.toList());
  }

  /**
   * Returns null when no column matches.
   */
  private static TableColumn findColumn(List<TableColumn> columns, Predicate<TableColumn> filter)
  {
    return columns.stream()
            .filter(filter)
            .findAny()
            .orElse(null);
  }

  private static List<TableColumn> ensureKeyColumnsFirst(List<TableColumn> columns, TableColumn primaryKeyColumn, TableColumn parentForeignKeyColumn)
  {
    List<TableColumn> cols = new ArrayList<>(columns.size());
    cols.add(primaryKeyColumn);
    if (parentForeignKeyColumn != null)
    {
      cols.add(parentForeignKeyColumn);
    }
    // Key columns are removed by reference, so each appears only once; e.g. [name, id(PK),
    // parent(FK)] becomes [id, parent, name].
    cols.addAll(columns.stream()
            .filter(column -> column != primaryKeyColumn)
            .filter(column -> column != parentForeignKeyColumn)
            .collect(Collectors.toList()));
    // Unmodifiable, so getColumns can return the list itself.
    return Collections.unmodifiableList(cols);
  }

  @Override
  public String toString()
  {
    return "Table "+this.name;
  }
}
