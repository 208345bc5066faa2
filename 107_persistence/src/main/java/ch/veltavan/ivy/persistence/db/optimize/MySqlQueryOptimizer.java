/*
 * Applies the left-join optimizations to a query and then recurses into its parts. For a query
 * with unions, each union member is optimized. Otherwise, the filter is walked through And, Or and
 * Not down to IN relations whose right side is a subquery, and that subquery is optimized in turn.
 * A subquery that still has unions afterwards is wrapped as the source of a new query.
 */
package ch.veltavan.ivy.persistence.db.optimize;

import ch.veltavan.db.sql.ColumnName;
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
 * Run {@link QueryOptimizer} techniques also in sub-queries and unions for MySQL.
 * 
 */
public class MySqlQueryOptimizer implements QueryOptimizer
{
  private static final QueryOptimizer INSTANCE = new MySqlQueryOptimizer();

  public static QueryOptimizer instance()
  {
    return INSTANCE;
  }

  @Override
  public PersistentQuery optimize(PersistentQuery query)
  {
    query = LeftJoinQueryOptimizer.instance().optimize(query);
    // With unions present, only the union members are optimized; the top query's filter is not
    // walked.
    if (!query.getUnions().isEmpty())
    {
      return optimizeUnion(query);
    }
    return optimizeSubQueriesWithUnion(query);
  }

  private PersistentQuery optimizeUnion(PersistentQuery query)
  {
    List<PersistentQuery> newUnions = new ArrayList<>();
    boolean optimized = false;
    for (PersistentQuery union : query.getUnions())
    {
      PersistentQuery newUnion = optimize(union);
      // Identity comparison: any new instance counts as a change, and if there is none the
      // original query is returned untouched.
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

  private PersistentQuery optimizeSubQueriesWithUnion(PersistentQuery query)
  {
    BooleanExpression filter = query.getFilter();
    if (filter == null)
    {
      return query;
    }
    filter = optimizeExpression(filter);
    // Builds a copy even when the filter tree did not change.
    return PersistentQuery.copy(query).filter(filter).toQuery();
  }

  private BooleanExpression optimizeExpression(BooleanExpression filter)
  {
    // Pattern switch on the node type; any other expression kind is returned as it is.
    return switch (filter)
    {
      case BinaryRelation rel -> optimizeRel(rel);
      case And and -> optimizeAnd(and);
      case Or or -> optimizeOr(or);
      case Not not -> optimizeNot(not);
      default -> filter;
    };
  }

  private BinaryRelation optimizeRel(BinaryRelation rel)
  {
    // Only "column IN (subquery)" is rewritten; other operators or term kinds keep the relation
    // unchanged.
    if (rel.operator() == RelationalOperator.IN &&
        rel.firstTerm() instanceof ColumnName &&
        rel.secondTerm() instanceof PersistentSubQuery subQuery)
    {
      return new BinaryRelation(rel.firstTerm(), rel.operator(), optimizeSubQuery(subQuery));
    }
    return rel;
  }

  private And optimizeAnd(And and)
  {
    // Each argument is optimized in order and a new And is always built, even if nothing changed.
    return new And(and.getMyArguments().stream()
            .map(this::optimizeExpression)
            .toArray(BooleanExpression[]::new));
  }

  private Or optimizeOr(Or or)
  {
    return new Or(or.getMyArguments().stream()
            .map(this::optimizeExpression)
            .toArray(BooleanExpression[]::new));
  }

  private Not optimizeNot(Not not)
  {
    return new Not(optimizeExpression(not.getArgument()));
  }

  private PersistentSubQuery optimizeSubQuery(PersistentSubQuery subQuery)
  {
    PersistentQuery query = subQuery.toQuery();

    // Recursion through optimize applies the left-join steps and nested union or subquery handling
    // to the inner query.
    query = optimize(query);
    if (query.getUnions().isEmpty())
    {
      return new PersistentSubQuery(query);
    }
    
    // A union subquery becomes the FROM source of a new query, so the returned subquery has no
    // top-level unions.
    query = PersistentQuery.newBuilder().from(query).toQuery();
    return new PersistentSubQuery(query);
  }
}
