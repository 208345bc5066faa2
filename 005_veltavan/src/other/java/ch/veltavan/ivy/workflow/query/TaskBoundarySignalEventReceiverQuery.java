/*
 * Defines a typed fluent builder for querying task boundary signal event receivers, where each
 * method's return type fixes which calls may come next. A chain starts at create(), enters a
 * clause through aggregate(), groupBy(), orderBy() or where(), and steps through column and
 * operator interfaces. It ends at a type that is again a TaskBoundarySignalEventReceiverQuery,
 * from which another clause or executor() can be called. The small "return type only" interfaces
 * only join the root query with one clause's interface, so a single object can fill both roles.
 * Every instance comes from the static factories, which hand off to
 * TaskBoundarySignalEventReceiverQueryImpl.
 */
package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.workflow.query.impl.TaskBoundarySignalEventReceiverQueryImpl;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;

import java.util.List;

/**
 * This query API allows you to query your TaskBoundarySignalEventReceivers very easily.
 *
 * @see ITaskBoundarySignalEventReceiver
 */
@PublicAPI
public interface TaskBoundarySignalEventReceiverQuery extends Query<ITaskBoundarySignalEventReceiver>
{

  /**
   * Creates a new TaskBoundarySignalEventReceiverQuery without executor.
   * @return A new TaskBoundarySignalEventReceiverQuery
   */
  @PublicAPI
  public static TaskBoundarySignalEventReceiverQuery create()
  {
    // Delegates straight to the implementation; the interface holds no state of its own, so each
    // call yields a separate query.
    return TaskBoundarySignalEventReceiverQueryImpl.create();
  }

  /**
   * Passes the given executor unchanged to the implementation factory; no null check happens at
   * this level.
   */
  public static TaskBoundarySignalEventReceiverQuery create(IQueryExecutor<ITaskBoundarySignalEventReceiver> executor)
  {
    return TaskBoundarySignalEventReceiverQueryImpl.create(executor);
  }

  /**
   * The fluent query executor that allows you to execute a query.
   *
   * @return a new fluent query executor for this query
   */
  @PublicAPI
  public IFluentQueryExecutor<ITaskBoundarySignalEventReceiver> executor();

  /**
   * Returns the column chooser rather than a full query, so at least one aggregate must be picked
   * before the chain is a query again; groupBy(), orderBy() and where() below work the same way.
   */
  @PublicAPI
  public IAggregationQuery aggregate();

  @PublicAPI
  public IGroupByQueryColumns groupBy();

  @PublicAPI
  public IOrderByQueryColumns orderBy();

  @PublicAPI
  public IFilterQuery where();

  /**
   * Joining the root query with IAggregationQuery lets a chain add another aggregate after
   * countRows(), or go on to where(), orderBy() or executor().
   */
  @PublicAPI
  public static interface AggregationQuery extends TaskBoundarySignalEventReceiverQuery, IAggregationQuery
  {
    // return type only
  }

  @PublicAPI
  public static interface IAggregationQuery
  {

    @PublicAPI
    public AggregationQuery countRows();

    /**
     * The min and max aggregates over taskSignalEventId and signalCodePattern are marked for
     * removal, which leaves countRows as the only aggregate here not so marked.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    public AggregationQuery minTaskSignalEventId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    public AggregationQuery maxTaskSignalEventId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    public AggregationQuery minSignalCodePattern();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    public AggregationQuery maxSignalCodePattern();

  }

  @PublicAPI
  public static interface OrderByQuery extends TaskBoundarySignalEventReceiverQuery, IOrderByQueryColumns
  {
    // return type only
  }

  /**
   * Each column returns OrderByColumnQuery, and that type extends OrderByQuery, so the direction
   * call is optional and the chain may go straight on to another column or to the query.
   */
  @PublicAPI
  public static interface IOrderByQueryColumns
  {

    @PublicAPI
    public OrderByColumnQuery taskSignalEventId();

    @PublicAPI
    public OrderByColumnQuery waitingTaskId();

