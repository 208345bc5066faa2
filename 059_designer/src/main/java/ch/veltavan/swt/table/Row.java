package ch.veltavan.swt.table;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * A row of a two-column table: a name and a value, both edited in place. Two rows are equal if
 * their names and values are.
 */
public class Row
{
  public String name;
  public String value;

  public Row()
  {
    this("", "");
  }

  public Row(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  /**
   * @return <code>true</code> if both name and value are blank
   */
  public boolean isEmpty()
  {
    return StringUtils.isBlank(name) && StringUtils.isBlank(value);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }
    Row other = (Row) obj;
    return Objects.equals(name, other.name) && Objects.equals(value, other.value);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, value);
  }

  @Override
  public String toString()
  {
    return name + "=" + value;
  }
}
