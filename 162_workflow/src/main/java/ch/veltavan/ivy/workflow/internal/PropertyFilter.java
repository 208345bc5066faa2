/*
 * Builds filters over workflow properties as trees of logical expressions: BinaryRelation leaves
 * that compare a Property column term with a constant, combined by And, Or and Not. The same tree
 * can be read as table-qualified column names through the ColumnName subclass, or evaluated in
 * memory against an IPropertyValueSource by the nested visitor. Combining methods wrap the
 * existing expressions in a new node and return a new filter, leaving the receiver unchanged.
 * match runs the visitor and turns a PersistencyException, tunnelled through a RuntimeException by
 * the visitor, back into the checked exception.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.NULL;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.ivy.workflow.CaseProperty;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyFilter;
import ch.veltavan.ivy.workflow.IPropertyValueSource;
import ch.veltavan.ivy.workflow.IntermediateEventProperty;
import ch.veltavan.ivy.workflow.TaskProperty;
import ch.veltavan.ivy.workflow.TaskSwitchEventProperty;
import ch.veltavan.ivy.workflow.WorkflowEventProperty;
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

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class PropertyFilter<T extends IProperty> implements IPropertyFilter<T>
{
  /**
   * Assigned only in the constructors, so combined filters share subtrees with the filters they
   * were built from.
   */
  private BooleanExpression filterExpression;

  // Evaluates expression locally against a IPropertyValueSource
  private static class PropertyValueSourceFilter<T extends IProperty> implements IExpressionVisitor<Boolean>
  {
    /**
     * Supplies the actual property values that each relation's first term is compared against.
     */
    private IPropertyValueSource<T> propertySource;

    public PropertyValueSourceFilter(IPropertyValueSource<T> _propertySource)
    {
      propertySource = _propertySource;
    }

    /**
     * Stops at the first false argument; an empty argument list yields true.
     */
    public Boolean visitAnd(And and)
    {
      for (BooleanExpression expr : and.getMyArguments())
      {
        if (!(Boolean)expr.acceptVisitor(this))
        {
          return false;
        }
      }
      return true;
    }

    public Boolean visitBinaryRelation(BinaryRelation rel)
    {
      Object firstValue = null;
      Object secondValue = null;;

      if (rel.getFirstTerm() instanceof Property)
      {
        try
        {
          // The visitor methods cannot throw a checked exception, so a PersistencyException is
          // wrapped here and unwrapped again in match.
          firstValue = propertySource.getPropertyValue((T) ((Property)rel.getFirstTerm()).getProperty());
        }
        catch (PersistencyException ex)
        {
          throw new RuntimeException(ex);
        }
      }
      else
      {
        assert false : "Must be a property";
      }

      // Constants become plain values; a ListConstant becomes its list of entry terms, which in
      // converts one by one.
      secondValue  = termToValue(rel.getSecondTerm());

      switch (rel.getOperator())
      {
        case EQUAL :
          return equal(firstValue, secondValue);
        case SMALLER :
          return smaller(firstValue, secondValue);
        case LARGER:
          return larger(firstValue, secondValue);
        // Example: 5 against 5 gives equal true, so EQUAL_OR_SMALLER is true without consulting
        // smaller.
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
        // IS and IS_NOT only test the property value; the second term is not consulted.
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
        default :
          assert false : "Implement operator " + rel.getOperator();
      }
      return false;
    }

    /**
     * Example: first value "A" against a list holding StringConstant "B" and StringConstant "A"
     * converts each entry and returns true on the second; a non-list second value falls back to
     * plain equality.
     */
    private Boolean in(Object firstValue, Object secondValue)
    {
      if (secondValue instanceof List<?>)
      {
        List<?> terms = (List<?>)secondValue;
        for (Object term: terms)
        {
          Object value = termToValue(term);
          if (equal(firstValue, value))
          {
            return true;
          }
        }
        return equal(firstValue, secondValue);
      }
      else
      {
        return equal(firstValue, secondValue);
      }
    }

    /**
     * Anything that is not one of the four constant kinds, such as the NULL term, is returned
     * unchanged.
     */
    private Object termToValue(Object term)
    {
      if (term instanceof StringConstant)
      {
        return ((StringConstant)term).getValue();
      }
      else if (term instanceof NumericConstant)
      {
        return ((NumericConstant)term).getValue();
      }
      else if (term instanceof DateTimeConstant)
      {
        return ((DateTimeConstant)term).getValue();
      }
      else if (term instanceof ListConstant)
      {
        return ((ListConstant)term).getValues();
      }
      return term;
    }

    private Boolean isNull(Object value)
    {
      if (value == null)
      {
        return true;
      }
      return false;
    }

    /**
     * Orders null below every non-null value: a null first value is never larger, and any non-null
     * first value is larger than null. Numbers of mixed types go through NumberUtil.compare and
     * count only when it returns exactly 1; other values must be Comparable with the second
     * value's class assignable to the first's, otherwise the result is false.
     */
    private Boolean larger(Object firstValue, Object secondValue)
    {
      if (firstValue == null)
      {
        return false;
      }
      if (secondValue == null)
      {
        return true;
      }
      if (firstValue instanceof Number && secondValue instanceof Number)
      {
        if (NumberUtil.compare((Number)firstValue, (Number)secondValue) == 1)
        {
          return true;
        }
        return false;
      }
      if (firstValue instanceof Comparable<?> && firstValue.getClass().isAssignableFrom(secondValue.getClass()))
      {
        if (((Comparable)firstValue).compareTo(secondValue) > 0)
        {
          return true;
        }
        return false;
      }
      return false;
    }

    /**
     * The pattern is converted from database LIKE syntax into a regular expression, and
     * String.matches requires the whole value to match; non-string property values never match.
     */
    private Boolean like(Object firstValue, Object secondValue)
    {
      if (firstValue instanceof String && secondValue != null)
      {
          return ((String)firstValue).matches(StringUtil.convertDbLikeStringToRegExPatternString(secondValue.toString()));
      }
      
      return false;
    }

    /**
     * Lowercases both sides and then delegates to like, so the pattern's wildcards keep working.
     */
    private Boolean likeIgnoreCase(Object firstValue, Object secondValue)
    {
      if (firstValue instanceof String && secondValue != null)
      {
        firstValue = ((String)firstValue).toLowerCase();
        secondValue = secondValue.toString().toLowerCase();
        return like(firstValue, secondValue);
      }
      return false;
    }

    /**
     * Mirrors larger: a null second value makes nothing smaller, and a null first value is smaller
     * than any non-null one.
     */
    private Boolean smaller(Object firstValue, Object secondValue)
    {
      if (secondValue == null)
      {
        return false;
      }
      if (firstValue == null)
      {
        return true;
      }
      if (firstValue instanceof Number && secondValue instanceof Number)
      {
        if (NumberUtil.compare((Number)firstValue, (Number)secondValue) == -1)
        {
          return true;
        }
        return false;
      }
      if (firstValue instanceof Comparable<?> && firstValue.getClass().isAssignableFrom(secondValue.getClass()))
      {
        if (((Comparable)firstValue).compareTo(secondValue) < 0)
        {
          return true;
        }
        return false;
      }
      return false;
    }

    /**
     * Two nulls are equal; otherwise the first value's equals decides, so Integer 1 and Long 1 are
     * not equal here, unlike in smaller and larger.
     */
    private Boolean equal(Object firstValue, Object secondValue)
    {
      if ((firstValue == null && secondValue == null) ||
              (firstValue != null && firstValue.equals(secondValue)))
      {
        return true;
      }
      return false;
    }

    /**
     * Compares the toString forms, so a number and its text form, for example 12 and "12", are
     * equal.
     */
    private Boolean equalIgnoreCase(Object firstValue, Object secondValue)
    {
      if ((firstValue == null && secondValue == null) ||
              (firstValue != null && secondValue != null && 
              firstValue.toString().equalsIgnoreCase(secondValue.toString())))
      {
        return true;
      }
      return false;
    }

    @SuppressWarnings("unused")
    public Boolean visitComplexExpression(ComplexExpression expr, boolean isAnd)
    {
      assert false : "Must not be called";
      return false;
    }

    @SuppressWarnings("unused")
    public Boolean visitExpression(BooleanExpression expr)
    {
      assert false : "Must not be called";
      return false;
    }

    public Boolean visitNot(Not not)
    {
      // Inverts the argument's result; null handling inside the argument is unaffected.
      return !(Boolean)not.getArgument().acceptVisitor(this);
    }

    public Boolean visitOr(Or or)
    {
      // Stops at the first true argument; an empty argument list yields false.
      for (BooleanExpression expr : or.getMyArguments())
      {
        if ((Boolean)expr.acceptVisitor(this))
        {
          return true;
        }
      }
      return false;
    }

    @SuppressWarnings("unused")
    public Boolean visitTerm(Term term)
    {
      return false;
    }
  }

  /**
   * The property becomes a column term and the value becomes a constant term through toTerm.
   */
  PropertyFilter(T property, RelationalOperator operator, Object value)
  {
    assert property != null : "Parameter property must not be null";
    assert operator != null : "Parameter operator must not be null";

    filterExpression = new BinaryRelation(new Property(property), operator, toTerm(value));
  }

  /**
   * determines a {@code Term} for the given {@code Object}
   * @param value Object which should be mapped to {@code Term}
   * @return Term where value is mapped to
   */
  private static Term toTerm(Object value)
  {
    // Branch order matters: null becomes the NULL singleton, Boolean.TRUE becomes NumericConstant
    // 1 and FALSE 0, enumerations become their int value, the three date kinds become
    // java.util.Date constants, and lists are mapped entry by entry, so a list of 1 and "x"
    // becomes a ListConstant of NumericConstant 1 and StringConstant "x". Anything else is stored
    // as its toString text.
    Term term;
    if (value == null)
    {
      term = NULL.getSingleton();
    }
    else if (value instanceof Number)
    {
      term = new NumericConstant((Number)value);
    }
    else if (value instanceof Date)
    {
      term = new DateTimeConstant((Date) value);
    }
    else if (value instanceof ch.veltavan.ivy.scripting.objects.Date)
    {
      term = new DateTimeConstant(((ch.veltavan.ivy.scripting.objects.Date)value).toJavaDate());
    }
    else if (value instanceof DateTime)
    {
      term = new DateTimeConstant(((DateTime)value).toJavaDate());
    }
    else if (value instanceof Calendar)
    {
      term = new DateTimeConstant(((Calendar)value).getTime());
    }
    else if (value instanceof Boolean)
    {
      term = new NumericConstant(((Boolean)value) ? 1 : 0);
    }
    else if (value instanceof IPersistentEnumeration)
    {
      term = new NumericConstant(((IPersistentEnumeration)value).intValue());
    }
    else if (value instanceof List)
    {
      @SuppressWarnings("rawtypes")
      List termEntries = (List) ((List)value).stream().map(PropertyFilter::toTerm)
      .collect(Collectors.toList());
      term = new ListConstant(termEntries);
    }
    else
    {
      term = new StringConstant(value.toString());
    }
    return term;
  }

  PropertyFilter(BooleanExpression _filterExpression)
  {
    assert _filterExpression != null : "Parameter _filterExpression must not be null";

    filterExpression = _filterExpression;
  }

  public IPropertyFilter<T> and(IPropertyFilter<T> anotherFilterExpression)
  {
    // The cast requires the other filter to be a PropertyFilter; a.and(b).and(c) nests as
    // And(And(a, b), c).
    return new PropertyFilter<T>(new And(new BooleanExpression[]{filterExpression, ((PropertyFilter)anotherFilterExpression).filterExpression}));
  }

  public IPropertyFilter<T> and(T property, RelationalOperator operator, Object value)
  {
    // Builds a single-relation filter first and then combines it like any other filter.
    return and(new PropertyFilter(property, operator, value));
  }

  public IPropertyFilter<T> not()
  {
    return new PropertyFilter<T>(new Not(filterExpression));
  }

  public IPropertyFilter<T> or(IPropertyFilter<T> anotherFilterExpression)
  {
    return new PropertyFilter<T>(new Or(new BooleanExpression[]{filterExpression, ((PropertyFilter)anotherFilterExpression).filterExpression}));
  }

  public IPropertyFilter<T> or(T property, RelationalOperator operator, Object value)
  {
    return or(new PropertyFilter(property, operator, value));
  }

  @Override
  public String toString()
  {
    return filterExpression.toString();
  }

  public BooleanExpression getFilterExpression()
  {
    return this.filterExpression;
  }

  private static class Property extends ColumnName implements IProperty
  {
    /**
     * Keeps the original property so in-memory evaluation can ask the value source for it, while
     * the ColumnName part carries table and column names.
     */
    private IProperty property;

    Property(IProperty _property)
    {
      super(getTableName(_property), _property.getName());
      property = _property;
    }   

    IProperty getProperty()
    {
      return property;
    }

    /**
     * Returns null for any other property kind, which getDbColumnName turns into a bare column
     * name.
     */
    private static String getTableName(IProperty _property)
    {
      if (_property instanceof TaskProperty)
      {
        return "IWA_TaskQuery"; //$NON-NLS-1$
      }
      else if (_property instanceof CaseProperty)
      {
        return "IWA_CaseQuery"; //$NON-NLS-1$
      }
      else if (_property instanceof TaskSwitchEventProperty)
      {
        return "IWA_TaskSwitchEvent"; //$NON-NLS-1$
      }
      else if (_property instanceof WorkflowEventProperty)
      {
        return "IWA_WorkflowEvent"; //$NON-NLS-1$
      }
      else if (_property instanceof IntermediateEventProperty)
      {
        return "IWA_IntermediateEvent"; //$NON-NLS-1$
      }
      return null;
    }
  }

  /**
   * Example: a TaskProperty whose getName() returns NAME gives "IWA_TaskQuery.NAME"; a property of
   * another kind gives just NAME.
   */
  public static String getDbColumnName(IProperty property)
  {
    Property prop = new Property(property);
    if (prop.getTableName() != null)
    {
      return prop.getTableName() + "." + prop.getName(); //$NON-NLS-1$
    }
    else
    {
      return prop.getName();
    }
  }

  public static ColumnName getColumnName(IProperty property)
  {
    return new Property(property);
  }
  
  boolean match(IPropertyValueSource<T> propertyValueSource)
  throws PersistencyException
  {
    try
    {
      // A fresh visitor is built for each call, so the value source is not kept between matches.
      return (Boolean)getFilterExpression().acceptVisitor(new PropertyValueSourceFilter<T>(propertyValueSource));
    }
    catch (RuntimeException ex)
    {
      // Only a wrapped PersistencyException is unwrapped; any other runtime exception propagates
      // unchanged.
      if (ex.getCause() instanceof PersistencyException)
      {
        throw (PersistencyException)ex.getCause();
      }
      throw ex;
    }
  }


}
