/*
 * Builds a single boolean filter tree step by step through a fluent builder and hands out a
 * PersistentFilter that holds its root expression. Each filter call adds one expression. The
 * preceding and(), or() or andOverall() decides how the new expression joins the tree, and without
 * one it defaults to AND. AND groups more tightly than OR, so a OR b AND c becomes Or(a, And(b,
 * c)). andOverall puts an AND around the whole tree. Many shortcuts such as equal, in or lowerThan
 * turn columns and values into BinaryRelation terms. A null value is mapped to IS NULL or IS NOT
 * NULL.
 */
package ch.veltavan.ivy.persistence.restricted.query;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.NULL;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.persistence.db.NullKey;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.ivy.persistence.internal.db.PersistentSubQuery;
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
import ch.veltavan.util.IvyRuntimeException;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * <p>
 * The persistent filter is part of the {@link PersistentQuery} and describes what filter conditions will be used by
 * the {@link PersistentQuery} to filter the persistent entities.
 * </p>
 */
public class PersistentFilter implements Cloneable
{

  /**
   * Concrete builder that fixes the self type, so the fluent calls return Builder.
   */
  public static class Builder extends BaseBuilder<Builder>
  {
    private Builder()
    {
      super();
    }

    public static Builder create()
    {
      return new Builder();
    }
  }

  /**
   * The generic self type T lets subclasses chain the inherited methods and keep their own type.
   * All builder state lives here and only changes through the fluent calls.
   */
  public static class BaseBuilder<T extends BaseBuilder<T>>
  {
    /**
     * Records how the next filter call joins the tree; no value at all means a plain AND.
     */
    protected enum ConcatenationType
    {
      AND,
      AND_OVERALL,
      OR
    }

    /**
     * Set by and(), or() or andOverall() and reset to null by each combine step. It only applies
     * to the next filter call.
     */
    private ConcatenationType lastOperation = null;
    /**
     * True between not() and the following filter call, which wraps its expression in Not and
     * clears the flag.
     */
    private boolean lastOpWasNot = false;
    /**
     * Compared by identity with the root and with the last Or argument, so the combine steps can
     * tell an expression that was added as a whole from one the builder grew itself. A whole added
     * And or Or is wrapped, not extended.
     */
    private BooleanExpression lastAddedExpression;

    /**
     * The single filter being built; toFilter hands out copies of it.
     */
    private final PersistentFilter persistentFilter = new PersistentFilter();

    protected BaseBuilder()
    {
    }

    /**
     * The given expression also counts as the last one added, so a later and() wraps it in a new
     * And and does not append into it.
     */
    protected BaseBuilder(BooleanExpression filter)
    {
      persistentFilter.booleanExpression = filter;
      lastAddedExpression = filter;
    }

    /**
     * Object.clone copies only the field, so the returned filter refers to the same expression
     * object the builder keeps working on.
     */
    public PersistentFilter toFilter()
    {
      return persistentFilter.clone();
    }

    /**
     * On an empty builder the operator is not recorded, because the first filter call simply
     * becomes the root.
     */
    public T and()
    {
      assertStateForOperation("and");
      if (persistentFilter.booleanExpression != null)
      {
        lastOperation = ConcatenationType.AND;
      }
      return me();
    }

    /**
     * An unchecked cast that is valid as long as each subclass passes itself as T, as Builder
     * does.
     */
    @SuppressWarnings("unchecked")
    protected T me()
    {
      return (T) this;
    }

    private void assertStateForOperation(String operationName)
    {
      if (lastOpWasNot)
      {
        throw new IllegalStateException(operationName + "() not allowed after not()");
      }
    }

    @SuppressWarnings("javadoc")
    public T and(PersistentFilter filterBuilder)
    {
      return and().filter(filterBuilder);
    }

    /**
     * See {@link #andOverall(PersistentFilter)}
     */
    public T andOverall()
    {
      // Rejected after not(), like and() and or(); on an empty builder nothing is recorded.
      assertStateForOperation("andOverall");
      if (persistentFilter.booleanExpression != null)
      {
        lastOperation = ConcatenationType.AND_OVERALL;
      }
      return me();
    }

