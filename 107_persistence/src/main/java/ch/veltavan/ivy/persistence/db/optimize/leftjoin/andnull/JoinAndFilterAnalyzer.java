/*
 * Decides whether one left join and the query filter match the pattern "join on a column equality
 * plus further conditions, filtered by a single IS NULL test on the joined table", and builds the
 * NOT IN replacement for it. analyze() has to run first: it checks the join condition, records
 * which side of the equality belongs to the joined table, and collects every filter relation that
 * tests a joined-table column. originalFilter() and newSubQueryFilter() read that recorded state,
 * so they only make sense after analyze() returned true.
 */
package ch.veltavan.ivy.persistence.db.optimize.leftjoin.andnull;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.NULL;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.ArrayList;
import java.util.List;

final class JoinAndFilterAnalyzer
{
  private final Join join;
  /**
   * Relations from the filter whose first term is a column of the joined table, in traversal
   * order; the rewrite needs exactly one.
   */
  private final List<BinaryRelation> results = new ArrayList<>();
  private final BooleanExpression filter;
  /**
   * Set by canOptimizeJoin from the leading equality; null until that check has passed.
   */
  private ColumnName queryColumn;
  private ColumnName subQueryColumn;

  JoinAndFilterAnalyzer(Join join, BooleanExpression filter)
  {
    this.join = join;
    this.filter = filter;
  }

  /**
   * Returns the very instance found in the filter, so QueryFilterModifier can locate it by
   * reference and swap it out.
   */
  public BooleanExpression originalFilter()
  {
    return results.get(0);
  }

  /**
   * Builds "queryColumn NOT IN (SELECT subQueryColumn WHERE rest of join condition)"; the cast
   * relies on canOptimizeJoin having accepted the condition as an And.
   */
  public BooleanExpression newSubQueryFilter()
  {
    var on = (And) join.getJoinCondition();
    var args = on.getMyArguments();
    var subQueryFilter = createSubQueryFilter(args);

    var subQuery = PersistentQuery.newBuilder()
            .addColumn(subQueryColumn)
            .filter(subQueryFilter)
            .toQuery();
    return PersistentFilter.newBuilder()
            .notIn(queryColumn, subQuery)
            .toFilter()
            .getFilter();
  }

  /**
   * The first argument is the column equality and is dropped. With two arguments the single
   * remainder is used directly, e.g. [a1.val2=a2.val1, a2.val4=1] gives a2.val4=1; with three or
   * more the remainder is wrapped in a new And.
   */
  private BooleanExpression createSubQueryFilter(List<BooleanExpression> args)
  {
    if (args.size() == 2)
    {
      return args.get(1);
    }
    return new And(args.subList(1, args.size()).toArray(BooleanExpression[]::new));
  }

  /**
   * Returns false without collecting anything when there is no filter or the join condition does
   * not fit.
   */
  boolean analyze()
  {
    if (filter == null || !canOptimizeJoin())
    {
      return false;
    }
    analyzeExpression(filter);
    return canOptimize();
  }

  /**
   * Needs at least two And arguments so the sub query keeps a filter, and the first must be column
   * = column.
   */
  private boolean canOptimizeJoin()
  {
    var on = join.getJoinCondition();
    if (!(on instanceof And and))
    {
      return false;
    }
    var args = and.getMyArguments();
    if (args.size() < 2)
    {
      return false;
    }
    if (!(args.get(0) instanceof BinaryRelation rel))
    {
      return false;
    }
    if (!(rel.firstTerm() instanceof ColumnName col1
            && rel.secondTerm() instanceof ColumnName col2
            && rel.operator() == RelationalOperator.EQUAL))
    {
      return false;
    }
    // The column of the joined table becomes the sub query column and the other one the outer
    // query column, whichever side of the equality it stands on.
    if (isJoinTableColumn(col1))
    {
      queryColumn = col2;
      subQueryColumn = col1;
      return true;
    }
    queryColumn = col1;
    subQueryColumn = col2;
    return true;
  }

  /**
   * The joined table is identified by its alias when it has one, otherwise by its name.
   */
  private boolean isJoinTableColumn(ColumnName column)
  {
    var table = join.getJoinTableAlias() != null ? join.getJoinTableAlias() : join.getJoinTableName();
    return table.equals(column.getTableName());
  }

  private void analyzeExpression(BooleanExpression expr)
  {
    switch(expr)
    {
      case And and -> analyzeAnd(and);
      case Or or -> analyzeOr(or);
      case Not not -> analyzeNot(not);
      case BinaryRelation br -> analyzeBinaryRelation(br);
      default -> {}
    }
  }

  private void analyzeAnd(And and)
  {
    and.getMyArguments().forEach(this::analyzeExpression);
  }

  /**
   * Relations under Or and Not are collected as well, so a joined-table test anywhere in the
   * filter counts toward the limit of one.
   */
  private void analyzeOr(Or or)
  {
    or.getMyArguments().forEach(this::analyzeExpression);
  }

  /**
   * Only the first term is inspected, so a relation with the column on the right-hand side is not
   * collected.
   */
  private void analyzeBinaryRelation(BinaryRelation binaryRelation)
  {
    var term = binaryRelation.firstTerm();
    if (!(term instanceof ColumnName column))
    {
      return;
    }
    if (join.getJoinTableAlias() != null && column.getTableName().equals(join.getJoinTableAlias()))
    {
      results.add(binaryRelation);
    }
    else if (join.getJoinTableAlias() == null && column.getTableName().equals(join.getJoinTableName()))
    {
      results.add(binaryRelation);
    }
  }

  private void analyzeNot(Not not)
  {
    analyzeExpression(not.getArgument());
  }

  /**
   * Zero means nothing to replace; with two or more, the relations left over would still refer to
   * the join that gets removed.
   */
  private boolean canOptimize()
  {
    if (results.size() != 1)
    {
      return false;
    }
    return canOptimize(results.get(0));
  }

  /**
   * Accepts only "column IS NULL", matching NULL by identity with its singleton.
   */
  private static boolean canOptimize(BinaryRelation filter)
  {
    if (filter.operator() != RelationalOperator.IS)
    {
      return false;
    }
    if (filter.secondTerm() != NULL.getSingleton())
    {
      return false;
    }
    return true;
  }

}
