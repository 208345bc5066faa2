package ch.veltavan.logicalexpression;

/**
 * An operand of a {@link BinaryRelation}: a constant, a column, a sub query and so on.
 */
public interface Term
{
  /**
   * Calls {@link IExpressionVisitor#visitTerm(Term)}.
   */
  default <R> R acceptVisitor(IExpressionVisitor<R> visitor)
  {
    return visitor.visitTerm(this);
  }
}
