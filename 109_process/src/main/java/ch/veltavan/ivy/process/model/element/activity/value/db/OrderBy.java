package ch.veltavan.ivy.process.model.element.activity.value.db;

import java.util.Objects;

/**
 * Immutable sort order of a database read: a column and the direction it is sorted in.
 */
public class OrderBy
{
  /**
   * The direction a column is sorted in.
   */
  public enum Direction
  {
    ASCENDING,
    DESCENDING
  }

  private final String column;
  private final Direction direction;

  /**
   * Sorts ascending by the column.
   *
   * @param column the column name
   */
  public OrderBy(String column)
  {
    this(column, Direction.ASCENDING);
  }

  public OrderBy(String column, Direction direction)
  {
    this.column = column;
    this.direction = direction == null ? Direction.ASCENDING : direction;
  }

  public String getColumn()
  {
    return column;
  }

  public Direction getDirection()
  {
    return direction;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    OrderBy other = (OrderBy) obj;
    return Objects.equals(column, other.column) && direction == other.direction;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(column, direction);
  }

  @Override
  public String toString()
  {
    return column + " " + direction;
  }
}
