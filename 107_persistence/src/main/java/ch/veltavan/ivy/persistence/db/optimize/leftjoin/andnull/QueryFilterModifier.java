/*
 * Rebuilds a filter tree with one relation swapped: And, Or and Not are walked recursively, the
 * BinaryRelation that is the same instance as originalFilter becomes newFilter, and every other
 * leaf is kept. And, Or and Not nodes are always recreated, even when nothing below them changed.
 * Matching is by reference, so an equal but distinct relation elsewhere in the tree is left in
 * place.
 */
package ch.veltavan.ivy.persistence.db.optimize.leftjoin.andnull;

import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.Or;

import java.util.Objects;

class QueryFilterModifier
{
  private final BooleanExpression oldQueryFilter;
  private final BooleanExpression originalFilter;
  private final BooleanExpression newFilter;

  QueryFilterModifier(BooleanExpression oldQueryFilter, BooleanExpression originalFilter,
          BooleanExpression newFilter)
  {
    this.oldQueryFilter = oldQueryFilter;
    this.originalFilter = originalFilter;
    this.newFilter = newFilter;
  }

  BooleanExpression newFilter()
  {
    return newFilter(oldQueryFilter);
  }

  private BooleanExpression newFilter(BooleanExpression expr)
  {
    return switch(expr)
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
    // Reference comparison on purpose, as the analyzer hands over the exact instance taken from
    // this tree.
    if (binaryRelation == originalFilter)
    {
      return newFilter;
    }
    return binaryRelation;
  }

  private BooleanExpression newNot(Not not)
  {
    return new Not(newFilter(not.getArgument()));
  }

  /**
   * Null results are dropped from the arguments, so a relation replaced by null simply disappears
   * from the Or.
   */
  private BooleanExpression newOr(Or or)
  {
    var args = or.getMyArguments().stream()
            .map(this::newFilter)
            .filter(Objects::nonNull)
            .toList();
    return new Or(args.toArray(BooleanExpression[]::new));
  }

  /**
   * Same null dropping as for Or, applied to the And arguments.
   */
  private BooleanExpression newAnd(And and)
  {
    var args = and.getMyArguments().stream()
            .map(this::newFilter)
            .filter(Objects::nonNull)
            .toList();
    return new And(args.toArray(BooleanExpression[]::new));
  }
}
