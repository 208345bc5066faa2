/*
 * Builds fluent queries over task boundary signal event receiver records, covering filters,
 * ordering, grouping and aggregation, and hands them to an executor. The entry methods where(),
 * orderBy(), groupBy() and aggregate() call validate() and then return a nested builder
 * constructed with the current query as its parent. Each builder step writes into
 * getQueryBuilder() and returns the next stage: a condition returns a FilterLink, and and()/or()
 * return a fresh FilterQuery. A column filter calls startColumnFilter when it is constructed and
 * endColumnFilter before its condition is added. executor() finds an executor for the finished
 * query, and toString() puts the table name into the rendered SQL.
 */
package ch.veltavan.ivy.workflow.query.impl;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.query.TaskBoundarySignalEventReceiverQueryExecutorProvider;
import ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;

import java.util.List;
import java.util.stream.LongStream;

import org.apache.commons.lang3.Strings;

/**
 * Root of the builder hierarchy: every nested stage class extends it, so each stage is itself a
 * query and can be executed or printed at any point in the chain.
 */
public class TaskBoundarySignalEventReceiverQueryImpl extends QueryImpl<ITaskBoundarySignalEventReceiver> implements TaskBoundarySignalEventReceiverQuery
{
  /**
   * protected constructor, creates a new query
   */
  protected TaskBoundarySignalEventReceiverQueryImpl()
  {
    // Used only by the two create() factories, which build a root query that has no parent.
    super();
  }

  /**
   * Called by every nested builder class, passing the query that the chain continues from.
   */
  public TaskBoundarySignalEventReceiverQueryImpl(Query<ITaskBoundarySignalEventReceiver> parentQuery)
  {
    super(parentQuery);
  }

  /**
   * Creates a new row query without an executor.
   * @return row query
   */
  public static TaskBoundarySignalEventReceiverQueryImpl create()
  {
    // The query has no explicit executor, so executor() falls back to the provider lookup.
    return new TaskBoundarySignalEventReceiverQueryImpl();
  }

  /**
   * Sets the protected executor field directly after construction; executor() uses this value
   * before it tries the provider.
   */
  public static TaskBoundarySignalEventReceiverQueryImpl create(IQueryExecutor<ITaskBoundarySignalEventReceiver> executor)
  {
    TaskBoundarySignalEventReceiverQueryImpl query = new TaskBoundarySignalEventReceiverQueryImpl();
    query.executor = executor;
    return query;
  }

  @SuppressWarnings("unchecked")
  @Override
  public IFluentQueryExecutor<ITaskBoundarySignalEventReceiver> executor()
  {
    // Resolution order: the executor given to create(executor) first, then the provider's result;
    // if both are null the query cannot run and an IllegalStateException is thrown.
    IQueryExecutor<ITaskBoundarySignalEventReceiver> exec = executor;
    if (exec == null)
    {
      // The provider's result is cast without a type check.
      exec = (IQueryExecutor<ITaskBoundarySignalEventReceiver>)
          new TaskBoundarySignalEventReceiverQueryExecutorProvider().get();
      if (exec == null)
      {
        throw new IllegalStateException("query must be set up with the method create(IQueryExecutor<ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver> executor) in order to be executuable");
      }
    }
    // A new FluentQueryExecutor is returned on each call, bound to this exact stage of the chain.
    return new FluentQueryExecutor<>(exec, this);
  }

  @Override
  public IAggregationQuery aggregate()
  {
    // validate() runs before each of the four entry points (aggregate, groupBy, orderBy, where)
    // hands out a sub-builder, so its check happens when the chain is continued, not when it is
    // executed.
    validate();
    return new AggregationQueryImpl(this);
  }

  @Override
  public IGroupByQueryColumns groupBy()
  {
    validate();
    return new GroupByQueryImpl(this);
  }

  @Override
  public IOrderByQueryColumns orderBy()
  {
    validate();
    return new OrderByQueryImpl(this);
  }

  @Override
  public IFilterQuery where()
  {
    validate();
    return new FilterQueryImpl(this);
  }