    @PublicAPI
    public OrderByColumnQuery signalCodePattern();

    @PublicAPI
    public OrderByColumnQuery signaledTaskTaskStartId();

    @PublicAPI
    public OrderByColumnQuery startedSignaledTaskId();
  }

  /**
   * The direction methods differ only in sort order and null placement. Each returns OrderByQuery
   * so that further sort columns can follow, e.g.
   * orderBy().waitingTaskId().descending().signalCodePattern().ascending().
   */
  @PublicAPI
  public static interface OrderByColumnQuery extends OrderByQuery
  {

    @PublicAPI
    public OrderByQuery ascending();

    @PublicAPI
    public OrderByQuery ascendingNullFirst();

    @PublicAPI
    public OrderByQuery ascendingNullLast();

    @PublicAPI
    public OrderByQuery descending();

    @PublicAPI
    public OrderByQuery descendingNullFirst();

    @PublicAPI
    public OrderByQuery descendingNullLast();
  }

  @PublicAPI
  public static interface GroupByQuery extends TaskBoundarySignalEventReceiverQuery, IGroupByQueryColumns
  {
    // return type only
  }

  /**
   * Grouping columns return GroupByQuery directly, with no direction step. Here taskSignalEventId
   * is marked for removal, although it can still be sorted and filtered.
   */
  @PublicAPI
  public static interface IGroupByQueryColumns
  {

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    public GroupByQuery taskSignalEventId();

    @PublicAPI
    public GroupByQuery waitingTaskId();

    @PublicAPI
    public GroupByQuery signalCodePattern();

    @PublicAPI
    public GroupByQuery signaledTaskTaskStartId();

    @PublicAPI
    public GroupByQuery startedSignaledTaskId();
  }

  /**
   * where(), and() and or() return this type: the caller can pick a column, or use it as it
   * stands, since FilterLink extends the root query.
   */
  @PublicAPI
  public static interface FilterQuery extends FilterLink, IFilterQuery
  {
    // return type only
  }

  @PublicAPI
  public static interface FilterLink extends TaskBoundarySignalEventReceiverQuery, IFilterLink
  {
    // return type only
  }

  /**
   * The no-argument forms return FilterQuery and expect a column next. The forms taking a prepared
   * query return FilterLink at once, using that query in place of a column condition, e.g.
   * where().waitingTaskId().isEqual(5).or(other).
   */
  @PublicAPI
  public static interface IFilterLink
  {

    @PublicAPI
    public FilterQuery and();

    @PublicAPI
    public FilterLink and(TaskBoundarySignalEventReceiverQuery query);

    @PublicAPI
    public FilterQuery andOverall();

    @PublicAPI
    public FilterLink andOverall(TaskBoundarySignalEventReceiverQuery query);

    @PublicAPI
    public FilterQuery or();

    @PublicAPI
    public FilterLink or(TaskBoundarySignalEventReceiverQuery query);
  }

  @PublicAPI
  public static interface IFilterQuery extends IFilterableColumns, IFilterLink
  {
    // return type only
  }

  @PublicAPI
  public static interface IFilterableColumns
  {

    /**
     * Takes a TaskQuery instead of a column operator, so receivers are filtered through a query
     * over tasks; it returns FilterLink, so no operator step follows.
     */
    @PublicAPI
    public FilterLink waitingTasks(TaskQuery query);

    /**
     * Negates a prepared Query.
     * @param query The query that should be negated.
     * @return The next query element.
     */
    @PublicAPI
    public FilterQuery not(TaskBoundarySignalEventReceiverQuery query);

    /**
     * Four ID-like columns use IIntegerColumnFilterQuery. Because that extends the pattern
     * interface, they also accept isLike and isNotLike; signalCodePattern is the only string
     * column.
     */
    @PublicAPI
    public IIntegerColumnFilterQuery taskSignalEventId();

    @PublicAPI
    public IIntegerColumnFilterQuery waitingTaskId();

    @PublicAPI
    public IStringColumnFilterQuery signalCodePattern();

