package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.workflow.query.impl.SignalEventQueryImpl;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;

import java.util.Date;
import java.util.List;

/**
 * A signal is an event that is send and received globally in the current ivy system.
 * <p>
 * This interface can be used to query signal events.
 * </p>
 */
@PublicAPI
public interface SignalEventQuery extends Query<ISignalEvent> {

  /**
   * Creates a new query to retrieve signal events.
   *
   * @return a new built query
   */
  @PublicAPI
  static SignalEventQuery create() {
    // Construction is delegated to SignalEventQueryImpl in the impl package, which also chooses
    // the executor for the query.
    return SignalEventQueryImpl.create();
  }

  /**
   * Create a query on top of a query executor
   *
   * @param executor the executor
   * @return the query
   */
  static SignalEventQuery create(IQueryExecutor<ISignalEvent> executor) {
    // Interface static methods are implicitly public in Java, so this overload can be called from
    // anywhere despite having no @PublicAPI marker. The same fluent query runs through the
    // executor the caller passes in.
    return SignalEventQueryImpl.create(executor);
  }

  /**
   * Since FilterLink, OrderByQuery, GroupByQuery and AggregationQuery all extend SignalEventQuery,
   * the executor can be reached from any builder state.
   */
  @PublicAPI
  IFluentQueryExecutor<ISignalEvent> executor();

  /**
   * Use this method in order to reduce the query result to one specific aggregated value.
   *
   * @return an aggregation on all signal events matching the current filter predicate
   */
  @PublicAPI
  IAggregationQuery aggregate();

  /**
   * Defines in which column the query result should be grouped by
   *
   * @return the next possible builder states
   */
  @PublicAPI
  IGroupByQueryColumns groupBy();

  /**
   * Sort the query result by {@link ISignalEvent} column values. Sorted query results have their own, alternative paging functions.
   *
   * @return the next possible builder states
   */
  @PublicAPI
  IOrderByQueryColumns orderBy();

  /**
   * Filter the query result with {@link ISignalEvent} column value equations.
   *
   * @return the next possible builder states
   */
  @PublicAPI
  IFilterQuery where();

  /**
   * Fluent interface to specify which aggregated values of SignalEventQuery
   */
  @PublicAPI
  interface IAggregationQuery {

    /**
     * <p>Counts the rows of the first grouped column (or any or the first filter column in case you are no grouping).</p>
     *
     * <b>Do not use this for pagination! The result may not be stable!</b>
     *
     * @return a new SignalEventQuery instance that is aggregated on row count level
     */
    @PublicAPI
    AggregationQuery countRows();

    /**
     * Deprecated for removal like most aggregates here. Only countRows(), minSentTimestamp() and
     * maxSentTimestamp() remain without deprecation.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minSignalEventId();

    /**
     * AggregationQuery extends IAggregationQuery, so further aggregates can be chained after this
     * one before execution.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxSignalEventId();

    /**
     * Minimum over signalCode, which where() filters with the string builder.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minSignalCode();

    /**
     * Maximum over the string column signalCode; deprecated for removal like minSignalCode().
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxSignalCode();

    /**
     * You can not benefit from index optimization if you use functions on columns (for example AVG, MIN, MAX).
     *
     * @return a new SignalEventQuery instance that is aggregated on <code>sent timestamp</code>
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery avgSentTimestamp();

    /**
     * This query benefits from index optimization.
     *
     * @return a new SignalEventQuery instance that is aggregated on <code>sent timestamp</code>
     */
    @PublicAPI
    AggregationQuery minSentTimestamp();

    /**
     * This query benefits from index optimization.
     *
     * @return a new SignalEventQuery instance that is aggregated on <code>sent timestamp</code>
     */
    @PublicAPI
    AggregationQuery maxSentTimestamp();

