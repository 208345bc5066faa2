/*
 * Walks a filter tree and replaces each IN or NOT_IN relation whose second term is a
 * PersistentSubQuery. The replacement holds the sub query after it has passed through the given
 * QueryOptimizer. And, Or and Not nodes are rebuilt only when a child came back as a different
 * object, so an untouched tree is returned as the identical instance and callers can detect change
 * with ==. Operation expressions are turned into a filter by a visitor, and that filter is walked
 * in their place.
 */
package ch.veltavan.ivy.persistence.db.optimize.leftjoin.and;

import ch.veltavan.ivy.persistence.db.optimize.QueryOptimizer;
import ch.veltavan.ivy.persistence.internal.db.PersistentSubQuery;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.ComplexExpression;
import ch.veltavan.logicalexpression.ExpressionVisitorAdapter;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.OperationExpression;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Optimizes relations of type IN/NOT_IN with sub queries.
 * Utilize QueryOptimizer to optimize sub queries.
 */
public class SubQueryFilterOptimizer
{
  private final QueryOptimizer queryOptimizer;
  private final BooleanExpression filter;

  public SubQueryFilterOptimizer(QueryOptimizer queryOptimizer, BooleanExpression filter)
  {
    this.queryOptimizer = queryOptimizer;
    this.filter = filter;
  }

  public BooleanExpression optimize()
  {
    return optimize(filter);
  }

  private BooleanExpression optimize(BooleanExpression expr)
  {
    return switch (expr)
    {
      case And and -> optimizeAnd(and);
      case Or or -> optimizeOr(or);
      case Not not -> optimizeNot(not);
      case BinaryRelation rel -> optimizeBinaryRelation(rel);
      case OperationExpression op -> optimizeOperation(op);
      default -> expr;
    };
  }

  private BooleanExpression optimizeAnd(And and)
  {
    var args = and.getMyArguments();
    // optimizeArgs returns the very same list when no argument changed, so this identity check
    // tells whether a rebuild is needed.
    var newArgs = optimizeArgs(args);
    if (newArgs != args)
    {
      return new And(newArgs.toArray(BooleanExpression[]::new));
    }
    return and;
  }

  private BooleanExpression optimizeOr(Or or)
  {
    var args = or.getMyArguments();
    var newArgs = optimizeArgs(args);
    if (newArgs != args)
    {
      return new Or(newArgs.toArray(BooleanExpression[]::new));
    }
    return or;
  }

  /**
   * Returns args itself when every optimized argument is the same object as before. Otherwise it
   * returns the new list, in the original order.
   */
  private List<BooleanExpression> optimizeArgs(List<BooleanExpression> args)
  {
    boolean optimized = false;
    ArrayList<BooleanExpression> newArguments = new ArrayList<>(args.size());
    for (var arg : args)
    {
      var newArg = optimize(arg);
      if (newArg != arg)
      {
        optimized = true;
      }
      newArguments.add(newArg);
    }
    if (!optimized)
    {
      return args;
    }
    return newArguments;
  }

  private BooleanExpression optimizeNot(Not not)
  {
    var arg = not.getArgument();
    var newArg = optimize(arg);
    if (newArg != not.getArgument())
    {
      return new Not(newArg);
    }
    return not;
  }

  private BooleanExpression optimizeBinaryRelation(BinaryRelation rel)
  {
    var operator = rel.operator();
    if (operator != RelationalOperator.IN && rel.operator() != RelationalOperator.NOT_IN)
    {
      return rel;
    }
    var secondTerm = rel.secondTerm();
    if (secondTerm instanceof PersistentSubQuery subQuery)
    {
      var query = subQuery.toQuery();
      // When the optimizer hands back the same query object, the original relation is kept.
      var optimized = queryOptimizer.optimize(query);
      if (query == optimized)
      {
        return rel;
      }
      // The first term and operator stay the same; only the sub query is replaced.
      return new BinaryRelation(rel.firstTerm(), operator, new PersistentSubQuery(optimized));
    }
    return rel;
  }

  private BooleanExpression optimizeOperation(OperationExpression op)
  {
    // The visitor answers with the expression itself for plain and complex expressions. Any
    // non-null answer is optimized and takes the place of op.
    var opFilter = op.acceptVisitor(new CreateAndExtractFilter());
    if (opFilter != null)
    {
      return optimize(opFilter);
    }
    return op;
  }

  /**
   * Overrides only the two visits that should yield a filter. All other visits fall back to
   * ExpressionVisitorAdapter.
   */
  private static final class CreateAndExtractFilter extends ExpressionVisitorAdapter<BooleanExpression>
  {
    @Override
    public BooleanExpression visitExpression(BooleanExpression expr)
    {
      return expr;
    }

    @Override
    public BooleanExpression visitComplexExpression(ComplexExpression expr, boolean isAnd)
    {
      return expr;
    }
  }
}
