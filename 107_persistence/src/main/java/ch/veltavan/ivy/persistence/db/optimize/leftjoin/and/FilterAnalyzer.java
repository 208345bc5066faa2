/*
 * Walks a boolean filter tree depth-first and records, for each binary relation whose first term
 * is a column of the given join's table, the chain of expressions from the root down to that
 * relation. The current chain is kept on a stack: each node is pushed before its children are
 * visited and popped in a finally block, so the stack always matches the path to the node being
 * visited. analyze() must run before joinOnFilter() or queryFilter(), because both read the
 * recorded paths. analyze() reports whether every path passes only through And nodes and ends in a
 * relation that is not an IS NULL check.
 */
package ch.veltavan.ivy.persistence.db.optimize.leftjoin.and;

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
 * For a given filter, find all relations on columns of the joined table.
 *
 * Each result is the path of expressions from the root of the filter down to
 * such a relation. The filter can only be optimized if every path consists of
 * AND-expressions and a relation that is not an IS NULL check.
 * The last expression of each path will be returned by {@link #joinOnFilter()}.
 *
 * The query filter without these relations will be returned with {@link #queryFilter()}.
 */
final class FilterAnalyzer
{
  private final Join join;
  /**
   * Holds the chain from the root to the current node. push puts the newest node at the head, so
   * reversing the stack gives the root first and the relation last.
   */
  private final Deque<BooleanExpression> stack = new ArrayDeque<>();
  private final List<List<BooleanExpression>> results = new ArrayList<>();
  /**
   * Set to false once the walk meets a node that is not an And, Or, Not or BinaryRelation. Such a
   * node is not descended into.
   */
  private boolean canOptimize = true;
  private final BooleanExpression filter;

  FilterAnalyzer(Join join, BooleanExpression filter)
  {
    this.join = join;
    this.filter = filter;
  }

  /**
   * Returns false if an unknown node was met, if no relation on the join table was found, or if
   * any recorded path contains an Or, a Not or an IS NULL relation.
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

  BooleanExpression queryFilter()
  {
    return new QueryFilterModifier(filter, results).newFilter();
  }

  /**
   * Throws when no path was recorded. With one path the relation itself is returned. With more
   * paths the relations are combined into one And, e.g. paths ending in b.y = 2 and b.z > 3 give
   * And(b.y = 2, b.z > 3).
   */
  BooleanExpression joinOnFilter()
  {
    if (results.isEmpty())
    {
      throw new IllegalStateException();
    }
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
      default -> canOptimize = false;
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
      var term = binaryRelation.firstTerm();
      if (term instanceof ColumnName column)
      {
        // The column belongs to the join table when its table name equals the join alias. If the
        // join has no alias, the table name is compared with the join table name instead.
        if ((join.getJoinTableAlias() != null && column.getTableName().equals(join.getJoinTableAlias()))
                || (join.getJoinTableAlias() == null && column.getTableName().equals(join.getJoinTableName())))
        {
          // add before pop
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
    for (List<BooleanExpression> path : results)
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
    for (BooleanExpression expression : path)
    {
      if (!canOptimize(expression))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Only And nodes pass. A relation below an Or or a Not is not a required conjunct of the whole
   * filter.
   */
  private static boolean canOptimize(BooleanExpression expression)
  {
    return switch (expression)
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
    if (columnIsNull(rel))
    {
      return false;
    }
    return true;
  }

  /**
   * True only for IS with the NULL singleton, compared by reference. On the joined table, such a
   * check matches the rows that a left join fills with nulls.
   */
  private static boolean columnIsNull(BinaryRelation relation)
  {
    if (relation.operator() != RelationalOperator.IS)
    {
      return false;
    }
    if (relation.secondTerm() != NULL.getSingleton())
    {
      return false;
    }
    return true;
  }

}