    /**
     * Calculates the min. value of the user name
     *
     * @return a new SignalEventQuery instance that is aggregated on <code>sent by user name</code>
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minSentByUserName();

    /**
     * Calculates the max. value of the user name
     *
     * @return a new SignalEventQuery instance that is aggregated on <code>sent by user name</code>
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxSentByUserName();

    /**
     * Calculates the the sum of user ids
     *
     * @return a new SignalEventQuery instance that is aggregated by <code>the sum of sent by user id</code>
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery sumSentByUserId();

    /**
     * You can not benefit from index optimization if you use functions on columns (for example AVG, MIN, MAX).
     *
     * @return a new SignalEventQuery instance that is aggregated on <code>sent by user id</code>
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery avgSentByUserId();

    /**
     * You can not benefit from index optimization if you use functions on columns (for example AVG, MIN, MAX).
     *
     * @return a new SignalEventQuery instance that is aggregated on <code>sent by user id</code>
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minSentByUserId();

    /**
     * You can not benefit from index optimization if you use functions on columns (for example AVG, MIN, MAX).
     *
     * @return a new SignalEventQuery instance that is aggregated on <code>sent by user id</code>
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxSentByUserId();

    /**
     * Calculates the min. process element PID
     *
     * @return a new SignalEventQuery instance that is aggregated on <code>sent by process element pid</code>
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minSentByProcessElementPid();

    /**
     * Calculates the max. process element PID
     *
     * @return a new SignalEventQuery instance that is aggregated on <code>sent by process element pid</code>
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxSentByProcessElementPid();

  }

  /**
   * Builder state specifying which columns to group by in a {@link SignalEventQuery}
   */
  @PublicAPI
  interface GroupByQuery extends SignalEventQuery, IGroupByQueryColumns {

  }

  /**
   * Additionally collected values in an {@link AggregationQuery}
   */
  @PublicAPI
  interface AggregationQuery extends SignalEventQuery, IAggregationQuery {

  }

  /**
   * Fluent interface to order {@link SignalEventQuery} results
   */
  @PublicAPI
  interface IOrderByQueryColumns {

    /**
     * Each sort column returns OrderByColumnQuery, which already extends OrderByQuery. A direction
     * is therefore optional, and more sort columns can follow directly.
     */
    @PublicAPI
    OrderByColumnQuery signalEventId();

    @PublicAPI
    OrderByColumnQuery securitySystemId();

    @PublicAPI
    OrderByColumnQuery applicationId();

    /**
     * signalCode is filtered as a string, so sorting on it compares text values.
     */
    @PublicAPI
    OrderByColumnQuery signalCode();

    /**
     * Sent timestamp is a date column; its min and max aggregates are the ones documented as
     * benefiting from index optimization.
     */
    @PublicAPI
    OrderByColumnQuery sentTimestamp();

    /**
     * sentById is filtered as a string, while sentByUserId is filtered as an integer; they are
     * different columns.
     */
    @PublicAPI
    OrderByColumnQuery sentById();

    /**
     * String column; its min and max aggregates are deprecated, but sorting on it remains
     * available.
     */
    @PublicAPI
    OrderByColumnQuery sentByUserName();

    /**
     * Filtered as an integer column in where(); its sum, average, min and max aggregates are all
     * deprecated.
     */
    @PublicAPI
    OrderByColumnQuery sentByUserId();

    @PublicAPI
    OrderByColumnQuery sentByTaskId();

    /**
     * sentByProcessElementPid is filtered as a string in where().
     */
    @PublicAPI
    OrderByColumnQuery sentByProcessElementPid();

  }

  /**
   * Builder state specifying which order direction is used for a specific sort column of a {@link SignalEventQuery}
   */
  @PublicAPI
  interface OrderByColumnQuery extends OrderByQuery {

    /**
     * The plain ascending() and descending() say nothing about NULL rows. Use a NullFirst or
     * NullLast variant when their position must be fixed.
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
     * The return type is OrderByQuery, so a column takes one direction. The next step is another
     * sort column or execution.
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
  interface OrderByQuery extends SignalEventQuery, IOrderByQueryColumns {

  }

  /**
   * Fluent interface to specify the aggregation attribute during grouping {@link SignalEventQuery} results.
   *
   * @see SignalEventQuery#groupBy()
   */
  @PublicAPI
  interface IGroupByQueryColumns {

    /**
     * Grouping by the id column is deprecated for removal. GroupByQuery extends
     * IGroupByQueryColumns, so several grouping columns can be chained.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery signalEventId();

    /**
     * countRows() counts the rows of the first grouped column, so the column named first here
     * decides what is counted.
     */
    @PublicAPI
    GroupByQuery securitySystemId();

    /**
     * Groups per application; combined with countRows() it yields one count per application value.
     */
    @PublicAPI
    GroupByQuery applicationId();

    /**
     * Grouping by signalCode with countRows() gives a count per code. As the first grouped column,
     * it decides what countRows() counts.
     */
    @PublicAPI
    GroupByQuery signalCode();

    /**
     * Deprecated for removal; no other timestamp grouping column is offered.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery sentTimestamp();

    /**
     * Groups on the string sender id, a different column from sentByUserId below.
     */
    @PublicAPI
    GroupByQuery sentById();

