package ch.veltavan.logicalexpression;

/**
 * A boolean expression that is worked out only when it is visited: the subclass decides in
 * {@link #acceptVisitor(IExpressionVisitor)} which expression the visitor sees, e.g. a filter that
 * looks up a user at that moment.
 */
public abstract class OperationExpression extends BooleanExpression
{
  protected OperationExpression()
  {
  }

  @Override
  public abstract <R> R acceptVisitor(IExpressionVisitor<R> visitor);

  /**
   * Two operations of the same class are equal; subclasses add their own state.
   */
  @Override
  public boolean equals(Object obj)
  {
    return obj != null && obj.getClass() == getClass();
  }

  @Override
  public int hashCode()
  {
    return getClass().hashCode();
  }
}
