package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.workflow.IIntermediateEvent;

import java.util.Date;
import java.util.List;

/**
 * Builder style <i>query</i> implementation for {@link IIntermediateEvent} elements.
 *
 * <p>You should specify a <i>filter</i> and the <i>order</i>
 * before you execute the query and get the result.</p>
 *
 */
@PublicAPI
public interface IntermediateEventQuery extends Query<IIntermediateEvent> {

  /**
   * Creates a new intermediate event query!
   *
   * @return a new built query
   *
   */
  @PublicAPI
  public static IntermediateEventQuery create() {
    // The instance comes from the implementation's factory, which also picks the executor; filters
    // and sort columns are then added through where() and orderBy() on the returned instance.
    return IntermediateEventQueryImpl.create();
  }

  /**
   * Creates a query on top of the given query executor.
   */
  static IntermediateEventQuery create(IQueryExecutor<IIntermediateEvent> executor) {
    // Interface static methods are implicitly public in Java, so this overload can be called from
    // anywhere even without the @PublicAPI marker. It builds the same fluent query but runs it
    // through the executor the caller passes in.
    return IntermediateEventQueryImpl.create(executor);
  }

  /**
   * Every builder state (FilterLink, FilterQuery, OrderByQuery) extends IntermediateEventQuery, so
   * the query can be executed after any where or orderBy step without first returning to a root
   * object.
   */
  @PublicAPI
  IFluentQueryExecutor<IIntermediateEvent> executor();

  /**
   * Sort the query result by {@link IIntermediateEvent} column values.
   *
   * <p>Sorted query results have their own, alternative paging functions.</p>
   *
   * @return the columns the query result can be ordered by
   */
  @PublicAPI
  IOrderByQueryColumns orderBy();

  /**
   * Filter the query result with {@link IIntermediateEvent} column value equations.
   *
   * @return a new query (middle step) with additionally added filter choice
   *
   */
  @PublicAPI
  IFilterQuery where();

  /**
   * Fluent interface to order {@link IntermediateEventQuery} results
   */
  @PublicAPI
  interface IOrderByQueryColumns {

    /**
     * Each sort column returns OrderByColumnQuery, which already extends OrderByQuery. Naming a
     * direction is therefore optional, and another sort column or execution can follow straight
     * after the column.
     */
    @PublicAPI
    OrderByColumnQuery intermediateEventId();

    /**
     * Sorts on the task start id column, which where() filters with the integer builder.
     */
    @PublicAPI
    OrderByColumnQuery taskStartId();

    @PublicAPI
    OrderByColumnQuery securitySystemId();

    /**
     * Filtered as an integer column in where(); it can be combined with other sort columns by
     * chaining after the direction.
     */
    @PublicAPI
    OrderByColumnQuery applicationId();

    @PublicAPI
    OrderByColumnQuery taskId();

    /**
     * eventId is filtered as a string column in where(), not an integer one, so sorting on it
     * compares text values.
     */
    @PublicAPI
    OrderByColumnQuery eventId();

    /**
     * state is filtered with the integer builder in where(), so its sort key is the stored numeric
     * value.
     */
    @PublicAPI
    OrderByColumnQuery state();

    /**
     * Timestamp sort column; it pairs with the date range filters in where(), which avoid exact
     * equality on dates.
     */
    @PublicAPI
    OrderByColumnQuery eventTimestamp();

    /**
     * Also a date column in where(), where isNull() or isNotNull() is the only way to test for a
     * missing timeout.
     */
    @PublicAPI
    OrderByColumnQuery timeoutTimestamp();

    /**
     * Filtered as a string column, unlike taskStartId, which is filtered as an integer.
     */
    @PublicAPI
    OrderByColumnQuery timeoutTaskStartElementId();

    @PublicAPI
    OrderByColumnQuery timeoutAction();

    /**
     * Filtered as a string column in where(); the deprecated ordering comparisons for strings warn
     * against large object columns.
     */
    @PublicAPI
    OrderByColumnQuery additionalInformation();

  }

