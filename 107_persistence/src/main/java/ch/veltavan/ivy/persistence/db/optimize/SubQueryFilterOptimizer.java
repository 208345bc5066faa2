/*
 * Walks a filter and hands every sub query used with IN or NOT IN to the QueryOptimizer,
 * rebuilding only the parts of the tree that change. Each step compares results by identity. When
 * nothing below a node changed, the node itself is returned, so a caller can tell that the filter
 * is unchanged when optimize() returns the same instance. Relations with other operators, second
 * terms that are not sub queries, and unknown node types pass through untouched.
 */
package ch.veltavan.ivy.persistence.db.optimize;

import ch.veltavan.ivy.persistence.internal.db.PersistentSubQuery;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Optimizes the filter of a sub query. Applies the {@code QueryOptimizer} on any sub query to optimize in its filter
 *
 */
@SuppressWarnings("unchecked")
class SubQueryFilterOptimizer
{
  private final QueryOptimizer queryOptimizer;
  private final BooleanExpression filter;

	SubQueryFilterOptimizer(QueryOptimizer queryOptimizer, BooleanExpression filter)
	{
    this.queryOptimizer = queryOptimizer;
		this.filter = filter;
	}

  BooleanExpression optimize()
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
      default -> {
        yield expr;
      }
    };
  }

  private BooleanExpression optimizeAnd(And and)
  {
    var args = and.getMyArguments();
    var newArgs = optimizeArgs(args);
    // optimizeArgs returns the very same list when no argument changed, so this identity check
    // decides whether a new And must be built.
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

  private List<BooleanExpression> optimizeArgs(List<BooleanExpression> args)
  {
    boolean optimized = false;
    // The list is filled in argument order but is returned only if at least one argument changed.
    var newArguments = new ArrayList<BooleanExpression>(args.size());
    for (var arg : args)
    {
      var newArg = optimize(arg);
      if (newArg != arg)
      {
        optimized = true;
      }
      newArguments.add(newArg);
    }
    if (optimized)
    {
      return newArguments;
    }
    else
    {
      return args;
    }
  }

  private BooleanExpression optimizeNot(Not not)
  {
    var arg = not.getArgument();
    var newArg = optimize(arg);
    // Like And and Or, a new Not is built only when its argument came back as a different
    // instance.
    if (newArg != not.getArgument())
    {
     return new Not(newArg);
    }
    return not;
  }

  private BooleanExpression optimizeBinaryRelation(BinaryRelation rel)
  {
    var operator = rel.getOperator();
    if (operator != RelationalOperator.IN && rel.getOperator() != RelationalOperator.NOT_IN)
    {
      return rel;
    }
    var secondTerm = rel.getSecondTerm();
    if (secondTerm instanceof PersistentSubQuery subQuery)
    {
      PersistentQuery query = subQuery.toQuery();
      // Keeps the relation only when the optimizer returns the very same query instance; any other
      // instance leads to a rebuilt relation.
      PersistentQuery optimized = queryOptimizer.optimize(query);
      if (query == optimized)
      {
        return rel;
      }
      // Keeps the first term and the operator, and replaces only the sub query with one that wraps
      // the optimized query.
      return new BinaryRelation(rel.getFirstTerm(), operator, new PersistentSubQuery(optimized));
    }
    return rel;
  }

}