    /**
     * Applies an 'AND' relation on <b>all</b> filters (if there are <b>multiple</b> filters).<br>
     * Can be used when an 'OR' relation alters the intended logic and you want an 'AND' on overall / all filters
     * independent of the actual structure.
     */
    public T andOverall(PersistentFilter filterBuilder)
    {
      // Returns me() and not the result of filter, though both are the same builder instance.
      andOverall().filter(filterBuilder);
      return me();
    }

    /**
     * Can be called after andOverall() methods to assert the result.<br>
     * <strong>This method is only intended for assertions, internal ivy engine and tests!</strong>
     * 
     * @return true if the specified filter is part of the overall filter(s)
     */
    @SuppressWarnings({ "squid:S1871", "nls" })
    public boolean hasOverall(PersistentFilter filter)
    {
      // Checks only the root and, when the root is an And, its direct arguments; deeper matches
      // are not found. Example: after filter(a).or().filter(b).andOverall(c) the root is And(Or(a,
      // b), c), so hasOverall(c) is true and hasOverall(a) is false.
      if (persistentFilter.booleanExpression == null)
      {
        return false;
      }
      if (persistentFilter.booleanExpression.equals(filter.booleanExpression))
      {
        return true;
      }
      if (persistentFilter.booleanExpression instanceof And)
      {
        And topAnd = (And) persistentFilter.booleanExpression;
        return topAnd.getMyArguments()
                .stream()
                .anyMatch(argument -> argument.equals(filter.booleanExpression));
      }
      return false;
    }

    public T or(PersistentFilter filterBuilder)
    {
      return or().filter(filterBuilder);
    }

    /**
     * The Not is applied to this one filter, because filter() wraps the expression and clears the
     * flag before combining.
     */
    public T not(PersistentFilter filterBuilder)
    {
      return not().filter(filterBuilder);
    }

    public T or()
    {
      assertStateForOperation("or");
      if (persistentFilter.booleanExpression != null)
      {
        lastOperation = ConcatenationType.OR;
      }
      return me();
    }

    /**
     * Private and reached only through not(PersistentFilter), which calls filter right away; a
     * second not() before that would throw.
     */
    private T not()
    {
      if (lastOpWasNot)
      {
        throw new IllegalStateException("not().not() is not allowed");
      }
      lastOpWasNot = true;
      return me();
    }

    /**
     * Copies only the other filter's root expression into this tree, so both trees share that
     * object.
     */
    public T filter(PersistentFilter filterBuilder)
    {
      API.checkParameterNotNull(filterBuilder, "filterBuilder");

      return filter(filterBuilder.getFilter());
    }

    /**
     * The first expression becomes the root as it is, whatever operator was set. Later ones are
     * passed to the combine step chosen by lastOperation; null or AND both go to filterAddAnd.
     */
    public T filter(BooleanExpression filterExpression)
    {
      if (lastOpWasNot)
      {
        filterExpression = new Not(filterExpression);
        lastOpWasNot = false;
      }

      if (persistentFilter.booleanExpression == null)
      {
        persistentFilter.booleanExpression = filterExpression;
        lastAddedExpression = filterExpression;
        return me();
      }

      if (lastOperation == ConcatenationType.AND_OVERALL)
      {
        return filterAddAndOverall(filterExpression);
      }
      else if (lastOperation == ConcatenationType.OR)
      {
        return filterAddOr(filterExpression);
      }
      else
      {
        return filterAddAnd(filterExpression);
      }
    }

    /**
     * An existing top-level And is always extended, even when it was added as a whole, so the new
     * term joins the overall conjunction. Example: with root Or(a, And(b, c)), andOverall(d) gives
     * And(Or(a, And(b, c)), d).
     */
    @SuppressWarnings("squid:S1192")
    private T filterAddAndOverall(BooleanExpression filterExpression)
    {
      lastOperation = null;

      if (persistentFilter.booleanExpression instanceof And)
      {
        ((And) persistentFilter.booleanExpression).add(filterExpression);
      }
      else
      {
        persistentFilter.booleanExpression = new And(persistentFilter.booleanExpression, filterExpression);
      }
      lastAddedExpression = filterExpression;
      return me();
    }