  /**
   * Builder state specifying the order direction of a sorted column.
   */
  @PublicAPI
  interface OrderByColumnQuery extends OrderByQuery {

    /**
     * The plain ascending() and descending() say nothing about NULL rows. Use a NullFirst or
     * NullLast variant when the position of rows without a value must be fixed.
     */
    @PublicAPI
    OrderByQuery ascending();

    /**
     * Ascending, with NULL rows placed before all rows that have a value.
     */
    @PublicAPI
    OrderByQuery ascendingNullFirst();

    /**
     * Ascending, with NULL rows placed after all rows that have a value.
     */
    @PublicAPI
    OrderByQuery ascendingNullLast();

    /**
     * The return type is OrderByQuery, not OrderByColumnQuery, so a column takes exactly one
     * direction. The next step is another column or execution.
     */
    @PublicAPI
    OrderByQuery descending();

    /**
     * Descending, with NULL rows placed first.
     */
    @PublicAPI
    OrderByQuery descendingNullFirst();

    /**
     * Descending, with NULL rows placed last.
     */
    @PublicAPI
    OrderByQuery descendingNullLast();

  }

  /**
   * Builder state for order direction criterias already specified.
   */
  @PublicAPI
  interface OrderByQuery extends IntermediateEventQuery, IOrderByQueryColumns {

  }

  /**
   * Filter builder specific {@link IIntermediateEvent} columns.
   */
  @PublicAPI
  interface IFilterableColumns {

    /**
     * <i>NOT</i> expression, filtering all intermediate events that do <b>NOT</b> match the
     * filter part.
     *
     * <p>This is a more elegant alternative to <i>Anti-Joins</i>.</p>
     *
     * <p>Passing <code>null</code> will raise an exception for NOT clause.</p>
     * <p>Empty argument clause will be ignored.</p>
     *
     * @param subFilterQuery a child query filter predicate used for the NOT operation
     *
     * @return a new query (middle step) with additionally added NOT filter choice
     */
    @PublicAPI
    FilterQuery not(IntermediateEventQuery subFilterQuery);

    /**
     * Integer columns offer int and long overloads plus isIn and isNotIn. Because
     * IIntegerColumnFilterQuery extends IPatternColumnFilterQuery, the LIKE operators are offered
     * here too, although their docs point numbers to isEqual.
     */
    @PublicAPI
    IIntegerColumnFilterQuery intermediateEventId();

    /**
     * Integer builder: use isIn(...) to match several start ids in one predicate instead of
     * chaining or() calls.
     */
    @PublicAPI
    IIntegerColumnFilterQuery taskStartId();

    @PublicAPI
    IIntegerColumnFilterQuery securitySystemId();

    @PublicAPI
    IIntegerColumnFilterQuery applicationId();

    @PublicAPI
    IIntegerColumnFilterQuery taskId();

    /**
     * Despite its name, eventId gets the string builder, so only equality, LIKE and null checks
     * apply. There is no isIn for it.
     */
    @PublicAPI
    IStringColumnFilterQuery eventId();

    /**
     * state is compared as an integer; isIn(...) matches several states in one predicate.
     */
    @PublicAPI
    IIntegerColumnFilterQuery state();

    /**
     * Date columns offer only range comparisons and null checks. Their isEqual and isNotEqual are
     * deprecated because date precision differs between databases, so exact instants should be
     * bounded with >= and <.
     */
    @PublicAPI
    IDateColumnFilterQuery eventTimestamp();

    /**
     * Same date builder as eventTimestamp; it has no LIKE operators because IDateColumnFilterQuery
     * extends only IColumnFilterQuery.
     */
    @PublicAPI
    IDateColumnFilterQuery timeoutTimestamp();

    /**
     * String builder here, while taskStartId uses the integer builder; the two id columns take
     * different argument types.
     */
    @PublicAPI
    IStringColumnFilterQuery timeoutTaskStartElementId();

    /**
     * Integer builder; the value is compared as the stored number.
     */
    @PublicAPI
    IIntegerColumnFilterQuery timeoutAction();

