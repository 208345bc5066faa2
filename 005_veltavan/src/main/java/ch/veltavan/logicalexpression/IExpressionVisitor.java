package ch.veltavan.logicalexpression;

/**
 * Visitor over a tree of {@link BooleanExpression}s. Each node calls the method that fits it:
 * {@link And}, {@link Or}, {@link Not} and {@link BinaryRelation} their own, any other boolean
 * expression {@link #visitExpression(BooleanExpression)} and terms {@link #visitTerm(Term)}.
 *
 * @param <R> result type of the visit
 */
public interface IExpressionVisitor<R>
{
  R visitExpression(BooleanExpression expr);

  R visitComplexExpression(ComplexExpression expr, boolean isAnd);

  R visitAnd(And and);

  R visitOr(Or or);

  R visitNot(Not not);

  R visitBinaryRelation(BinaryRelation rel);

  R visitTerm(Term term);
}
