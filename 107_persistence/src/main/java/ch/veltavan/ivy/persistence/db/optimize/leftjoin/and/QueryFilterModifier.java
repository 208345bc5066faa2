/*
 * Rebuilds a filter tree without the relations that end the given paths, matching them by
 * reference rather than by equals. And and Or nodes are rebuilt from their remaining arguments. A
 * node with one argument left collapses to that argument, and a node with none left becomes null,
 * so the result itself may be null. For example, And(a.x = 1, b.y = 2) with a path ending in b.y =
 * 2 becomes just a.x = 1.
 */
package ch.veltavan.ivy.persistence.db.optimize.leftjoin.and;

import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.Or;

import java.util.List;
import java.util.Objects;

/**
 * Removes all previous identified expressions from the query filter tree.
 * The result is returned in {@link #newFilter()}.
 */
class QueryFilterModifier
{
  private final BooleanExpression filter;
  private final List<List<BooleanExpression>> results;

  QueryFilterModifier(BooleanExpression filter, List<List<BooleanExpression>> results)
  {
    this.filter = filter;
    this.results = results;
  }

  BooleanExpression newFilter()
  {
    return newFilter(filter);
  }

  private BooleanExpression newFilter(BooleanExpression expr)
  {
    return switch (expr)
    {
      case BinaryRelation br -> newBinaryRelation(br);
      case And and -> newAnd(and);
      case Or or -> newOr(or);
      case Not not -> newNot(not);
      default -> expr;
    };
  }

  /**
   * The comparison is by reference, so an equal relation elsewhere in the tree that was not
   * recorded stays in the filter.
   */
  private BooleanExpression newBinaryRelation(BinaryRelation binaryRelation)
  {
    for (List<BooleanExpression> path : results)
    {
      if (path.getLast() == binaryRelation)
      {
        return null;
      }
    }
    return binaryRelation;
  }

  /**
   * Returned unchanged without visiting its argument. FilterAnalyzer rejects any path through a
   * Not, so after a successful analysis no recorded relation lies below one.
   */
  private static BooleanExpression newNot(Not not)
  {
    // Not is included (again)
    return not;
  }

  private BooleanExpression newOr(Or or)
  {
    var args = or.getMyArguments().stream()
            .map(this::newFilter)
            .filter(Objects::nonNull)
            .toList();
    if (args.isEmpty())
    {
      return null;
    }
    if (args.size() == 1)
    {
      return args.get(0);
    }
    return new Or(args.toArray(BooleanExpression[]::new));
  }

  private BooleanExpression newAnd(And and)
  {
    var args = and.getMyArguments().stream()
            .map(this::newFilter)
            .filter(Objects::nonNull)
            .toList();
    if (args.isEmpty())
    {
      return null;
    }
    if (args.size() == 1)
    {
      return args.get(0);
    }
    return new And(args.toArray(BooleanExpression[]::new));
  }

}
