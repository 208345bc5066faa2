package ch.veltavan.logicalexpression;

/**
 * Base for visitors that handle only some node kinds. {@link And} and {@link Or} go to
 * {@link #visitComplexExpression(ComplexExpression, boolean)}, which visits every argument;
 * {@link Not} and {@link BinaryRelation} go to {@link #visitExpression(BooleanExpression)}. All
 * defaults return <code>null</code>.
 *
 * @param <R> result type of the visit
 */
public class ExpressionVisitorAdapter<R> implements IExpressionVisitor<R>
{
  @Override
  public R visitExpression(BooleanExpression expr)
  {
    return null;
  }

  @Override
  public R visitComplexExpression(ComplexExpression expr, boolean isAnd)
  {
    for (BooleanExpression argument : expr.getMyArguments())
    {
      argument.acceptVisitor(this);
    }
    return null;
  }

  @Override
  public R visitAnd(And and)
  {
    return visitComplexExpression(and, true);
  }

  @Override
  public R visitOr(Or or)
  {
    return visitComplexExpression(or, false);
  }

  @Override
  public R visitNot(Not not)
  {
    return visitExpression(not);
  }

  @Override
  public R visitBinaryRelation(BinaryRelation rel)
  {
    return visitExpression(rel);
  }

  @Override
  public R visitTerm(Term term)
  {
    return null;
  }
}
