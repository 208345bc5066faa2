/*
 * Applies the left-join/IS-NULL rewrite to a whole query. A query with unions has each member
 * optimized recursively; otherwise every LEFT JOIN is tried in turn against the current query, and
 * the resulting filter is then passed with this optimizer to SubQueryFilterOptimizer. Change is
 * detected by reference comparison throughout, so each step that changes nothing returns its
 * argument unchanged, and each step that does change something builds a new query through
 * PersistentQuery.copy.
 */
package ch.veltavan.ivy.persistence.db.optimize.leftjoin.andnull;

import ch.veltavan.ivy.persistence.db.optimize.QueryOptimizer;
import ch.veltavan.ivy.persistence.db.optimize.leftjoin.and.SubQueryFilterOptimizer;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.logicalexpression.BooleanExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Optimizes Queries with a LEFT JOIN and filter <code>(column IS NULL)</code> on the joined table:
 * the join is removed and the filter is replaced by a <code>NOT IN</code> sub query built from the join condition.
 * <pre>
SELECT * FROM TABLE1 a1 LEFT JOIN TABLE2 a2 ON a1.val2=a2.val1 AND a2.val4=1 WHERE (a2.val3 IS NULL)
 * =&gt;
SELECT * FROM TABLE1 a1 WHERE a1.val2 NOT IN (SELECT a2.val1 FROM TABLE2 a2 WHERE a2.val4=1)
 * </pre>
 **/
public class LeftJoinAndNullFilterQueryOptimizer implements QueryOptimizer
{
  /**
   * Holds no state, so one shared instance serves every caller; the constructor is private.
   */
  private static final QueryOptimizer INSTANCE = new LeftJoinAndNullFilterQueryOptimizer();

  private LeftJoinAndNullFilterQueryOptimizer()
  {
  }

  public static QueryOptimizer instance()
  {
    return INSTANCE;
  }
  
  @Override
  public PersistentQuery optimize(PersistentQuery query)
  {
    // On this path only the union members are optimized; the outer query's own joins and filter
    // are left as they are.
    if (!query.getUnions().isEmpty())
    {
      return optimizeUnion(query);
    }
    var tmp = optimizeLeftJoins(query);
    return optimizeSubQueries(tmp);
  }
  
  /**
   * If no member came back as a different instance, the original query is returned so callers also
   * see no change.
   */
  private PersistentQuery optimizeUnion(PersistentQuery query)
  {
    var newUnions = new ArrayList<PersistentQuery>();
    var optimized = false;
    for (PersistentQuery union : query.getUnions())
    {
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

  /**
   * The left joins are taken from the original query, but each one is analysed against the query
   * produced by the previous step, so an earlier rewrite changes the filter that later joins see.
   */
  private static PersistentQuery optimizeLeftJoins(PersistentQuery query)
  {
    var joins = query.getJoinStatements();
    if (joins.isEmpty())
    {
      return query;
    }
    var leftJoins = leftJoins(joins);
    if (leftJoins.isEmpty())
    {
      return query;
    }
    var optimized = query;
    for (Join leftJoin : leftJoins)
    {
      optimized = optimize(optimized, leftJoin);
    }
    return optimized;
  }

  /**
   * A filter returned as the same instance means the optimizer changed nothing, and the query is
   * returned as is.
   */
  private PersistentQuery optimizeSubQueries(PersistentQuery query)
  {
    var filter = query.getFilter();
    if (filter == null)
    {
      return query;
    }
    var optimizer = new SubQueryFilterOptimizer(this, filter);
    var newFilter = optimizer.optimize();
    if (newFilter == filter)
    {
      return query;
    }
    return PersistentQuery.copy(query).filter(newFilter).toQuery();
  }

  /**
   * A fresh analyzer per join, because it keeps the columns and collected relations as state.
   */
  private static PersistentQuery optimize(PersistentQuery query, Join leftJoin)
  {
    var analyzer = new JoinAndFilterAnalyzer(leftJoin, query.getFilter());
    if (!analyzer.analyze())
    {
      return query;
    }
    return optimize(query, leftJoin, analyzer.originalFilter(), analyzer.newSubQueryFilter());
  }

  /**
   * Both the filter replacement and the join removal are computed from the same input query.
   */
  private static PersistentQuery optimize(PersistentQuery query, Join leftJoin, BooleanExpression originalFilter,
          BooleanExpression newSubQueryFilter)
  {
    var newQueryFilter = replaceFilter(query.getFilter(), originalFilter, newSubQueryFilter);
    var newJoins = removeJoin(query.getJoinStatements(), leftJoin);
    return PersistentQuery.copy(query)
            .filter(newQueryFilter)
            .joins(newJoins)
            .toQuery();
  }

  private static List<Join> leftJoins(List<Join> joins)
  {
    return joins.stream()
            .filter(join -> join.getMode() == Join.JOIN_MODE.LEFT_JOIN)
            .toList();
  }

  /**
   * Works on a copy so the query's list stays untouched; remove drops only the first element equal
   * to the join.
   */
  private static List<Join> removeJoin(List<Join> joins, Join oldJoin)
  {
    var newJoins = new ArrayList<Join>(joins);
    newJoins.remove(oldJoin);
    return newJoins;
  }

  private static BooleanExpression replaceFilter(BooleanExpression oldQueryFilter,
          BooleanExpression originalFilter, BooleanExpression newFilter)
  {
    return new QueryFilterModifier(oldQueryFilter, originalFilter, newFilter).newFilter();
  }
}
