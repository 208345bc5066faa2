/*
 * Rewrites a query by turning left joins into inner joins when the query filter constrains the
 * joined table only through AND-combined relations, and moves those relations into the join
 * condition. optimize() first sends union queries to their members. Otherwise it handles each left
 * join in turn and then descends into IN/NOT_IN sub queries of the resulting filter through
 * SubQueryFilterOptimizer, which calls back into optimize(). Each step returns the identical query
 * object when it changes nothing, and callers compare by identity to decide whether to copy. For
 * example, LEFT JOIN b ON a.id = b.aid WHERE a.x = 1 AND b.y = 2 becomes INNER JOIN b ON a.id =
 * b.aid AND b.y = 2 WHERE a.x = 1.
 */
package ch.veltavan.ivy.persistence.db.optimize.leftjoin.and;

import ch.veltavan.ivy.persistence.db.optimize.QueryOptimizer;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Optimizes (some) left join queries with filters on columns of the
 * joined table.
 * <br>
 * If the query filter restricts columns of the joined table only by
 * AND-combined relations (no IS NULL checks), these relations are moved
 * from the query filter into the join condition and the left join
 * is turned into an inner join.
 * Sub queries in IN/NOT_IN relations and union queries are optimized as well.
 */
public class LeftJoinAndFilterQueryOptimizer implements QueryOptimizer
{

  private static final QueryOptimizer INSTANCE = new LeftJoinAndFilterQueryOptimizer();

  private LeftJoinAndFilterQueryOptimizer()
  {

  }

  public static QueryOptimizer instance()
  {
    return INSTANCE;
  }

  @Override
  public PersistentQuery optimize(PersistentQuery query)
  {
    // When unions are present, only the union member queries are optimized, each through this same
    // method.
    if (!query.getUnions().isEmpty())
    {
      return optimizeUnion(query);
    }
    query = optimizeLeftJoins(query);
    return optimizeSubQueries(query);
  }

  private PersistentQuery optimizeUnion(PersistentQuery query)
  {
    var newUnions = new ArrayList<PersistentQuery>();
    boolean optimized = false;
    for (PersistentQuery union : query.getUnions())
    {
      // A member that comes back unchanged is the identical object. If no member changes, the
      // outer query is returned without a copy.
      var newUnion = optimize(union);
      if (newUnion != union)
      {
        optimized = true;
      }
      newUnions.add(newUnion);
    }
    if (!optimized)
    {
      return query;
    }
    return PersistentQuery.copy(query).union(newUnions).toQuery();
  }

  private static PersistentQuery optimizeLeftJoins(PersistentQuery query)
  {
    List<Join> joins = query.getJoinStatements();
    if (joins.isEmpty())
    {
      return query;
    }
    var leftJoins = leftJoins(joins);
    if (leftJoins.isEmpty())
    {
      return query;
    }
    // leftJoins comes from the original query, but each pass works on the latest query, whose
    // filter no longer holds the relations moved into earlier joins. replaceJoin finds the join
    // again by equals.
    for (Join leftJoin : leftJoins)
    {
      query = optimize(query, leftJoin);
    }
    return query;
  }

  private PersistentQuery optimizeSubQueries(PersistentQuery query)
  {
    BooleanExpression filter = query.getFilter();
    if (filter == null)
    {
      return query;
    }
    // This instance is passed in so that sub queries get the same full treatment, including their
    // own unions and nested sub queries.
    var optimizer = new SubQueryFilterOptimizer(this, filter);
    var newFilter = optimizer.optimize();
    if (newFilter == filter)
    {
      return query;
    }
    return PersistentQuery.copy(query).filter(newFilter).toQuery();
  }

  private static PersistentQuery optimize(PersistentQuery query, Join leftJoin)
  {
    var on = leftJoin.getJoinCondition();
    // addFilter can only extend a BinaryRelation or an And, so any other join condition leaves the
    // query as is.
    if (!(on instanceof BinaryRelation) && !(on instanceof And))
    {
      return query;
    }
    BooleanExpression filter = query.getFilter();
    if (filter == null)
    {
      return query;
    }
    var analyzer = new FilterAnalyzer(leftJoin, filter);
    if (!analyzer.analyze())
    {
      return query;
    }
    // The new query filter is null when every part of the filter was moved into the join
    // condition.
    return optimize(query, leftJoin, on, analyzer.joinOnFilter(), analyzer.queryFilter());
  }

  private static PersistentQuery optimize(PersistentQuery query, Join leftJoin, BooleanExpression originalJoinOn, BooleanExpression additionalJoinOn, BooleanExpression newQueryFilter)
  {
    var newOn = addFilter(originalJoinOn, additionalJoinOn);
    var newJoin = replaceJoinCondition(leftJoin, newOn);
    var newJoins = replaceJoin(query.getJoinStatements(), leftJoin, newJoin);
    return PersistentQuery.copy(query).filter(newQueryFilter).joins(newJoins).toQuery();
  }

  private static List<Join> leftJoins(List<Join> joins)
  {
    return joins.stream()
            .filter(join -> join.getMode() == Join.JOIN_MODE.LEFT_JOIN)
            .toList();
  }

  private static List<Join> replaceJoin(List<Join> joins, Join oldJoin, Join newJoin)
  {
    var newJoins = new ArrayList<>(joins);
    // The old join is found by equals and replaced in place, so the join order is kept.
    newJoins.set(newJoins.indexOf(oldJoin), newJoin);
    return newJoins;
  }

  private static Join replaceJoinCondition(Join join, BooleanExpression on)
  {
    // Only the mode, now INNER_JOIN, and the condition change. The table name and alias carry
    // over.
    return new Join(Join.JOIN_MODE.INNER_JOIN, join.getJoinTableName(), on, join.getJoinTableAlias());
  }

  private static BooleanExpression addFilter(BooleanExpression oldFilter, BooleanExpression filter)
  {
    return switch (oldFilter)
    {
      case BinaryRelation binary -> {
        // e.g. ON a.id = b.aid plus b.y = 2 gives And(a.id = b.aid, b.y = 2).
        yield new And(new BooleanExpression[] {binary, filter});
      }
      case And and -> {
        // A new And is built from the old arguments and then extended, so add does not act on the
        // existing join's condition.
        var newFilter = new And(and.getMyArguments().stream().toArray(BooleanExpression[]::new));
        newFilter.add(filter);
        yield newFilter;
      }
      default ->
        throw new IllegalArgumentException("Cannot add filter to old filter of type %s".formatted(oldFilter.getClass()));
    };
  }
}
