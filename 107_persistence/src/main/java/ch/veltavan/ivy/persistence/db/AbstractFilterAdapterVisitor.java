/*
 * Rewrites a boolean expression tree bottom-up. An And, Or or Not node is copied only when at
 * least one child comes back as a different object, and otherwise the same node is returned. An
 * untouched subtree therefore keeps its identity, and each parent can detect change with a
 * reference comparison. Subclasses substitute nodes by overriding the leaf visits.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.ComplexExpression;
import ch.veltavan.logicalexpression.IExpressionVisitor;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.Term;

import java.util.Iterator;

/**
 * {@link AbstractFilterAdapterVisitor} is a Helper class for writing derived {@link IExpressionVisitor} classes that
 * implement a source-to-source transformation.
 * 
 */
public class AbstractFilterAdapterVisitor implements IExpressionVisitor<BooleanExpression>
{
  /**
   * Default constructor for AbstractFilterAdapterVisitor.
   */
  public AbstractFilterAdapterVisitor()
  {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BooleanExpression visitExpression(BooleanExpression expr)
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BooleanExpression visitComplexExpression(ComplexExpression expr, boolean isAnd)
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BooleanExpression visitAnd(And and)
  {
    // Set when any child came back as a different object; it decides between the rebuilt copy and
    // the original node.
    boolean adapted = false;
    BooleanExpression expr;
    BooleanExpression replace;

    // The copy is filled for every child even if nothing changes, and is then dropped. Example:
    // And(a, b) where a becomes a2 and b is unchanged yields a new And(a2, b).
    And replacement = new And();
    for (Iterator iterator = and.getMyArguments().iterator(); iterator.hasNext();)
    {
      expr = (BooleanExpression) iterator.next();
      // acceptVisitor dispatches back into this visitor, so nested And, Or and Not nodes are
      // rewritten depth-first before their parent is decided.
      replace = (BooleanExpression) expr.acceptVisitor(this);
      // This is a reference comparison, not equals; an equal but newly created child still counts
      // as a change.
      if (replace != expr)
      {
        adapted = true;
      }
      replacement.add(replace);
    }
    if (adapted)
    {
      return replacement;
    }
    // Returning the original object tells the caller's own identity check that this subtree is
    // unchanged.
    return and;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BooleanExpression visitOr(Or or)
  {
    boolean adapted = false;
    BooleanExpression expr;
    BooleanExpression replace;

    // Same scheme as for And: children are copied into a new Or that is kept only if a child
    // changed.
    Or replacement = new Or();
    for (Iterator iterator = or.getMyArguments().iterator(); iterator.hasNext();)
    {
      expr = (BooleanExpression) iterator.next();
      replace = (BooleanExpression) expr.acceptVisitor(this);
      if (replace != expr)
      {
        adapted = true;
      }
      replacement.add(replace);
    }
    if (adapted)
    {
      return replacement;
    }
    return or;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BooleanExpression visitNot(Not not)
  {
    BooleanExpression expr;

    expr = (BooleanExpression) not.getArgument().acceptVisitor(this);
    // An unchanged argument keeps the original Not, so no new node is created.
    if (expr == not.getArgument())
    {
      return not;
    }
    return new Not(expr);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BooleanExpression visitBinaryRelation(BinaryRelation rel)
  {
    // Relations are treated as leaves and returned as is, which means "no change" to the enclosing
    // node; override this to replace them.
    return rel;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BooleanExpression visitTerm(Term term)
  {
    return null;
  }
}
