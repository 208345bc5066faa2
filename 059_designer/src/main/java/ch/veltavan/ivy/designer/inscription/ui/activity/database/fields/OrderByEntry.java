/*
 * A mutable row for DbOrderByTable holding a column name and a sort direction. getDirection turns
 * a null direction into ASCENDING. equals and hashCode, however, compare the stored field and not
 * the getter's fallback.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database.fields;

import ch.veltavan.ivy.process.model.element.activity.value.db.OrderBy.Direction;

import java.util.Optional;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OrderByEntry
{
  public String name;
  private Direction direction;

  public OrderByEntry()
  {
    // Defaults to an empty name sorted ascending, matching the checked state of the direction
    // checkbox.
    this("", Direction.ASCENDING);
  }

  public OrderByEntry(String name, Direction direction)
  {
    this.name = name;
    this.direction = direction;
  }

  public void setDirection(Direction direction)
  {
    this.direction = direction;
  }

  public Direction getDirection()
  {
    // A null stored direction, for example after setDirection(null), is reported as ASCENDING.
    return Optional.ofNullable(direction).orElse(Direction.ASCENDING);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    if (OrderByEntry.class != obj.getClass())
    {
      return false;
    }

    OrderByEntry other = (OrderByEntry) obj;
    return new EqualsBuilder()
      .append(this.name, other.name)
      .append(this.direction, other.direction)
      .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(this.name)
            .append(this.direction)
            .toHashCode();
  }
}
