package ch.veltavan.logicalexpression;

/**
 * A condition: the root of the expression tree that is turned into a SQL WHERE clause or evaluated
 * by an {@link IExpressionVisitor}.
 */
public abstract class BooleanExpression
{
  /**
   * Calls the visitor method that fits this node; this default calls
   * {@link IExpressionVisitor#visitExpression(BooleanExpression)}.
   */
  public <R> R acceptVisitor(IExpressionVisitor<R> visitor)
  {
    return visitor.visitExpression(this);
  }
}
