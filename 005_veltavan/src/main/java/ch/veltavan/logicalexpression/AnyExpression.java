package ch.veltavan.logicalexpression;

import java.util.Objects;

/**
 * A term given as free text (e.g. a script) that the visitor renders, e.g. into SQL.
 */
public class AnyExpression implements Term
{
  private final String expression;

  public AnyExpression(String expression)
  {
    this.expression = expression;
  }

  public String expression()
  {
    return expression;
  }

  public String getExpression()
  {
    return expression;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof AnyExpression other && Objects.equals(expression, other.expression);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(expression);
  }

  @Override
  public String toString()
  {
    return String.valueOf(expression);
  }
}