    @PublicAPI
    public IIntegerColumnFilterQuery signaledTaskTaskStartId();

    @PublicAPI
    public IIntegerColumnFilterQuery startedSignaledTaskId();
  }

  @PublicAPI
  public static interface IColumnFilterQuery
  {

    @PublicAPI
    public FilterLink isNull();

    @PublicAPI
    public FilterLink isNotNull();
  }

  @PublicAPI
  public static interface IBoolFilterQuery
  {

    /**
     * isFalse and isTrue just call is(boolean), so an implementation supplies only that one
     * method.
     */
    @PublicAPI
    public default FilterLink isFalse()
    {
      return is(false);
    }

    @PublicAPI
    public default FilterLink isTrue()
    {
      return is(true);
    }

    @PublicAPI
    public FilterLink is(boolean value);
  }

  @PublicAPI
  public static interface IPatternColumnFilterQuery extends IColumnFilterQuery
  {

    @PublicAPI
    public FilterLink isLike(String value);

    @PublicAPI
    public FilterLink isLikeIgnoreCase(String value);

    @PublicAPI
    public FilterLink isNotLike(String value);

    @PublicAPI
    public FilterLink isNotLikeIgnoreCase(String value);
  }

  /**
   * The int and long overloads sit side by side, and Java picks one from the argument's static
   * type: isEqual(5) binds to the int form and isEqual(5L) to the long form. isIn and isNotIn take
   * either varargs longs or a List<Long>.
   */
  @PublicAPI
  public static interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery
  {

    @PublicAPI
    public FilterLink isEqual(int value);

    @PublicAPI
    public FilterLink isEqual(long value);

    @PublicAPI
    public FilterLink isNotEqual(int value);

    @PublicAPI
    public FilterLink isNotEqual(long value);

    @PublicAPI
    public FilterLink isGreaterThan(int value);

    @PublicAPI
    public FilterLink isGreaterThan(long value);

    @PublicAPI
    public FilterLink isGreaterOrEqualThan(int value);

    @PublicAPI
    public FilterLink isGreaterOrEqualThan(long value);

    @PublicAPI
    public FilterLink isLowerThan(int value);

    @PublicAPI
    public FilterLink isLowerThan(long value);

    @PublicAPI
    public FilterLink isLowerOrEqualThan(int value);

    @PublicAPI
    public FilterLink isLowerOrEqualThan(long value);

    @PublicAPI
    public FilterLink isIn(long... value);

    @PublicAPI
    public FilterLink isIn(List<Long> value);

    @PublicAPI
    public FilterLink isNotIn(long... value);

    @PublicAPI
    public FilterLink isNotIn(List<Long> value);
  }

  @PublicAPI
  public static interface INumberColumnFilterQuery extends IPatternColumnFilterQuery
  {

    @PublicAPI
    public FilterLink isEqual(Number value);

    @PublicAPI
    public FilterLink isNotEqual(Number value);

    @PublicAPI
    public FilterLink isGreaterThan(Number value);

    @PublicAPI
    public FilterLink isGreaterOrEqualThan(Number value);

    @PublicAPI
    public FilterLink isLowerThan(Number value);

    @PublicAPI
    public FilterLink isLowerOrEqualThan(Number value);
  }

  @PublicAPI
  public static interface IStringColumnFilterQuery extends IPatternColumnFilterQuery
  {

    @PublicAPI
    public FilterLink isEqual(String value);

    @PublicAPI
    public FilterLink isEqualIgnoreCase(String value);

    @PublicAPI
    public FilterLink isNotEqual(String value);

    @PublicAPI
    public FilterLink isNotEqualIgnoreCase(String value);

    /**
     * Ordering comparisons on strings are marked for removal; equality, case-insensitive equality
     * and pattern matching remain.
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    public FilterLink isGreaterThan(String value);

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    public FilterLink isGreaterOrEqualThan(String value);

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    public FilterLink isLowerThan(String value);

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    public FilterLink isLowerOrEqualThan(String value);

  }

}
