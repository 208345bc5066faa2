/*
 * Wraps one boolean expression as its negation. Visitors reach it through visitNot. Equality
 * depends only on the wrapped argument. toString puts the argument in parentheses, e.g. NOT (A =
 * 1).
 */
package ch.veltavan.logicalexpression;

import java.util.Objects;

/**
 * Negates its argument.
 */
public class Not extends BooleanExpression
{
  private BooleanExpression argument;

  @SuppressWarnings("unused")
  private Not()
  {
    // for deserialization
  }

  public Not(BooleanExpression argument)
  {
    this.argument = argument;
  }

  public BooleanExpression getArgument()
  {
    return argument;
  }

  @Override
  public <R> R acceptVisitor(IExpressionVisitor<R> visitor)
  {
    return visitor.visitNot(this);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof Not))
    {
      return false;
    }
    return Objects.equals(argument, ((Not) obj).argument);
  }

  @Override
  public int hashCode()
  {
    // Hashing Not.class along with the argument keeps a Not's hash apart from its bare argument's
    // hash.
    return Objects.hash(Not.class, argument);
  }

  @Override
  public String toString()
  {
    return "NOT (" + argument + ")";
  }
}
