/*
 * Decides whether a filter can be split so that its relations on the join table move into the
 * join's ON clause. analyze walks the expression tree depth-first and keeps the enclosing
 * expressions on a stack. For each relation whose first term is a column of the join table, it
 * stores the chain from the root down to that relation in results. A split is allowed only if at
 * least one such relation exists, every node met is an And, Or, Not or BinaryRelation, and no
 * stored chain passes through an Or, a Not or an IS NULL test. queryFilter and joinOnFilter both
 * read those results, so they are meaningful only after analyze.
 */
package ch.veltavan.ivy.persistence.db.optimize;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.NULL;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Checks if and how a filter must be used to resolve a join query
 *
 */
@SuppressWarnings("unchecked")
final class FilterAnalyzer
{
  private final Join join;
  /**
   * Holds the enclosing expressions of the node being visited, innermost first; each analyze
   * method pushes before it recurses and pops in finally, so the stack stays balanced even when an
   * exception is thrown.
   */
  private final Deque<BooleanExpression> stack = new ArrayDeque<>();
  /**
   * Holds one entry per matched relation: the path from the root filter down to that relation, so
   * getLast() is the relation itself.
   */
  private final List<List<BooleanExpression>> results = new ArrayList<>();
  /**
   * Is cleared as soon as any node other than And, Or, Not or BinaryRelation is met, and nothing
   * sets it back to true.
   */
  private boolean canOptimize = true;
  private final BooleanExpression filter;

  FilterAnalyzer(Join join, BooleanExpression filter)
  {
    this.join = join;
    this.filter = filter;
  }

  /**
   * @return true if the filter can be split into a join filter and a query filter
   */
  boolean analyze()
  {
    analyzeExpression(filter);
    if (!canOptimize)
    {
      return canOptimize;
    }
    return canOptimize();
  }

  /**
   * @return the new filter to use for the target table (if any)
   */
  BooleanExpression queryFilter()
  {
    // Drops every matched relation from the original filter; the result is null when nothing else
    // is left, for example when the filter is a single matched relation.
    return new QueryFilterModifier(filter, results).newFilter();
  }

  /**
   * @return the new filter to use to join on
   */
  BooleanExpression joinOnFilter()
  {
    if (results.isEmpty())
    {
      throw new IllegalStateException();
    }
    // Returns a single match as it is. For And(a.x = 1, a.y = 2, b.z = 3) with join alias a there
    // are two matches, which give And(a.x = 1, a.y = 2).
    if (results.size() == 1)
    {
      return results.get(0).getLast();
    }
    return new And(results.stream().map(List::getLast).toArray(BooleanExpression[]::new));
  }

  private void analyzeExpression(BooleanExpression expr)
  {
    switch (expr)
    {
      case And and -> analyzeAnd(and);
      case Or or -> analyzeOr(or);
      case Not not -> analyzeNot(not);
      case BinaryRelation br -> analyzeBinaryRelation(br);
      default -> {
        canOptimize = false;
      }
    }
  }

  private void analyzeAnd(And and)
  {
    stack.push(and);
    try
    {
      and.getMyArguments().forEach(this::analyzeExpression);
    }
    finally
    {
      stack.pop();
    }
  }

  private void analyzeOr(Or or)
  {
    stack.push(or);
    try
    {
      or.getMyArguments().forEach(this::analyzeExpression);
    }
    finally
    {
      stack.pop();
    }
  }

  private void analyzeBinaryRelation(BinaryRelation binaryRelation)
  {
    stack.push(binaryRelation);
    try
    {
      var term = binaryRelation.getFirstTerm();
      if (term instanceof ColumnName column)
      {
        // Because && binds tighter than ||, the alias is compared when one is set and the table
        // name otherwise; with an alias, a column qualified by the plain table name does not
        // match.
        if (join.getJoinTableAlias() != null && column.getTableName().equals(join.getJoinTableAlias())
                || join.getJoinTableAlias() == null && column.getTableName().equals(join.getJoinTableName()))
        {
          // reversed() turns the innermost-first stack into a root-first path that ends with this
          // relation.
          results.add(new ArrayList<>(stack.reversed()));
        }
      }
    }
    finally
    {
      stack.pop();
    }
  }

  private void analyzeNot(Not not)
  {
    stack.push(not);
    try
    {
      analyzeExpression(not.getArgument());
    }
    finally
    {
      stack.pop();
    }
  }

  private boolean canOptimize()
  {
    if (results.isEmpty())
    {
      return false;
    }
    for (var path : results)
    {
      if (!canOptimize(path))
      {
        return false;
      }
    }
    return true;
  }

  private static boolean canOptimize(List<BooleanExpression> path)
  {
    for (var expr : path)
    {
      if (!canOptimize(expr))
      {
        return false;
      }
    }
    return true;
  }

  private static boolean canOptimize(BooleanExpression filter)
  {
    // Only And may sit above a moved relation, because taking a relation out of an Or or from
    // under a Not would change which rows the filter keeps.
    return switch (filter)
    {
      case And and -> true;
      case Or or -> false;
      case Not not -> false;
      case BinaryRelation rel -> canOptimize(rel);
      default -> false;
    };
  }

  private static boolean canOptimize(BinaryRelation rel)
  {
    return !columnIsNull(rel);
  }

  private static boolean columnIsNull(BinaryRelation filter)
  {
    // The second term is compared by identity with the NULL singleton, so only an IS test against
    // that instance counts as a null check.
    if (filter.getOperator() == RelationalOperator.IS && filter.getSecondTerm() == NULL.getSingleton())
    {
      return true;
    }
    return false;
  }

}