    /**
     * String builder; once the deprecated ordering comparisons are removed, only equality, LIKE
     * and null checks remain for this column.
     */
    @PublicAPI
    IStringColumnFilterQuery additionalInformation();

  }

  /**
   * Fluent interface to link filter expressions
   *
   */
  @PublicAPI
  interface IFilterLink {

    /**
     * <i>AND</i> expression, for adding further filter predicates applied <b>onto the result</b> of the previous
     * filter expression.
     *
     * <p>Use this method to add further <i>alternative join filter</i> conditions.</p>
     *
     * <p>Do <b>not</b> use this method to add further <i>normal filter</i> conditions. Use {@link #andOverall()}
     * instead.</p>
     *
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    FilterQuery and();

    /**
     * <i>AND</i> expression, for adding further filter predicates applied <b>onto the result</b> of the previous
     * filter expression - right from the beginning (all previous filter conditions will be applied too)
     *
     * <p>Use this method to add further <i>alternative join filter</i> conditions.</p>
     *
     * <p>Do <b>not</b> use this method to add further <i>normal filter</i> conditions. Use
     * {@link #andOverall(IntermediateEventQuery)} instead.</p>
     *
     * @param subQuery a sub query (where condition, group by and having clause will be used) applied to
     *        the result of this query
     * @return a new query (middle step) with logical "AND subQuery" linked to the current filter
     *         predicate.
     *
     */
    @PublicAPI
    FilterLink and(IntermediateEventQuery subQuery);

    /**
     * <i>AND OVERALL</i> expression, for adding further filter predicates applied <b>on the overall query</b> (as if the
     * filter
     * criterias would be definied when initializing the query).
     *
     * <p>
     * Use this method to add further <i>normal filter</i> conditions (e.g. checking another column).
     * </p>
     *
     * <p>
     * Do <b>not</b> use this method to add further <i>alternative join</i> filter conditions (e.g. <code>or</code>
     * another value of an already checked column to build an <code>in</code> predicate). Use {@link #and()} instead.
     * </p>
     *
     * <p>
     * Anyhow if your "filter predicate groups" will be too complex for the optimizer (and therefor when executing the
     * SQL for the optimizer as <i>cost table</i>), the optmizer will be disabled gracefully. Therefor depending on your
     * query (size) you may experience a decreased query performance when using this already "too narrow" filter
     * predicates.
     * </p>
     *
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    FilterQuery andOverall();

    /**
     * <i>OR</i> expression, for adding further <i>alternative</i> filter predicates applied <b>onto the result</b> of
     * the previous
     * filter expression.
     *
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    FilterQuery or();

    /**
     * <i>AND OVERALL</i> expression, for adding further filter predicates applied <b>on the overall query</b> (as if the
     * filter
     * criterias would be definied when initializing the query).
     *
     * <p>
     * Use this method to add further <i>normal filter</i> conditions (e.g. checking another column).
     * </p>
     *
     * <p>
     * Do <b>not</b> use this method to add further <i>alternative join</i> filter conditions (e.g. <code>or</code>
     * another value of an already checked column to build an <code>in</code> predicate). Use {@link #and(IntermediateEventQuery)} instead.
     * </p>
     *
     * <p>
     * Another difference to the <code>andOverall()</code> method on the {@link FilterQuery} is that with <u>a nested
     * query</u>
     * you may exeed the limitation of single additional filter criteria after the <code>andOverall()</code>.
     * </p>
     *
     * <p>
     * Anyhow if your "filter predicate groups" will be too complex for the optimizer (and therefor when executing the
     * SQL for the optimizer as <i>cost table</i>), the optmizer will be disabled gracefully. Therefor depending on your
     * query (size) you may experience a decreased query performance when using this already "too narrow" filter
     * predicates.
     * </p>
     *
     * @param subQuery a sub query (where condition, group by and having clause will be used) applied to
     *        the overall query of this root query
     * @return a new query (middle step) with logical "AND subQuery" linked to the current filter
     *         predicate.
     *
     */
    @PublicAPI
    FilterLink andOverall(IntermediateEventQuery subQuery);

