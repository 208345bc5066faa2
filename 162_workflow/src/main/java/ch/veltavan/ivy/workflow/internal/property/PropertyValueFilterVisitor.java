/*
 * Evaluates a logical filter expression against one property value source and returns whether the
 * source matches. And, Or and Not nodes are visited recursively and combine their arguments'
 * Boolean results. Each leaf binary relation reads its left side as a property value from the
 * source and unwraps its right side from a constant. It then compares the two through
 * PropertyValueComparator, string-form equality or like-pattern matching. The source is fixed at
 * construction and shared by every nested visit.
 */
package ch.veltavan.ivy.workflow.internal.property;

import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyValueSource;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.ComplexExpression;
import ch.veltavan.logicalexpression.DateTimeConstant;
import ch.veltavan.logicalexpression.IExpressionVisitor;
import ch.veltavan.logicalexpression.ListConstant;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.RelationalOperator;
import ch.veltavan.logicalexpression.StringConstant;
import ch.veltavan.logicalexpression.Term;
import ch.veltavan.util.StringUtil;

import java.util.Iterator;
import java.util.List;

@Deprecated(since = "12.0.0", forRemoval = true)
final class PropertyValueFilterVisitor<T extends IProperty> implements IExpressionVisitor<Boolean>
{
  /**
   * Source that supplies the left-hand value of every binary relation evaluated by this visitor.
   */
  private IPropertyValueSource<T> propertySource;

  PropertyValueFilterVisitor(IPropertyValueSource<T> propertySource)
  {
    this.propertySource = propertySource;
  }

  /**
   * Evaluates the arguments in order and stops at the first that yields FALSE, so later arguments
   * are never visited; an And with no arguments yields TRUE.
   */
  @Override
  public Boolean visitAnd(And expr)
  {
    Iterator<BooleanExpression> iter = expr.getMyArguments().iterator();
    while(iter.hasNext())
    {
      BooleanExpression currentExpr = iter.next();
      if(Boolean.FALSE.equals(currentExpr.acceptVisitor(this)))
      {
        return Boolean.FALSE;
      }
    }

    return Boolean.TRUE;
  }

  @Override
  public Boolean visitNot(Not expr)
  {
    return !((Boolean) expr.getArgument().acceptVisitor(this));
  }

  /**
   * Stops at the first argument yielding TRUE, skipping the rest; an Or with no arguments yields
   * FALSE.
   */
  @Override
  public Boolean visitOr(Or expr)
  {
    Iterator<BooleanExpression> iter = expr.getMyArguments().iterator();
    while(iter.hasNext())
    {
      BooleanExpression currentExpr = iter.next();
      if(Boolean.TRUE.equals(currentExpr.acceptVisitor(this)))
      {
        return Boolean.TRUE;
      }
    }

    return Boolean.FALSE;
  }

  /**
   * Reaching this visit, or the two below, aborts the whole evaluation with
   * UnsupportedOperationException.
   */
  @Override
  public Boolean visitComplexExpression(ComplexExpression expr, boolean isAnd)
  {
    throw new UnsupportedOperationException("This method should never be called");
  }

  @Override
  public Boolean visitExpression(BooleanExpression expr)
  {
    throw new UnsupportedOperationException("This method should never be called");
  }

  @Override
  public Boolean visitTerm(Term term)
  {
    throw new UnsupportedOperationException("This method should never be called");
  }

  /**
   * The first term must be a PropertyAtom or the cast throws ClassCastException; its property is
   * looked up in the source, while the second term is unwrapped by termToValue before comparison.
   */
  @Override
  public Boolean visitBinaryRelation(BinaryRelation rel)
  {
    Object firstValue = ((IPropertyValueSource) propertySource).getPropertyValue(((PropertyAtom)rel.getFirstTerm()).getProperty());
    Object secondValue = termToValue(rel.getSecondTerm());
    return evaluateBinaryRelation(firstValue, rel.getOperator(), secondValue);
  }

