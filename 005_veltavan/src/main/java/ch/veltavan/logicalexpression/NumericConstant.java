/*
 * Wraps a Number as a term. Equality uses Number.equals, so Integer 1 and Long 1 are unequal.
 * toString prints the value, or "null" when there is none.
 */
package ch.veltavan.logicalexpression;

import java.util.Objects;

/**
 * A number as term.
 */
public class NumericConstant implements Term
{
  private Number value;

  public NumericConstant(Number value)
  {
    this.value = value;
  }

  public Number getValue()
  {
    return value;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof NumericConstant other && Objects.equals(value, other.value);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(value);
  }

  @Override
  public String toString()
  {
    return String.valueOf(value);
  }
}