    /**
     * <i>OR</i> expression, for adding further <i>alternative</i> filter predicates applied <b>onto the result</b> of
     * the previous
     * filter expression.
     *
     * @param subQuery a sub query (where condition, group by and having clause will be used) applied to
     *        the overall query of this root query
     * @return a new query (middle step) with logical "OR subQuery" linked to the current filter predicate.
     *
     */
    @PublicAPI
    FilterLink or(IntermediateEventQuery subQuery);

  }

  /**
   * Fluent interface to add further filter predicates for <i>string</i> comparisons.
   *
   */
  @PublicAPI
  interface IStringColumnFilterQuery extends IPatternColumnFilterQuery {

    /**
     * Returns FilterLink, not FilterQuery, so a further predicate must be introduced with and(),
     * or() or andOverall() first.
     */
    @PublicAPI
    FilterLink isEqual(String value);

    /**
     * Counterpart of isEqual that ignores letter case, for values whose stored case is not known.
     */
    @PublicAPI
    FilterLink isEqualIgnoreCase(String value);

    /**
     * Exact inequality; rows whose column is NULL are tested separately with isNull().
     */
    @PublicAPI
    FilterLink isNotEqual(String value);

    /**
     * Inequality that ignores letter case; it pairs with isEqualIgnoreCase.
     */
    @PublicAPI
    FilterLink isNotEqualIgnoreCase(String value);

    /**
     * Do not use on (large) object columns such as <CODE>CLOB</CODE>s and <CODE>BLOB</CODE>s.
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isGreaterThan(String value);

    /**
     * Do not use on (large) object columns such as <CODE>CLOB</CODE>s and <CODE>BLOB</CODE>s.
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isGreaterOrEqualThan(String value);

    /**
     * Do not use on (large) object columns such as <CODE>CLOB</CODE>s and <CODE>BLOB</CODE>s.
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isLowerThan(String value);

    /**
     * Do not use on (large) object columns such as <CODE>CLOB</CODE>s and <CODE>BLOB</CODE>s.
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isLowerOrEqualThan(String value);

  }

  /**
   * Fluent interface to add further filter predicates for <i>LIKE</i> comparisons.
   *
   */
  @PublicAPI
  interface IPatternColumnFilterQuery extends IColumnFilterQuery {

    /**
     * Uses SQLs <code>LIKE</code> operator for text pattern comparisons with <b>CASE SENSITIVE</b> comparisons (of the
     * backend
     * persistence system).
     *
     * <p>
     * Do <b>not</b> use this method to filter <b>numbers</b>, <b>booleans</b> or other <b>non text</b> properties.
     * Instead you may use the <code>isEqual()</code> method.
     * </p>
     *
     * <p>
     * Depending on your used persistence store (in case you may want to use a db2 database) the used LIKE behavior will
     * depend
     * on the <b>case sensitive mode</b> of the DB installation.
     * You may <b>not</b> find all results. Please refer to http://www-01.ibm.com/support/knowledgecenter/SSEPGG_9.7/
     * com.ibm.db2.luw.admin.dbobj.doc/doc/c0006035.html for further information on the <i>codepages</i> (see row
     * <code>UPPER/LOWER</code>)
     * </p>
     *
     * @param value the text pattern to be used for comparisons.
     *
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    FilterLink isLike(String value);

    /**
     * Uses SQLs <code>LIKE</code> operator for text pattern comparisons with <b>CASE INSENSITIVE</b> comparisons (of
     * the
     * backend
     * persistence system).
     *
     * <p>
     * Do <b>not</b> use this method to filter <b>numbers</b>, <b>booleans</b> or other <b>non text</b> properties.
     * Instead you may use the <code>isEqual()</code> method.
     * </p>
     *
     * @param value the text pattern to be used for comparisons.
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isLikeIgnoreCase(String value);

    /**
     * Uses SQLs <code>NOT LIKE</code> operator for text pattern comparisons with <b>CASE SENSITIVE</b> comparisons (of
     * the
     * backend
     * persistence system).
     *
     * <p>
     * Do <b>not</b> use this method to filter <b>numbers</b>, <b>booleans</b> or other <b>non text</b> properties.
     * Instead you may use the <code>isEqual()</code> method.
     * </p>
     *
     * <p>
     * Depending on your used persistence store (in case you may want to use a db2 database) the used NOT LIKE behavior
     * will depend
     * on the <b>case sensitive mode</b> of the DB installation.
     * You may <b>not</b> find all results. Please refer to http://www-01.ibm.com/support/knowledgecenter/SSEPGG_9.7/
     * com.ibm.db2.luw.admin.dbobj.doc/doc/c0006035.html for further information on the <i>codepages</i> (see row
     * <code>UPPER/LOWER</code>)
     * </p>
     *
     * @param value the text pattern to be used for comparisons.
     *
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    FilterLink isNotLike(String value);

    /**
     * Uses SQLs <code>NOT LIKE</code> operator for text pattern comparisons with <b>CASE INSENSITIVE</b> comparisons
     * (of the
     * backend
     * persistence system).
     *
     * <p>
     * Do <b>not</b> use this method to filter <b>numbers</b>, <b>booleans</b> or other <b>non text</b> properties.
     * Instead you may use the <code>isEqual()</code> method.
     * </p>
     *
     * @param value the text pattern to be used for comparisons.
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isNotLikeIgnoreCase(String value);

  }

  /**
   * Fluent interface to add further number filter predicates for <i>numeric</i> comparisons.
   *
   */
  @PublicAPI
  interface INumberColumnFilterQuery extends IPatternColumnFilterQuery {