  /**
   * IS and IS_NOT look only at the first value and ignore the second; the inclusive operators
   * combine two checks, e.g. EQUAL_OR_SMALLER is true if equal succeeds or, failing that, smaller
   * does.
   */
  private static boolean evaluateBinaryRelation(Object firstValue, RelationalOperator operator, Object secondValue)
  {
    switch(operator)
    {
      case EQUAL:
        return equal(firstValue, secondValue);
      case SMALLER:
        return smaller(firstValue, secondValue);
      case LARGER:
        return larger(firstValue, secondValue);
      case EQUAL_OR_SMALLER:
        return equal(firstValue, secondValue) || smaller(firstValue, secondValue);
      case EQUAL_OR_LARGER:
        return equal(firstValue, secondValue) || larger(firstValue, secondValue);
      case UNEQUAL:
        return !equal(firstValue, secondValue);
      case LIKE:
        return like(firstValue, secondValue);
      case LIKE_IGNORE_CASE:
        return likeIgnoreCase(firstValue, secondValue);
      case NOT_LIKE:
        return !like(firstValue, secondValue);
      case NOT_LIKE_IGNORE_CASE:
        return !likeIgnoreCase(firstValue, secondValue);
      case IS:
        return isNull(firstValue);
      case IS_NOT:
        return !isNull(firstValue);
      case EQUAL_IGNORE_CASE:
        return equalIgnoreCase(firstValue, secondValue);
      case UNEQUAL_IGNORE_CASE:
        return !equalIgnoreCase(firstValue, secondValue);
      case IN:
        return in(firstValue, secondValue);
      default:
    }

    // Any operator without a case above ends here with IllegalArgumentException.
    throw new IllegalArgumentException("Operator " + operator + " is not implemented");
  }

  /**
   * Unwraps string, numeric, date-time and list constants to their plain values; any other object,
   * such as an element that is already a plain value, is returned unchanged.
   */
  private static Object termToValue(Object term)
  {
    if (term instanceof StringConstant)
    {
      return ((StringConstant) term).getValue();
    }
    else if (term instanceof NumericConstant)
    {
      return ((NumericConstant) term).getValue();
    }
    else if (term instanceof DateTimeConstant)
    {
      return ((DateTimeConstant) term).getValue();
    }
    else if (term instanceof ListConstant)
    {
      return ((ListConstant) term).getValues();
    }
    return term;
  }

  /**
   * Each list element is unwrapped and compared with equal, returning true on the first match,
   * e.g. 7 against the list [3, 7] matches at the second element; if none matches, or the second
   * value is no List, the result is equal applied to the whole second value.
   */
  private static boolean in(Object firstValue, Object secondValue)
  {
    if(secondValue instanceof List<?> terms)
    {
      for(Object term : terms)
      {
        Object value = termToValue(term);
        if(equal(firstValue, value))
        {
          return true;
        }
      }
    }
    return equal(firstValue, secondValue);
  }

  @SuppressWarnings("squid:S2447")
  private static boolean isNull(Object value)
  {
    if (value == null)
    {
      return true;
    }
    return false;
  }

  @SuppressWarnings("squid:S2447")
  private static boolean larger(Object firstValue, Object secondValue)
  {
    if (PropertyValueComparator.instance().compare(firstValue, secondValue) > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Non-String first values and a null pattern never match; String.matches requires the entire
   * first value to match the regex converted from the like string, not just a substring.
   */
  private static boolean like(Object firstValue, Object secondValue)
  {
    if (!(firstValue instanceof String) || secondValue == null)
    {
      return false;
    }
    String likeString = secondValue.toString();
    return ((String)firstValue).matches(StringUtil.convertDbLikeStringToRegExPatternString(likeString));
  }

  /**
   * Both sides are lowercased before delegating to like, e.g. "Abc" against "aB%" is tested as
   * "abc" against "ab%".
   */
  private static boolean likeIgnoreCase(Object firstValue, Object secondValue)
  {
    if (!(firstValue instanceof String) || secondValue == null)
    {
      return false;
    }
    else
    {
      firstValue = ((String)firstValue).toLowerCase();
      secondValue = secondValue.toString().toLowerCase();
      return like(firstValue, secondValue);
    }
  }

  @SuppressWarnings("squid:S2447")
  private static boolean smaller(Object firstValue, Object secondValue)
  {
    if (PropertyValueComparator.instance().compare(firstValue, secondValue) < 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Ordering, equality and null handling for equal, smaller and larger all come from
   * PropertyValueComparator, so they stay consistent with that comparator.
   */
  @SuppressWarnings("squid:S2447")
  private static boolean equal(Object firstValue, Object secondValue)
  {
    if (PropertyValueComparator.instance().compare(firstValue, secondValue) == 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Compares string forms, so values of different types can be equal: Integer 5 and "5" both give
   * "5" and match; two nulls match, and a single null never does.
   */
  @SuppressWarnings("squid:S2447")
  private static boolean equalIgnoreCase(Object firstValue, Object secondValue)
  {
    if (firstValue == null && secondValue == null)
    {
      return true;
    }
    if (firstValue == null || secondValue == null)
    {
      return false;
    }
    if (firstValue.toString().equalsIgnoreCase(secondValue.toString()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