    /**
     * An And root built by this builder is extended. A root that was added whole gets wrapped
     * instead, which keeps it grouped.
     */
    private T filterAddAnd(BooleanExpression filterExpression)
    {
      lastOperation = null;

      if (persistentFilter.booleanExpression instanceof And
              && lastAddedExpression != persistentFilter.booleanExpression)
      {
        ((And) persistentFilter.booleanExpression).add(filterExpression);
      }
      else if (persistentFilter.booleanExpression instanceof Or
              && lastAddedExpression != persistentFilter.booleanExpression)
      {
        // With an Or root, AND binds only to the last alternative. Example: root Or(a, b) and then
        // and(c) replaces b with And(b, c), giving Or(a, And(b, c)). If that last argument is
        // already a builder-made And, c is appended to it.
        Or or = (Or) persistentFilter.booleanExpression;
        BooleanExpression lastArgument = or.getLastArgument();
        if (lastArgument instanceof And
                && lastAddedExpression != lastArgument)
        {
          ((And) lastArgument).add(filterExpression);
          lastAddedExpression = filterExpression;
          return me();
        }
        // The last argument is removed before the new And is added, which keeps the alternatives
        // in their order.
        or.removeLastArgument();
        or.add(new And(lastArgument, filterExpression));
        lastAddedExpression = filterExpression;
        return me();
      }
      else
      {
        // Reached for a leaf root, an Or or And added as a whole, or any other expression type;
        // the whole tree becomes the left side of the new And.
        persistentFilter.booleanExpression = new And(persistentFilter.booleanExpression, filterExpression);
      }

      lastAddedExpression = filterExpression;
      return me();
    }

    /**
     * Extends an Or root that the builder built itself; otherwise the whole tree becomes the first
     * alternative. Example: root And(a, b) and then or(c) gives Or(And(a, b), c).
     */
    private T filterAddOr(BooleanExpression filterExpression)
    {
      lastOperation = null;

      if (persistentFilter.booleanExpression instanceof Or
              && lastAddedExpression != persistentFilter.booleanExpression)
      {
        ((Or) persistentFilter.booleanExpression).add(filterExpression);
      }
      else
      {
        persistentFilter.booleanExpression = new Or(persistentFilter.booleanExpression, filterExpression);
      }
      lastAddedExpression = filterExpression;
      return me();
    }

    /**
     * These four overloads wrap the value in the matching constant type and combine the relation
     * through filter(BooleanExpression).
     */
    public T filter(ColumnName columnName, RelationalOperator operation, String value)
    {
      return filter(new BinaryRelation(columnName, operation, new StringConstant(value)));
    }

    public T filter(ColumnName columnName, RelationalOperator operation, Number value)
    {
      return filter(new BinaryRelation(columnName, operation, new NumericConstant(value)));
    }

    public T filter(ColumnName columnName, RelationalOperator operation, Date value)
    {
      return filter(new BinaryRelation(columnName, operation, new DateTimeConstant(value)));
    }

    public T filter(ColumnName columnName1, RelationalOperator operation, ColumnName columnName2)
    {
      return filter(new BinaryRelation(columnName1, operation, columnName2));
    }

    /**
     * A null value becomes an IS NULL test, because a comparison with NULL via EQUAL would not
     * express that intent; the other equal overloads do the same.
     */
    public T equal(ColumnName columnName, String value)
    {
      if (value != null)
      {
        return filter(columnName, RelationalOperator.EQUAL, value);
      }
      else
      {
        return isNull(columnName);
      }
    }

    public T equalIgnoreCase(ColumnName columnName, String value)
    {
      if (value != null)
      {
        return filter(columnName, RelationalOperator.EQUAL_IGNORE_CASE, value);
      }
      else
      {
        return isNull(columnName);
      }
    }

    public T equal(ColumnName columnName, Number value)
    {
      if (value != null)
      {
        return filter(columnName, RelationalOperator.EQUAL, value);
      }
      else
      {
        return isNull(columnName);
      }
    }