    /**
     * Takes a boxed Number, so any numeric wrapper is accepted. This interface and
     * IIntegerColumnFilterQuery are siblings under IPatternColumnFilterQuery and do not share
     * these overloads.
     */
    @PublicAPI
    FilterLink isEqual(Number value);

    @PublicAPI
    FilterLink isNotEqual(Number value);

    /**
     * Inclusive lower bound; isGreaterThan above is the exclusive form.
     */
    @PublicAPI
    FilterLink isGreaterThan(Number value);

    @PublicAPI
    FilterLink isGreaterOrEqualThan(Number value);

    /**
     * Exclusive upper bound; isLowerOrEqualThan below is the inclusive form.
     */
    @PublicAPI
    FilterLink isLowerThan(Number value);

    @PublicAPI
    FilterLink isLowerOrEqualThan(Number value);

  }

  /**
   * Fluent interface to add further number filter predicates for <i>Long</i>/<i>int</i> comparisons.
   */
  @PublicAPI
  interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery {

    /**
     * Adds a filter: Get all intermediate events that have exactly this given id
     *
     * @param value the exact intermediate event id expected in the result
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isEqual(int value);

    /**
     * Adds a filter: Get all intermediate events that have exactly this given id
     *
     * @param value the exact intermediate event id expected in the result
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isEqual(long value);

    /**
     * Adds a filter: Get all intermediate events that do not have this given id
     *
     * @param value the exact intermediate event id not expected in the result
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isNotEqual(int value);

    /**
     * Adds a filter: Get all intermediate events that do not have this given id
     *
     * @param value the exact intermediate event id not expected in the result
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isNotEqual(long value);

    /**
     * Adds a filter: Get all intermediate events that have an id greater than this value
     *
     * @param value the value for the &gt; filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isGreaterThan(int value);

    /**
     * Adds a filter: Get all intermediate events that have an id greater than this value
     *
     * @param value the value for the &gt; filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isGreaterThan(long value);

    /**
     * Adds a filter: Get all intermediate events that have an id greater or equal than this value
     *
     * @param value the value for the &gt;= filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(int value);

    /**
     * Adds a filter: Get all intermediate events that have an id greater or equal than this value
     *
     * @param value the value for the &gt;= filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(long value);

    /**
     * Adds a filter: Get all intermediate events that have an id lower than this value
     *
     * @param value the value for the &lt; filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isLowerThan(int value);

    /**
     * Adds a filter: Get all intermediate events that have an id lower than this value
     *
     * @param value the value for the &lt; filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isLowerThan(long value);

    /**
     * Adds a filter: Get all intermediate events that have an id lower or equal than this value
     *
     * @param value the value for the &lt;= filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(int value);

    /**
     * Adds a filter: Get all intermediate events that have an id lower or equal than this value
     *
     * @param value the value for the &lt;= filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(long value);

    /**
     * Adds a filter: Get all intermediate events that have an id list which contains one of these values
     *
     * @param values the values for the in filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isIn(long... values);

    /**
     * Adds a filter: Get all intermediate events that have an id list which contains one of these values
     *
     * @param values the values for the in filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isIn(List<Long> values);

    /**
     * Adds a filter: Get all intermediate events that have an id list which does not contain any of these values
     *
     * @param values the values for the not in filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isNotIn(long... values);

    /**
     * Adds a filter: Get all intermediate events that have an id list which does not contain any of these values
     *
     * @param values the values for the not in filter
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isNotIn(List<Long> values);
  }

  /**
   * Fluent interface to add further filter predicates for <i>boolean</i> comparisons.
   *
   */
  @PublicAPI
  interface IBoolFilterQuery {

    /**
     * Compares if the column is exactly the given boolean value.
     *
     * @param value the boolean value for comparison
     *
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    FilterLink is(boolean value);

    /**
     * Compares if the column contains <code>true</code>.
     *
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    default FilterLink isTrue() {
      // Default method routed through is(boolean), so implementations only supply is(). Overriding
      // isTrue on its own would let the two disagree.
      return is(true);
    }

    /**
     * Compares if the column contains <code>false</code>.
     *
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    default FilterLink isFalse() {
      // Routed through is(false) for the same reason as isTrue().
      return is(false);
    }

  }

  /**
   * Fluent interface to check for <code>NULL</code>/<code>NOT NULL</code> column values in filter predicates.
   *
   */
  @PublicAPI
  interface IColumnFilterQuery {

    /**
     * Every column builder inherits this. The integer overloads take primitives and cannot express
     * a missing value, so NULL can be tested only here.
     */
    @PublicAPI
    FilterLink isNull();

    /**
     * Matches rows whose column has any value; it is the complement of isNull().
     */
    @PublicAPI
    FilterLink isNotNull();

  }

  /**
   * Fluent interface to add further date filter predicates for <i>date between</i> comparisons.
   *
   */
  @PublicAPI
  interface IDateColumnFilterQuery extends IColumnFilterQuery {

    /**
     * Please note: There could be rounding issues due to having different precisions of date columns in different database vendors. Please avoid equal checks and use
     * {@link #isGreaterOrEqualThan(Date)} or {@link #isLowerOrEqualThan(Date)} instead.
     *
     * @param value value
     * @return filter query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isEqual(Date value);

    /**
     * Please note: There could be rounding issues due to having different precisions of date columns in different database vendors. Please avoid not equal checks and use
     * {@link #isGreaterThan(Date)} or {@link #isLowerThan(Date)} instead.
     *
     * @param value value
     * @return filter query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isNotEqual(Date value);

    /**
     * @param value the value to be used for the filter
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    FilterLink isGreaterThan(Date value);

    /**
     * @param value the value to be used for the filter
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Date value);

    /**
     * @param value the value to be used for the filter
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    FilterLink isLowerThan(Date value);

    /**
     * @param value the value to be used for the filter
     * @return a new query (middle step) with additionally added filter choice
     *
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Date value);

  }

  /**
   * Builder state specifying the filter of a query. Liste filterable columns and lets you link filter expressions.
   */
  @PublicAPI
  interface IFilterQuery extends IFilterableColumns, IFilterLink {

  }

  /**
   * Builder state for filter criterias already specified. lets you link filter expressions.
   */
  @PublicAPI
  interface FilterLink extends IntermediateEventQuery, IFilterLink {

  }

  /**
   * Builder state for filter criterias already specified. lets you add filter expressions.
   */
  @PublicAPI
  interface FilterQuery extends FilterLink, IFilterQuery {

  }
}