    /**
     * Groups on the sender's user name, a string column.
     */
    @PublicAPI
    GroupByQuery sentByUserName();

    /**
     * Groups on the integer user id of the sender.
     */
    @PublicAPI
    GroupByQuery sentByUserId();

    /**
     * Groups on the integer id of the sending task.
     */
    @PublicAPI
    GroupByQuery sentByTaskId();

    /**
     * Groups on the process element pid, which where() filters as a string.
     */
    @PublicAPI
    GroupByQuery sentByProcessElementPid();

  }

  /**
   * Filter builder specific {@link ISignalEvent} columns.
   */
  @PublicAPI
  interface IFilterableColumns {

    /**
     * <i>NOT</i> expression, filtering all cases that does <b>NOT</b> match the filter part. This is a more elegant alternative to <i>Anti-Joins</i>.
     * <p>
     * Passing <code>null</code> will raise an exception for NOT clause. Empty argument clause will be ignored.
     * </p>
     *
     * @param subFilterQuery a child query filter predicate used from association verb 'NOT'
     * @return the next possible builder states
     */
    @PublicAPI
    FilterQuery not(SignalEventQuery subFilterQuery);

    /**
     * Integer builder with int and long overloads plus isIn and isNotIn. It also inherits LIKE,
     * which the pattern docs advise against for numbers.
     */
    @PublicAPI
    IIntegerColumnFilterQuery signalEventId();

    /**
     * Integer builder; isIn(...) matches several security systems in one predicate.
     */
    @PublicAPI
    IIntegerColumnFilterQuery securitySystemId();

    @PublicAPI
    IIntegerColumnFilterQuery applicationId();

    /**
     * String builder: exact match, case-insensitive match or LIKE. The deprecated ordering
     * comparisons carry a warning against large object columns.
     */
    @PublicAPI
    IStringColumnFilterQuery signalCode();

    /**
     * Date builder: only range comparisons and null checks. Equality is deprecated because date
     * precision varies between databases, so exact instants should be bounded with >= and <.
     */
    @PublicAPI
    IDateColumnFilterQuery sentTimestamp();

    /**
     * String builder, although the neighbouring sentByUserId and sentByTaskId use the integer
     * builder.
     */
    @PublicAPI
    IStringColumnFilterQuery sentById();

    /**
     * String builder; use isEqualIgnoreCase or isLikeIgnoreCase when the stored case of the name
     * is not known.
     */
    @PublicAPI
    IStringColumnFilterQuery sentByUserName();

    /**
     * Integer builder; use isNull() to find signals with no sending user, since the overloads take
     * primitives.
     */
    @PublicAPI
    IIntegerColumnFilterQuery sentByUserId();

    /**
     * Integer builder; isIn(...) selects signals sent by several tasks in one predicate.
     */
    @PublicAPI
    IIntegerColumnFilterQuery sentByTaskId();

    /**
     * String builder, so pids are compared as text, not as numbers.
     */
    @PublicAPI
    IStringColumnFilterQuery sentByProcessElementPid();

  }

  /**
   * Builder state specifying the filter of a query. List filterable columns and lets you link filter expressions.
   */
  @PublicAPI
  interface IFilterQuery extends IFilterableColumns, IFilterLink {

  }

  /**
   * Fluent interface to link filter expressions
   */
  @PublicAPI
  interface IFilterLink {

    /**
     * <i>AND</i> expression, for adding further filter predicates applied <b>onto the result</b> of the previous filter expression.
     * <p>
     * Use this method to add further <i>alternative join filter</i> conditions.
     * Do <b>not</b> use this method to add further <i>normal filter</i> conditions. Use {@link #andOverall()} instead.
     * </p>
     *
     * @return the next possible builder state
     */
    @PublicAPI
    FilterQuery and();