    public T equal(ColumnName columnName, Date value)
    {
      if (value != null)
      {
        return filter(columnName, RelationalOperator.EQUAL, value);
      }
      else
      {
        return isNull(columnName);
      }
    }

    /**
     * Booleans are stored as numbers: true compares with 1, false with 0, and null becomes IS
     * NULL.
     */
    public T equal(ColumnName columnName, Boolean value)
    {
      if (value != null)
      {
        return equal(columnName, Boolean.TRUE.equals(value) ? 1 : 0);
      }
      else
      {
        return isNull(columnName);
      }
    }

    /**
     * Both null and NullKey.KEY mean "no parent" and become IS NULL on the parent key column.
     * Number and String keys compare with EQUAL, and any other type throws
     * IllegalArgumentException.
     */
    @SuppressWarnings("nls")
    public T parentKeyEqual(Object parentKey)
    {
      if ((parentKey == null) || (parentKey == NullKey.KEY))
      {
        return isNull(PersistencyAtomToSql.PARENT_KEY);
      }
      else if (parentKey instanceof Number)
      {
        return equal(PersistencyAtomToSql.PARENT_KEY, (Number) parentKey);
      }
      else if (parentKey instanceof String)
      {
        return equal(PersistencyAtomToSql.PARENT_KEY, (String) parentKey);
      }
      else
      {
        throw new IllegalArgumentException("Parameter parentKey must be null or of type Number or String");
      }
    }

    public T equal(ColumnName columnName1, ColumnName columnName2)
    {
      return filter(columnName1, RelationalOperator.EQUAL, columnName2);
    }

    /**
     * A null value becomes IS NOT NULL; the other unequal overloads do the same, and for Booleans
     * true maps to 1 and false to 0.
     */
    public T unequal(ColumnName columnName, String value)
    {
      if (value != null)
      {
        return filter(columnName, RelationalOperator.UNEQUAL, value);
      }
      else
      {
        return isNotNull(columnName);
      }
    }

    public T unequalIgnoreCase(ColumnName columnName, String value)
    {
      if (value != null)
      {
        return filter(columnName, RelationalOperator.UNEQUAL_IGNORE_CASE, value);
      }
      else
      {
        return isNotNull(columnName);
      }
    }

    public T unequal(ColumnName columnName, Number value)
    {
      if (value != null)
      {
        return filter(columnName, RelationalOperator.UNEQUAL, value);
      }
      else
      {
        return isNotNull(columnName);
      }
    }

    public T unequal(ColumnName columnName, Date value)
    {
      if (value != null)
      {
        return filter(columnName, RelationalOperator.UNEQUAL, value);
      }
      else
      {
        return isNotNull(columnName);
      }
    }

    public T unequal(ColumnName columnName, Boolean value)
    {
      if (value != null)
      {
        return unequal(columnName, value.booleanValue() ? 1 : 0);
      }
      else
      {
        return isNotNull(columnName);
      }
    }

    /**
     * Unlike equal, the like variants pass the value on as it is, without any null branch.
     */
    public T like(ColumnName columnName, String value)
    {
      return filter(columnName, RelationalOperator.LIKE, value);
    }

    public T likeIgnoreCase(ColumnName columnName, String value)
    {
      return filter(columnName, RelationalOperator.LIKE_IGNORE_CASE, value);
    }

    public T notLike(ColumnName columnName, String value)
    {
      return filter(columnName, RelationalOperator.NOT_LIKE, value);
    }

    public T notLikeIgnoreCase(ColumnName columnName, String value)
    {
      return filter(columnName, RelationalOperator.NOT_LIKE_IGNORE_CASE, value);
    }

    /**
     * Uses the NULL singleton as the right-hand term with IS, and IS_NOT for isNotNull.
     */
    public T isNull(ColumnName columnName)
    {
      return filter(new BinaryRelation(columnName, RelationalOperator.IS, NULL.getSingleton()));
    }

    public T isNotNull(ColumnName columnName)
    {
      return filter(new BinaryRelation(columnName, RelationalOperator.IS_NOT, NULL.getSingleton()));
    }

    public T greaterThan(ColumnName column, String value)
    {
      return filter(column, RelationalOperator.LARGER, value);
    }

