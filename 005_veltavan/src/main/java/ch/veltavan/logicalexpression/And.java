package ch.veltavan.logicalexpression;

/**
 * True if all its arguments are true; an And without arguments is true.
 */
public class And extends ComplexExpression
{
  public And()
  {
    super();
  }

  public And(BooleanExpression... arguments)
  {
    super(arguments);
  }

  @Override
  public <R> R acceptVisitor(IExpressionVisitor<R> visitor)
  {
    return visitor.visitAnd(this);
  }

  @Override
  public String toString()
  {
    return toString("AND");
  }
}