    /**
     * <i>AND</i> expression, for adding further filter predicates applied <b>onto the result</b> of the previous filter expression - right from the beginning (all previous filter conditions will be applied
     * too)
     * <p>
     * Use this method to add further <i>alternative join filter</i> conditions.
     * Do <b>not</b> use this method to add further <i>normal filter</i> conditions. Use {@link #andOverall(SignalEventQuery)} instead.
     * </p>
     *
     * @param subQuery a sub query (where condition, group by and having clause will be used) applied to
     *          the result of this query
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink and(SignalEventQuery subQuery);

    /**
     * <i>AND OVERALL</i> expression, for adding further filter predicates applied <b>on the overall query</b> (as if the filter criterias would be definied when initializing the query).
     * <p>
     * Use this method to add further <i>normal filter</i> conditions (e.g. checking another column).
     * Do <b>not</b> use this method to add further <i>alternative join</i> filter conditions (e.g. <code>or</code>
     * another value of an already checked column to build an <code>in</code> predicate). Use {@link #and()} instead.
     * </p>
     * <p>
     * Anyhow if your "filter predicate groups" will be too complex for the optimizer (and therefore when executing the
     * SQL for the optimizer as <i>cost table</i>), the optimizer will be disabled gracefully. Therefore depending on
     * your query (size) you may experience a decreased query performance when using this already "too narrow" filter
     * predicates.
     * </p>
     *
     * @return the next possible builder state
     */
    @PublicAPI
    FilterQuery andOverall();

    /**
     * <i>AND OVERALL</i> expression, for adding further filter predicates applied <b>on the overall query</b> (as if the filter criterias would be definied when initializing the query).
     * <p>
     * Use this method to add further <i>normal filter</i> conditions (e.g. checking another column).
     * Do <b>not</b> use this method to add further <i>alternative join</i> filter conditions (e.g. <code>or</code>
     * another value of an already checked column to build an <code>in</code> predicate). Use {@link #and(SignalEventQuery)} instead.
     * </p>
     * <p>
     * Another difference to the <code>andOverall()</code> method on the {@link FilterQuery} is that with <u>a nested query</u>
     * you may exeed the limitation of single additional filter criteria after the <code>andOverall()</code>.
     * </p>
     * <p>
     * Anyhow if your "filter predicate groups" will be too complex for the optimizer (and therefore when executing the
     * SQL for the optimizer as <i>cost table</i>), the optimizer will be disabled gracefully. Therefore depending on
     * your query (size) you may experience a decreased query performance when using this already "too narrow" filter
     * predicates.
     * </p>
     *
     * @param subQuery a sub query (where condition, group by and having clause will be used) applied to
     *          the overall query of this root query
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink andOverall(SignalEventQuery subQuery);

    /**
     * <i>OR</i> expression, for adding further <i>alternative</i> filter predicates applied <b>onto the result</b> of the previous filter expression.
     *
     * @return the next possible builder state
     */
    @PublicAPI
    FilterQuery or();

    /**
     * <i>OR</i> expression, for adding further <i>alternative</i> filter predicates applied <b>onto the result</b> of the previous filter expression.
     *
     * @param subQuery a sub query (where condition, group by and having clause will be used) applied to
     *          the overall query of this root query
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink or(SignalEventQuery subQuery);

  }

  /**
   * Builder state for filter criterias already specified. Lets you link filter expressions.
   */
  @PublicAPI
  interface FilterLink extends SignalEventQuery, IFilterLink {

  }

  /**
   * Builder state for filter criterias already specified. Lets you add filter expressions.
   */
  @PublicAPI
  interface FilterQuery extends FilterLink, IFilterQuery {

  }

  /**
   * Fluent interface to add further number filter predicates for <i>Long</i>/<i>int</i> comparisons.
   */
  @PublicAPI
  interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery {

    /**
     * Adds a filter: Get all signal events that have exactly this given id
     *
     * @param value the exact signal id expected in the result
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isEqual(int value);

    /**
     * Adds a filter: Get all signal events that have exactly this given id
     *
     * @param value the exact signal id expected in the result
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isEqual(long value);

    /**
     * Adds a filter: Get all signal events that do not have this given id
     *
     * @param value the exact signal id not expected in the result
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isNotEqual(int value);

    /**
     * Adds a filter: Get all signal events that do not have this given id
     *
     * @param value the exact signal id not expected in the result
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isNotEqual(long value);

    /**
     * Adds a filter: Get all signal events that have an id greater than this value
     *
     * @param value the value for the &gt; filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isGreaterThan(int value);

    /**
     * Adds a filter: Get all signal events that have an id greater than this value
     *
     * @param value the value for the &gt; filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isGreaterThan(long value);

    /**
     * Adds a filter: Get all signal events that have an id greater or equal than this value
     *
     * @param value the value for the &gt;= filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(int value);

    /**
     * Adds a filter: Get all signal events that have an id greater or equal than this value
     *
     * @param value the value for the &gt;= filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(long value);

    /**
     * Adds a filter: Get all signal events that have an id lower than this value
     *
     * @param value the value for the &lt; filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isLowerThan(int value);

    /**
     * Adds a filter: Get all signal events that have an id lower than this value
     *
     * @param value the value for the &lt; filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isLowerThan(long value);

    /**
     * Adds a filter: Get all signal events that have an id lower or equal than this value
     *
     * @param value the value for the &lt;= filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(int value);

    /**
     * Adds a filter: Get all signal events that have an id lower or equal than this value
     *
     * @param value the value for the &lt;= filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(long value);

    /**
     * Adds a filter: Get all signal events that have an id list which contains one of these values
     *
     * @param values the values for the in filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isIn(long... values);

    /**
     * Adds a filter: Get all signal events that have an id list which contains one of these values
     *
     * @param values the values for the in filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isIn(List<Long> values);

    /**
     * Adds a filter: Get all signal events that have an id list which does not contain any of these values
     *
     * @param values the values for the not in filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isNotIn(long... values);

    /**
     * Adds a filter: Get all signal events that have an id list which does not contain any of these values
     *
     * @param values the values for the not in filter
     * @return the next possible builder state
     */
    @PublicAPI
    FilterLink isNotIn(List<Long> values);
  }

