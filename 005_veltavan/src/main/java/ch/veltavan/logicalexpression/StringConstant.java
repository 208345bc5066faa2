package ch.veltavan.logicalexpression;

import java.util.Objects;

/**
 * A text value as term.
 */
public class StringConstant implements Term
{
  private String value;

  public StringConstant(String value)
  {
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof StringConstant other && Objects.equals(value, other.value);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(value);
  }

  /**
   * The value in single quotes, a quote inside doubled: <code>'it''s'</code>.
   */
  @Override
  public String toString()
  {
    if (value == null)
    {
      return "NULL";
    }
    return "'" + value.replace("'", "''") + "'";
  }
}
