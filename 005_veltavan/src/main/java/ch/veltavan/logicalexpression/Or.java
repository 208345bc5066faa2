package ch.veltavan.logicalexpression;

/**
 * True if any of its arguments is true; an Or without arguments is false.
 */
public class Or extends ComplexExpression
{
  public Or()
  {
    super();
  }

  public Or(BooleanExpression... arguments)
  {
    super(arguments);
  }

  @Override
  public <R> R acceptVisitor(IExpressionVisitor<R> visitor)
  {
    return visitor.visitOr(this);
  }

  @Override
  public String toString()
  {
    return toString("OR");
  }
}