  /**
   * Fluent interface to add further number filter predicates for <i>numeric</i> comparisons.
   */
  @PublicAPI
  interface INumberColumnFilterQuery extends IPatternColumnFilterQuery {

    /**
     * Takes a boxed Number, so any numeric wrapper is accepted. This interface does not inherit
     * the int and long overloads of IIntegerColumnFilterQuery; both only share
     * IPatternColumnFilterQuery.
     */
    @PublicAPI
    FilterLink isEqual(Number value);

    @PublicAPI
    FilterLink isNotEqual(Number value);

    /**
     * Exclusive lower bound; isGreaterOrEqualThan is the inclusive form.
     */
    @PublicAPI
    FilterLink isGreaterThan(Number value);

    @PublicAPI
    FilterLink isGreaterOrEqualThan(Number value);

    /**
     * Exclusive upper bound; isLowerOrEqualThan is the inclusive form.
     */
    @PublicAPI
    FilterLink isLowerThan(Number value);

    @PublicAPI
    FilterLink isLowerOrEqualThan(Number value);

  }

  /**
   * Fluent interface to add further filter predicates for <i>string</i> comparisons.
   */
  @PublicAPI
  interface IStringColumnFilterQuery extends IPatternColumnFilterQuery {

    /**
     * Returns FilterLink, so another predicate must be introduced with and(), or() or andOverall()
     * before naming the next column.
     */
    @PublicAPI
    FilterLink isEqual(String value);

    /**
     * Equality that ignores letter case, for values whose stored case is not known.
     */
    @PublicAPI
    FilterLink isEqualIgnoreCase(String value);

    /**
     * Exact inequality; rows where the column is NULL are tested with isNull() instead.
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
   * Fluent interface to check for <code>NULL</code>/<code>NOT NULL</code> column values in filter predicates.
   */
  @PublicAPI
  interface IColumnFilterQuery {

    /**
     * Inherited by the integer, string and date builders. The integer overloads take primitives,
     * so a missing value can be tested only here.
     */
    @PublicAPI
    FilterLink isNull();

    /**
     * Complement of isNull(): it matches rows whose column holds any value.
     */
    @PublicAPI
    FilterLink isNotNull();

  }

  /**
   * Fluent interface to add further filter predicates for <i>boolean</i> comparisons.
   */
  @PublicAPI
  interface IBoolFilterQuery {

    /**
     * Compares if the column is exactly the given boolean value.
     *
     * @param value the boolean value for comparison
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink is(boolean value);

    /**
     * Compares if the column contains <code>true</code>.
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    default FilterLink isTrue() {
      // Default method routed through is(true), so implementations only supply is(boolean).
      // Overriding isTrue separately would let the two disagree.
      return is(true);
    }

    /**
     * Compares if the column contains <code>false</code>.
     *
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    default FilterLink isFalse() {
      // Routed through is(false) for the same reason as isTrue().
      return is(false);
    }

  }

  /**
   * Fluent interface to add further filter predicates for <i>date between</i> comparisons.
   */
  @PublicAPI
  interface IDateColumnFilterQuery extends IColumnFilterQuery {

