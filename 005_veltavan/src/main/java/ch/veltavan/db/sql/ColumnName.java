package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.Term;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The name of a table column, optionally with the name of its table. As a {@link Term} it can
 * stand in a filter, e.g. <code>IWA_Task.State = 1</code>.
 */
public class ColumnName implements Term
{
  private final String tableName;
  private final String name;

  public ColumnName(String name)
  {
    this(null, name);
  }

  @JsonCreator
  public ColumnName(@JsonProperty("tableName") String tableName, @JsonProperty("name") String name)
  {
    this.tableName = tableName;
    this.name = name;
  }

  /**
   * @return name of the table or null if the column is not bound to a table
   */
  public String getTableName()
  {
    return tableName;
  }

  /**
   * @return name of the column without the table name
   */
  public String getName()
  {
    return name;
  }

  /**
   * @param tableAlias alias under which the table of this column is joined into a query
   * @return the same column referenced through the table alias instead of the table name
   */
  public ColumnName withTableAlias(String tableAlias)
  {
    return new ColumnName(tableAlias, name);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    return obj instanceof ColumnName other && Objects.equals(tableName, other.tableName)
            && Objects.equals(name, other.name);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(tableName, name);
  }

  /**
   * <code>table.column</code>, or only the column name if there is no table.
   */
  @Override
  public String toString()
  {
    if (tableName == null)
    {
      return name;
    }
    return tableName + "." + name;
  }
}
