/*
 * Builds filter expressions over workflow properties as trees of logical expressions that never
 * change after construction. Each filter starts as one binary relation between a PropertyAtom and
 * a constant converted from a plain Java value. The and, or and not methods wrap the existing tree
 * in a new And, Or or Not and return a new filter, leaving both inputs untouched. Converters in
 * the same package read the tree through getFilterExpression.
 */
package ch.veltavan.ivy.workflow.internal.property;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.NULL;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyFilter;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.DateTimeConstant;
import ch.veltavan.logicalexpression.ListConstant;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.RelationalOperator;
import ch.veltavan.logicalexpression.StringConstant;
import ch.veltavan.logicalexpression.Term;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@Deprecated(since = "12.0.0")
public final class PropertyFilter<T extends IProperty> implements IPropertyFilter<T>
{
  private BooleanExpression filterExpression;
  
  public PropertyFilter(T property, RelationalOperator operator, Object value)
  {
    API.checkParameterNotNull(property, "property");
    API.checkParameterNotNull(operator, "operator");

    // The property is always the first term of the relation; the database converter depends on
    // that position when it swaps atoms for column names.
    this.filterExpression = new BinaryRelation(new PropertyAtom(property), operator, toTerm(value));
  }

  private PropertyFilter(BooleanExpression filterExpression)
  {
    API.checkParameterNotNull(filterExpression, "filterExpression");
    this.filterExpression = filterExpression;
  }

  @Override
  public IPropertyFilter<T> and(IPropertyFilter<T> anotherFilterExpression)
  {
    // The other filter must be a PropertyFilter, since its tree is read directly; any other
    // IPropertyFilter implementation fails with ClassCastException.
    return new PropertyFilter<>(new And(this.filterExpression, ((PropertyFilter<T>)anotherFilterExpression).filterExpression));
  }

  @Override
  public IPropertyFilter<T> and(T property, RelationalOperator operator, Object value)
  {
    return this.and(new PropertyFilter(property, operator, value));
  }


  @Override
  public IPropertyFilter<T> not()
  {
    return new PropertyFilter<>(new Not(this.filterExpression));
  }

  @Override
  public IPropertyFilter<T> or(IPropertyFilter<T> anotherFilterExpression)
  {
    return new PropertyFilter<>(new Or(this.filterExpression, ((PropertyFilter<T>)anotherFilterExpression).filterExpression));
  }


  @Override
  public IPropertyFilter<T> or(T property, RelationalOperator operator, Object value)
  {
    return this.or(new PropertyFilter(property, operator, value));
  }

  @Override
  public String toString()
  {
    return this.filterExpression.toString();
  }
  
  BooleanExpression getFilterExpression()
  {
    return this.filterExpression;
  }

  /**
   * Maps a Java value to a constant term: null to the SQL NULL singleton, numbers as they are, the
   * several date types to date-time constants, booleans to 1 or 0, persistent enumerations to
   * their int value, lists element by element, and anything else to its toString text. Example: a
   * list of true, 5 and null becomes a list constant of 1, 5 and NULL.
   */
  private static Term toTerm(Object value)
  {
    Object term;
    if (value == null)
    {
      term = NULL.getSingleton();
    }
    else if (value instanceof Number)
    {
      term = new NumericConstant((Number) value);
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
      term = new DateTimeConstant(((Calendar) value).getTime());
    }
    else if (value instanceof Boolean)
    {
      term = new NumericConstant(Boolean.TRUE.equals(value) ? 1 : 0);
    }
    else if (value instanceof IPersistentEnumeration)
    {
      term = new NumericConstant(((IPersistentEnumeration)value).intValue());        
    }
    else if (value instanceof List)
    {
      List<Term> termEntries = ((List<Object>)value).stream().map(PropertyFilter::toTerm).collect(Collectors.toList());
      term = new ListConstant(termEntries);
    }
    else
    {
      term = new StringConstant(value.toString());
    }
    return (Term) term;
  }
}