    /**
     * Please note: There could be rounding issues due to having different precisions of date columns in different database vendors. Please avoid equal checks and use
     * {@link #isGreaterOrEqualThan(Date)} or {@link #isLowerOrEqualThan(Date)} instead.
     *
     * @param value value
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isEqual(Date value);

    /**
     * Please note: There could be rounding issues due to having different precisions of date columns in different database vendors. Please avoid not equal checks and use
     * {@link #isGreaterThan(Date)} or {@link #isLowerThan(Date)} instead.
     *
     * @param value value
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isNotEqual(Date value);

    /**
     * Compares if the column contains a date value that is greater than the given date.
     *
     * @param value the value to be used for the filter
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isGreaterThan(Date value);

    /**
     * Compares if the column contains a date value that is greater or equal than the given date.
     *
     * @param value the value to be used for the filter
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Date value);

    /**
     * Compares if the column contains a date value that is lower than the given date.
     *
     * @param value the value to be used for the filter
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isLowerThan(Date value);

    /**
     * Compares if the column contains a date value that is lower or equal than the given date.
     *
     * @param value the value to be used for the filter
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Date value);

  }

  /**
   * Fluent interface to add further filter predicates for <i>LIKE</i> comparisons.
   */
  @PublicAPI
  interface IPatternColumnFilterQuery extends IColumnFilterQuery {

    /**
     * Uses SQLs <code>LIKE</code> operator for text pattern comparisons with <b>CASE SENSITIVE</b> comparisons (of the backend persistence system).
     * <p>
     * Do <b>not</b> use this method to filter <b>numbers</b>, <b>booleans</b> or other <b>non text</b> properties. Instead you may use the <code>isEqual()</code> method.
     * </p>
     * <p>
     * Depending on your used persistence store (in case you may want to use a db2 database) the used LIKE behavior will depend on the <b>case sensitive mode</b> of the DB installation. You may <b>not</b>
     * find all results. Please refer to http://www-01.ibm.com/support/knowledgecenter/SSEPGG_9.7/ com.ibm.db2.luw.admin.dbobj.doc/doc/c0006035.html for further information on the <i>codepages</i> (see
     * row
     * <code>UPPER/LOWER</code>)
     * </p>
     *
     * @param value the text pattern to be used for comparisons.
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isLike(String value);

    /**
     * Uses SQLs <code>LIKE</code> operator for text pattern comparisons with <b>CASE INSENSITIVE</b> comparisons (of the backend persistence system).
     * <p>
     * Do <b>not</b> use this method to filter <b>numbers</b>, <b>booleans</b> or other <b>non text</b> properties. Instead you may use the <code>isEqual()</code> method.
     * </p>
     * <p>
     * <b>Tip:</b> use <code>where().myColumn().isLikeIgnoreCase("yo%").and().myColumn().isLike("_YO%")</code> to sharpen results
     * </p>
     *
     * @param value the text pattern to be used for comparisons.
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isLikeIgnoreCase(String value);

    /**
     * Uses SQLs <code>NOT LIKE</code> operator for text pattern comparisons with <b>CASE SENSITIVE</b> comparisons (of the backend persistence system).
     * <p>
     * Do <b>not</b> use this method to filter <b>numbers</b>, <b>booleans</b> or other <b>non text</b> properties. Instead you may use the <code>isEqual()</code> method.
     * </p>
     * <p>
     * Depending on your used persistence store (in case you may want to use a db2 database) the used NOT LIKE behavior will depend on the <b>case sensitive mode</b> of the DB installation. You may
     * <b>not</b> find all results. Please refer to http://www-01.ibm.com/support/knowledgecenter/SSEPGG_9.7/ com.ibm.db2.luw.admin.dbobj.doc/doc/c0006035.html for further information on the <i>codepages</i>
     * (see row
     * <code>UPPER/LOWER</code>)
     * </p>
     *
     * @param value the text pattern to be used for comparisons.
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isNotLike(String value);

    /**
     * Uses SQLs <code>NOT LIKE</code> operator for text pattern comparisons with <b>CASE INSENSITIVE</b> comparisons (of the backend persistence system).
     * <p>
     * Do <b>not</b> use this method to filter <b>numbers</b>, <b>booleans</b> or other <b>non text</b> properties. Instead you may use the <code>isEqual()</code> method.
     * </p>
     * <p>
     * <b>Tip:</b> use <code>where().myColumn().isNotLikeIgnoreCase("yo%").and().myColumn().isNotLike("_YO%")</code> to sharpen results
     * </p>
     *
     * @param value the text pattern to be used for comparisons.
     * @return a new query (middle step) with additionally added filter choice
     */
    @PublicAPI
    FilterLink isNotLikeIgnoreCase(String value);

  }

}
