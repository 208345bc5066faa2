package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.Term;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>SELECT columns FROM table WHERE condition ORDER BY columns</code>. Without columns all
 * columns are selected.
 */
public class SelectQuery extends SqlStatementWrapper
{
  private List<String> tables = new ArrayList<>();
  private List<Term> columns = new ArrayList<>();
  private List<OrderCriterion> orderBy = new ArrayList<>();

  /**
   * A query without tables; add them with {@link #addTable(String)}.
   */
  public SelectQuery()
  {
  }

  /**
   * @param table name of the table, may be null if the query has no FROM clause
   */
  public SelectQuery(String table)
  {
    if (table != null)
    {
      tables.add(table);
    }
  }

  /**
   * Adds a table to the FROM clause; several tables are listed separated by commas.
   * @param table name of the table
   */
  public void addTable(String table)
  {
    tables.add(table);
  }

  /**
   * @param column a column or a function of a column
   */
  public void addColumn(Term column)
  {
    columns.add(column);
  }

  public void addOrderBy(ColumnName column)
  {
    orderBy.add(new OrderCriterion(column, false));
  }

  public void addOrderDescBy(ColumnName column)
  {
    orderBy.add(new OrderCriterion(column, true));
  }

  /**
   * Sorts by the column before the columns added so far.
   */
  public void addOrderByFirst(ColumnName column)
  {
    orderBy.add(0, new OrderCriterion(column, false));
  }

  /**
   * Sorts descending by the column before the columns added so far.
   */
  public void addOrderDescByFirst(ColumnName column)
  {
    orderBy.add(0, new OrderCriterion(column, true));
  }

  /**
   * Does not sort by the column anymore; column names are compared ignoring the case.
   */
  public void removeOrderBy(ColumnName column)
  {
    orderBy.removeIf(criterion -> criterion.columnName.getName().equalsIgnoreCase(column.getName()));
  }

  /**
   * @return the columns to sort by, in order
   */
  public List<OrderCriterion> getOrderMatrix()
  {
    return List.copyOf(orderBy);
  }

  @Override
  public String toSqlString(AtomToSql atomToSql)
  {
    StringBuilder sql = new StringBuilder("SELECT ");
    if (columns.isEmpty())
    {
      sql.append('*');
    }
    else
    {
      for (int pos = 0; pos < columns.size(); pos++)
      {
        if (pos > 0)
        {
          sql.append(", ");
        }
        sql.append(columns.get(pos).acceptVisitor(atomToSql));
      }
    }
    for (int pos = 0; pos < tables.size(); pos++)
    {
      sql.append(pos == 0 ? "\nFROM " : ", ").append(table(tables.get(pos), atomToSql));
    }
    appendWhereClause(sql, atomToSql);
    if (!orderBy.isEmpty())
    {
      sql.append("\nORDER BY ");
      for (int pos = 0; pos < orderBy.size(); pos++)
      {
        if (pos > 0)
        {
          sql.append(", ");
        }
        OrderCriterion criterion = orderBy.get(pos);
        sql.append(atomToSql.visitColumnName(criterion.columnName));
        if (criterion.isDesc)
        {
          sql.append(" DESC");
        }
      }
    }
    return sql.toString();
  }

  /**
   * @return a copy whose columns and ordering can be changed without changing this query
   */
  @Override
  public SelectQuery clone()
  {
    SelectQuery clone = (SelectQuery) super.clone();
    clone.tables = new ArrayList<>(tables);
    clone.columns = new ArrayList<>(columns);
    clone.orderBy = new ArrayList<>(orderBy);
    return clone;
  }

  /**
   * A column to sort by and its direction.
   */
  public static final class OrderCriterion
  {
    public final ColumnName columnName;
    public final boolean isDesc;

    public OrderCriterion(ColumnName columnName, boolean isDesc)
    {
      this.columnName = columnName;
      this.isDesc = isDesc;
    }
  }
}