    public T greaterThan(ColumnName column, Number value)
    {
      return filter(column, RelationalOperator.LARGER, value);
    }

    public T greaterThan(ColumnName column, Date value)
    {
      return filter(column, RelationalOperator.LARGER, value);
    }

    /**
     * Date.from keeps only millisecond precision and throws IllegalArgumentException for an
     * Instant outside the range of Date; the other Instant overloads work the same way.
     */
    public T greaterThan(ColumnName column, Instant value)
    {
      return greaterThan(column, Date.from(value));
    }

    public T greaterOrEqualThan(ColumnName column, String value)
    {
      return filter(column, RelationalOperator.EQUAL_OR_LARGER, value);
    }

    public T greaterOrEqualThan(ColumnName column, Number value)
    {
      return filter(column, RelationalOperator.EQUAL_OR_LARGER, value);
    }

    public T greaterOrEqualThan(ColumnName column, Date value)
    {
      return filter(column, RelationalOperator.EQUAL_OR_LARGER, value);
    }

    public T greaterOrEqualThan(ColumnName column, Instant value)
    {
      return greaterOrEqualThan(column, Date.from(value));
    }

    public T lowerThan(ColumnName column, String value)
    {
      return filter(column, RelationalOperator.SMALLER, value);
    }

    public T lowerThan(ColumnName column, Number value)
    {
      return filter(column, RelationalOperator.SMALLER, value);
    }

    public T lowerThan(ColumnName column, Date value)
    {
      return filter(column, RelationalOperator.SMALLER, value);
    }

    public T lowerThan(ColumnName column, Instant value)
    {
      return lowerThan(column, Date.from(value));
    }

    public T lowerOrEqualThan(ColumnName column, String value)
    {
      return filter(column, RelationalOperator.EQUAL_OR_SMALLER, value);
    }

    public T lowerOrEqualThan(ColumnName column, Number value)
    {
      return filter(column, RelationalOperator.EQUAL_OR_SMALLER, value);
    }

    public T lowerOrEqualThan(ColumnName column, Date value)
    {
      return filter(column, RelationalOperator.EQUAL_OR_SMALLER, value);
    }

    public T lowerOrEqualThan(ColumnName column, Instant value)
    {
      return lowerOrEqualThan(column, Date.from(value));
    }

    /**
     * Adds a filter that checks if {@code column} is in the result of {@code subQuery}
     */
    public T in(ColumnName column, PersistentQuery subQuery)
    {
      // Wraps the query in a PersistentSubQuery term, which ExpressionVisitorForJoin later finds
      // and visits.
      API.checkParameterNotNull(column, "column");
      API.checkParameterNotNull(subQuery, "subQuery");
      return filter(new BinaryRelation(column, RelationalOperator.IN, new PersistentSubQuery(subQuery)));
    }

    /**
     * Adds a filter that checks if {@code column} is not in the result of {@code subQuery}
     */
    public T notIn(ColumnName column, PersistentQuery subQuery)
    {
      API.checkParameterNotNull(column, "column");
      API.checkParameterNotNull(subQuery, "subQuery");
      return filter(new BinaryRelation(column, RelationalOperator.NOT_IN, new PersistentSubQuery(subQuery)));
    }

    /**
     * Checks if {@code column} is in {@code values}
     */
    public T in(ColumnName column, IPersistentEnumeration... values)
    {
      // Each enumeration contributes its intValue, and the resulting list follows the same size
      // rules as in(column, List).
      API.checkParameterNotNull(values, "values");
      List<Number> intValues = Arrays.stream(values).map(IPersistentEnumeration::intValue).collect(Collectors.toList());

      return in(column, intValues);
    }

    /**
     * Checks if {@code column} is not in {@code values}
     */
    public T notIn(ColumnName column, IPersistentEnumeration... values)
    {
      API.checkParameterNotNull(values, "values");
      List<Number> intValues = Arrays.stream(values).map(IPersistentEnumeration::intValue).collect(Collectors.toList());

      return notIn(column, intValues);
    }

