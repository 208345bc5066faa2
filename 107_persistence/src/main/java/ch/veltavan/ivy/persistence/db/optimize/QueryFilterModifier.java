/*
 * Rebuilds a filter without the relations that FilterAnalyzer matched, so that what is left stays
 * as the query's own filter. It recurses through And and Or and returns null in place of each
 * removed relation. It then collapses each list of remaining arguments: none gives null, one gives
 * that argument on its own, and more give a new And or Or.
 */
package ch.veltavan.ivy.persistence.db.optimize;

import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.Or;

import java.util.List;
import java.util.Objects;

/**
 * Modifies the main query. Removes part of the sub query filter from the main filter.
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

  private BooleanExpression newBinaryRelation(BinaryRelation binaryRelation)
  {
    for (var path : results)
    {
      // Compares by identity, so only the exact relation instances recorded during analysis are
      // removed, not equal copies.
      if (path.getLast() == binaryRelation)
      {
        return null;
      }
    }
    return binaryRelation;
  }

  private static BooleanExpression newNot(Not not)
  {
    // Keeps a Not whole, since the analysis refuses a split when a match lies under a Not.
    return not;
  }

  private BooleanExpression newOr(Or or)
  {
    var args = or.getMyArguments().stream().map(this::newFilter).filter(Objects::nonNull).toList();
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
    var args = and.getMyArguments().stream().map(this::newFilter).filter(Objects::nonNull).toList();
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