  /**
   * Stage that picks the next condition: either a column, which returns a column filter, or a
   * whole sub-expression such as a join or a negation.
   */
  static class FilterQueryImpl extends FilterLinkImpl implements FilterQuery
  {
    private FilterQueryImpl(Query<ITaskBoundarySignalEventReceiver> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public FilterLink waitingTasks(TaskQuery taskQuery)
    {
      API.checkParameterNotNull(taskQuery, "taskQuery");

      // Called before the join so that the join is added as a standalone expression rather than as
      // part of a column condition.
      endColumnFilter();

      // Joins this entity's waiting task id to the task id of the given task query, so only
      // receivers whose waiting task matches taskQuery remain. The argument must be a
      // TaskQueryImpl; any other implementation makes the cast throw ClassCastException.
      join(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, DbTaskData.COLUMN_TASK_ID, (TaskQueryImpl) taskQuery);

      // Returns a link over this stage so the caller can go on with and()/or().
      return new FilterLinkImpl(this);
    }

    @Override
    public FilterQuery not(TaskBoundarySignalEventReceiverQuery otherQuery)
    {
      // Unlike waitingTasks, otherQuery is not checked for null here; it is passed straight to
      // getFilterForSubExpression.
      endColumnFilter();
      // Negates the filter taken from otherQuery and returns this same stage, so another condition
      // can follow without calling and().
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    @Override
    public IIntegerColumnFilterQuery taskSignalEventId()
    {
      // The id columns get an integer filter, which also offers the LIKE operators inherited from
      // PatternColumnFilterQuery; signalCodePattern gets a string filter.
      return new IntegerColumnFilterQuery(this, DbTaskBoundarySignalEventReceiverData.COLUMN_TASK_SIGNAL_EVENT_ID);
    }

    @Override
    public IIntegerColumnFilterQuery waitingTaskId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID);
    }

    @Override
    public IStringColumnFilterQuery signalCodePattern()
    {
      return new StringColumnFilterQuery(this, DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN);
    }