    /**
     * Check if {@code column} is in {@code values}
     */
    public T in(ColumnName column, Number... values)
    {
      // List.of rejects null elements with a NullPointerException, so a null entry fails here
      // before any filter is added.
      API.checkParameterNotNull(values, "values");
      return in(column, List.of(values));
    }

    /**
     * Check if {@code column} is in {@code values}
     */
    public T in(ColumnName column, List<Number> values)
    {
      return inWithNumbers(column, RelationalOperator.IN, values);
    }

    /**
     * Check if {@code column} is not in {@code values}
     */
    public T notIn(ColumnName column, List<Number> values)
    {
      return inWithNumbers(column, RelationalOperator.NOT_IN, values);
    }

    /**
     * The size is checked against a lower border of 1. One value becomes a plain equal or unequal,
     * which turns a null into IS NULL or IS NOT NULL. Example: in(col, 5) gives col = 5, and
     * in(col, 1, 2) gives col IN [1, 2].
     */
    private T inWithNumbers(ColumnName column, RelationalOperator operator, List<Number> values)
    {
      API.checkParameterNotNull(values, "values");
      API.checkLowerBorder(values.size(), "Size of parameter values", 1);

      if (values.size() == 1)
      {
        if (operator == RelationalOperator.NOT_IN)
        {
          return unequal(column, values.get(0));
        }
        return equal(column, values.get(0));
      }

      // Each number becomes a NumericConstant inside one ListConstant, and the list keeps the
      // caller's order.
      List<NumericConstant> nums = values.stream().map(NumericConstant::new).toList();
      return filter(new BinaryRelation(column, operator, new ListConstant(nums)));
    }

    /**
     * Check if {@code column} is in {@code values}
     */
    public T in(ColumnName column, String... values)
    {
      // Like the number variant, a single string reduces to equal, and List.of rejects null
      // elements.
      API.checkParameterNotNull(values, "values");

      return inWithStrings(column, RelationalOperator.IN, List.of(values));
    }

    public T inStringList(ColumnName column, List<String> values)
    {
      return inWithStrings(column, RelationalOperator.IN, values);
    }

    /**
     * Check if {@code column} is not in {@code values}
     */
    public T notIn(ColumnName column, String... values)
    {
      API.checkParameterNotNull(values, "values");
      return inWithStrings(column, RelationalOperator.NOT_IN, List.of(values));
    }

    public T notInStringList(ColumnName column, List<String> values)
    {
      return inWithStrings(column, RelationalOperator.NOT_IN, values);
    }

    /**
     * Mirrors inWithNumbers for strings: it checks the size, reduces a single value to equal or
     * unequal, and otherwise builds an IN or NOT IN over a ListConstant of StringConstants.
     */
    private T inWithStrings(ColumnName column, RelationalOperator operator, List<String> values)
    {
      API.checkParameterNotNull(values, "values");
      API.checkLowerBorder(values.size(), "Size of parameter values", 1);

      if (values.size() == 1)
      {
        if (operator == RelationalOperator.NOT_IN)
        {
          return unequal(column, values.get(0));
        }
        return equal(column, values.get(0));
      }
      List<StringConstant> strings = values.stream().map(StringConstant::new).toList();
      return filter(new BinaryRelation(column, operator, new ListConstant(strings)));
    }
  }

  /**
   * The root of the filter tree, null until the first expression is added; the builder changes it
   * in place.
   */
  protected BooleanExpression booleanExpression;

  /**
   * Returns the specified logical expression which represents the filter
   * 
   * @return the filter
   */
  public BooleanExpression getFilter()
  {
    // Returns the live expression object, not a copy.
    return booleanExpression;
  }

  /**
   * Private, so instances come only from the builders and from clone.
   */
  private PersistentFilter()
  {
  }

  @Override
  public PersistentFilter clone()
  {
    try
    {
      return (PersistentFilter) super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  public String toString()
  {
    // String.valueOf gives "null" for a filter with no expression yet.
    return String.valueOf(booleanExpression);
  }

  /**
   * Creates and returns a builder to build a filter
   * 
   * @return a new {@code Builder}
   */
  public static Builder newBuilder()
  {
    // Same result as Builder.create().
    return new Builder();
  }

}
