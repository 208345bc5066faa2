package ch.veltavan.logicalexpression;

import java.time.Instant;
import java.util.Date;
import java.util.Objects;

/**
 * A point in time as term.
 */
public class DateTimeConstant implements Term
{
  private Date value;

  public DateTimeConstant(Date value)
  {
    this.value = value;
  }

  public Date getValue()
  {
    return value;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof DateTimeConstant other && Objects.equals(value, other.value);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(value);
  }

  /**
   * The instant in ISO-8601 form in single quotes, e.g. <code>'2024-01-31T12:00:00Z'</code>.
   */
  @Override
  public String toString()
  {
    if (value == null)
    {
      return "NULL";
    }
    return "'" + Instant.ofEpochMilli(value.getTime()) + "'";
  }
}