    @Override
    public IIntegerColumnFilterQuery signaledTaskTaskStartId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID);
    }

    @Override
    public IIntegerColumnFilterQuery startedSignaledTaskId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskBoundarySignalEventReceiverData.COLUMN_STARTED_SIGNALED_TASK_ID);
    }
  }

  /**
   * Base of all column filters: the constructor opens the column filter, and every terminal method
   * closes it, adds one condition on the stored column and returns a new FilterLinkImpl.
   */
  private static class ColumnFilterQuery extends TaskBoundarySignalEventReceiverQueryImpl implements IColumnFilterQuery
  {
    private final ColumnName column;

    private ColumnFilterQuery(Query<ITaskBoundarySignalEventReceiver> parentQuery, ColumnName column)
    {
      super(parentQuery);
      // startColumnFilter runs in the constructor, so only creating the column stage already
      // registers it; the condition methods below then call endColumnFilter.
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn()
    {
      return column;
    }

    /**
     * Each condition wraps this stage in a new link instead of returning this, so the next call
     * has to be a link method such as and() or or().
     */
    protected FilterLink createFilterLink()
    {
      return new FilterLinkImpl(this);
    }

    @Override
    public FilterLink isNull()
    {
      endColumnFilter();
      getQueryBuilder().isNull(getColumn());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotNull()
    {
      endColumnFilter();
      getQueryBuilder().isNotNull(getColumn());
      return createFilterLink();
    }

  }

  /**
   * Adds LIKE and NOT LIKE, in case-sensitive and ignore-case forms, to a column filter; each
   * rejects a null pattern before the filter is closed.
   */
  static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery
  {
    public PatternColumnFilterQuery(Query<ITaskBoundarySignalEventReceiver> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      // The pattern is passed unchanged, so any wildcards must already be in value.
      getQueryBuilder().like(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLikeIgnoreCase(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().likeIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotLike(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().notLike(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotLikeIgnoreCase(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().notLikeIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

  }

  /**
   * String comparisons on a column. Equality methods accept null and pass it on to the query
   * builder; the ordering comparisons reject null through API.checkParameterNotNull.
   */
  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery
  {
    public StringColumnFilterQuery(Query<ITaskBoundarySignalEventReceiver> parentQuery,
            ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(String value)
    {
      // No null check before this call, unlike isGreaterThan and the others below.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isEqualIgnoreCase(String value)
    {
      endColumnFilter();
      getQueryBuilder().equalIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(String value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqualIgnoreCase(String value)
    {
      endColumnFilter();
      getQueryBuilder().unequalIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterThan(String value)
    {
      // The null check comes before endColumnFilter, so a rejected value throws before the column
      // filter is closed.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterOrEqualThan(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerThan(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerOrEqualThan(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }
  }

  /**
   * Integer column filter: every numeric comparison is delegated to numberFilter, while the LIKE
   * operators come from the superclass and act on this object.
   */
  public static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery
  {
    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(Query<ITaskBoundarySignalEventReceiver> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
      // numberFilter is built on the same parent query and column, not on this, so the link
      // returned by a delegated call wraps numberFilter.
      this.numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(int value)
    {
      // The int and long overloads both widen to Number through autoboxing and end in the same
      // Number methods of NumberColumnFilterQuery.
      return numberFilter.isEqual(value);
    }

    @Override
    public FilterLink isEqual(long value)
    {
      return numberFilter.isEqual(value);
    }

    @Override
    public FilterLink isNotEqual(int value)
    {
      return numberFilter.isNotEqual(value);
    }

    @Override
    public FilterLink isNotEqual(long value)
    {
      return numberFilter.isNotEqual(value);
    }

    @Override
    public FilterLink isGreaterThan(int value)
    {
      return numberFilter.isGreaterThan(value);
    }

    @Override
    public FilterLink isGreaterThan(long value)
    {
      return numberFilter.isGreaterThan(value);
    }

    @Override
    public FilterLink isGreaterOrEqualThan(int value)
    {
      return numberFilter.isGreaterOrEqualThan(value);
    }

    @Override
    public FilterLink isGreaterOrEqualThan(long value)
    {
      return numberFilter.isGreaterOrEqualThan(value);
    }

    @Override
    public FilterLink isLowerThan(int value)
    {
      return numberFilter.isLowerThan(value);
    }

    @Override
    public FilterLink isLowerThan(long value)
    {
      return numberFilter.isLowerThan(value);
    }

    @Override
    public FilterLink isLowerOrEqualThan(int value)
    {
      return numberFilter.isLowerOrEqualThan(value);
    }

    @Override
    public FilterLink isLowerOrEqualThan(long value)
    {
      return numberFilter.isLowerOrEqualThan(value);
    }

    @Override
    public FilterLink isIn(long... values)
    {
      API.checkParameterNotNull(values, "values");
      // Boxes the array into a List<Long> and reuses the list overload; e.g. isIn(3, 7) becomes
      // isIn([3L, 7L]). An empty array gives an empty list, which is passed on to the builder as
      // it is.
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      // The raw List cast lets a List<Long> go where a List<Number> is expected; Long is a subtype
      // of Number, so the elements already fit.
      return numberFilter.isIn((List)values);
    }

    @Override
    public FilterLink isNotIn(long... values)
    {
      API.checkParameterNotNull(values, "values");
      return isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isNotIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isNotIn((List)values);
    }

  }

  /**
   * Number comparisons on a column. isEqual and isNotEqual pass null through, while the ordering
   * comparisons and both IN methods reject null arguments.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery
  {
    private NumberColumnFilterQuery(Query<ITaskBoundarySignalEventReceiver> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(Number value)
    {
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(Number value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterThan(Number value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterOrEqualThan(Number value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerThan(Number value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerOrEqualThan(Number value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * Package-private and typed to List<Number>; it is reached only through the List<Long>
     * overloads of IntegerColumnFilterQuery.
     */
    FilterLink isIn(List<Number> values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    FilterLink isNotIn(List<Number> values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

  }

  /**
   * Stage reached after a condition. The no-argument connectors open a new FilterQueryImpl for the
   * next condition, while the overloads that take a sub-query add its whole filter and return this
   * link.
   */
  public static class FilterLinkImpl extends TaskBoundarySignalEventReceiverQueryImpl implements FilterLink
  {
    public FilterLinkImpl(Query<ITaskBoundarySignalEventReceiver> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public FilterQuery and()
    {
      // The operator is added to the builder first; startAndOrOperation then gets a label for the
      // operation, and a new filter stage is returned for the right-hand condition.
      getQueryBuilder().and();
      startAndOrOperation("and()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink and(TaskBoundarySignalEventReceiverQuery subQuery)
    {
      // subQuery's filter goes in as one grouped operand, e.g. a.and(b) with b itself being "x or
      // y".
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    public FilterQuery andOverall()
    {
      // andOverall has its own builder method, separate from and(); which grouping it applies is
      // decided inside the query builder.
      getQueryBuilder().andOverall();
      startAndOrOperation("overallAnd()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink andOverall(TaskBoundarySignalEventReceiverQuery subQuery)
    {
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    public FilterQuery or()
    {
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink or(TaskBoundarySignalEventReceiverQuery subQuery)
    {
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }
  }

  /**
   * Each group-by method adds its column under a fixed result alias (e.g. "WaitingTaskId") and
   * returns this, so several columns can be grouped in one chain.
   */
  public static class GroupByQueryImpl extends TaskBoundarySignalEventReceiverQueryImpl implements GroupByQuery
  {
    GroupByQueryImpl(Query<ITaskBoundarySignalEventReceiver> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public GroupByQuery taskSignalEventId()
    {
      getQueryBuilder().groupBy(DbTaskBoundarySignalEventReceiverData.COLUMN_TASK_SIGNAL_EVENT_ID, "TaskSignalEventId");
      return this;
    }

    @Override
    public GroupByQuery waitingTaskId()
    {
      getQueryBuilder().groupBy(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, "WaitingTaskId");
      return this;
    }

    @Override
    public GroupByQuery signalCodePattern()
    {
      getQueryBuilder().groupBy(DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN, "SignalCodePattern");
      return this;
    }

    @Override
    public GroupByQuery signaledTaskTaskStartId()
    {
      getQueryBuilder().groupBy(DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID, "SignaledTaskTaskStartId");
      return this;
    }

    @Override
    public GroupByQuery startedSignaledTaskId()
    {
      getQueryBuilder().groupBy(DbTaskBoundarySignalEventReceiverData.COLUMN_STARTED_SIGNALED_TASK_ID, "StartedSignaledTaskId");
      return this;
    }
  }

  /**
   * Picks the column to sort by; each choice returns a column stage that has already added an
   * ascending order for that column.
   */
  public static class OrderByQueryImpl extends TaskBoundarySignalEventReceiverQueryImpl implements OrderByQuery
  {
    OrderByQueryImpl(Query<ITaskBoundarySignalEventReceiver> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public OrderByColumnQuery taskSignalEventId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskBoundarySignalEventReceiverData.COLUMN_TASK_SIGNAL_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery waitingTaskId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID);
    }

    @Override
    public OrderByColumnQuery signalCodePattern()
    {
      return new OrderByColumnQueryImpl(this, DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN);
    }

    @Override
    public OrderByColumnQuery signaledTaskTaskStartId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID);
    }

    @Override
    public OrderByColumnQuery startedSignaledTaskId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskBoundarySignalEventReceiverData.COLUMN_STARTED_SIGNALED_TASK_ID);
    }
  }

  /**
   * Holds the column whose order was just added so that a direction method can replace it.
   */
  public static class OrderByColumnQueryImpl extends OrderByQueryImpl implements OrderByColumnQuery
  {
    private final ColumnName column;

    private OrderByColumnQueryImpl(Query<ITaskBoundarySignalEventReceiver> parentQuery, ColumnName column)
    {
      super(parentQuery);
      this.column = column;
      // Ascending is the default: orderBy().waitingTaskId() with no direction call sorts ascending
      // on that column.
      getQueryBuilder().orderByAsc(column);
    }

    @Override
    public OrderByQuery ascending()
    {
      // removeLastOrderBy() drops the default ascending entry added in the constructor before the
      // chosen order is added, so orderBy().waitingTaskId().descending() leaves one DESC entry,
      // not ASC plus DESC.
      getQueryBuilder().removeLastOrderBy().orderByAsc(column);
      // Returns a plain order stage so another column can be added as the next sort key.
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullFirst()
    {
      // The FieldOrder builder also fixes where nulls sort, which orderByAsc and orderByDesc do
      // not set.
      FieldOrder order = FieldOrder.column(column).ascending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullLast()
    {
      FieldOrder order = FieldOrder.column(column).ascending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descending()
    {
      getQueryBuilder().removeLastOrderBy().orderByDesc(column);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullFirst()
    {
      FieldOrder order = FieldOrder.column(column).descending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullLast()
    {
      FieldOrder order = FieldOrder.column(column).descending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }

  }

  /**
   * Aggregation stage: each method adds one result column under a fixed alias and returns this, so
   * for example countRows().maxTaskSignalEventId() gives both Count and MaxTaskSignalEventId.
   */
  public static class AggregationQueryImpl extends TaskBoundarySignalEventReceiverQueryImpl implements AggregationQuery
  {
    AggregationQueryImpl(Query<ITaskBoundarySignalEventReceiver> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public AggregationQuery countRows()
    {
      getQueryBuilder().addCount("Count");
      return this;
    }

    @Override
    public AggregationQuery minTaskSignalEventId()
    {
      // Min and max are offered only for the task signal event id and the signal code pattern
      // columns.
      getQueryBuilder().addMin(DbTaskBoundarySignalEventReceiverData.COLUMN_TASK_SIGNAL_EVENT_ID, "MinTaskSignalEventId");
      return this;
    }

    @Override
    public AggregationQuery maxTaskSignalEventId()
    {
      getQueryBuilder().addMax(DbTaskBoundarySignalEventReceiverData.COLUMN_TASK_SIGNAL_EVENT_ID, "MaxTaskSignalEventId");
      return this;
    }

    @Override
    public AggregationQuery minSignalCodePattern()
    {
      getQueryBuilder().addMin(DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN, "MinSignalCodePattern");
      return this;
    }

    @Override
    public AggregationQuery maxSignalCodePattern()
    {
      getQueryBuilder().addMax(DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN, "MaxSignalCodePattern");
      return this;
    }
  }

  @Override
  public String toString()
  {
    // The rendered SQL contains "FROM ? " where the table name goes; Strings.CS replaces every
    // case-sensitive match with the table name, e.g. "SELECT * FROM ? WHERE x" becomes "SELECT *
    // FROM IWA_TaskSignalEventReceiver WHERE x". A "?" that is not followed by a space is left
    // unchanged.
    String sql = super.toString();
    return Strings.CS.replace(sql, "FROM ? ", "FROM IWA_TaskSignalEventReceiver ");
  }
}
