package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.ivy.workflow.internal.query.TaskBoundarySignalEventReceiverQueryExecutorProvider;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;

import java.util.List;

/**
 * A fluent, typed query over ITaskBoundarySignalEventReceiver entries. Each stage (filter, group,
 * order and aggregation) is itself a query, built with the previous stage as its parent.
 * Conditions are added to the builder returned by getQueryBuilder.
 */
@PublicAPI
public class TaskBoundarySignalEventReceiverQuery extends ch.veltavan.ivy.persistence.query.QueryImpl<ITaskBoundarySignalEventReceiver> {

  public static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery {
    private final NumberColumnFilterQuery numberFilter;

    /**
     * Two views on the same column. This instance supplies the LIKE and NULL checks inherited from
     * PatternColumnFilterQuery. All numeric comparisons go to numberFilter, which is built on the
     * same parent query and column.
     */
    IntegerColumnFilterQuery(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery, ch.veltavan.db.sql.ColumnName column) {
      super(parentQuery, column);
      this.numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(int value) {
      // The int is boxed to Integer, and the long overload boxes to Long. So isEqual(5) hands the
      // number filter an Integer 5, while isEqual(5L) hands it a Long 5.
      return this.numberFilter.isEqual(value);
    }

    @Override
    public FilterLink isEqual(long value) {
      return this.numberFilter.isEqual(value);
    }

    @Override
    public FilterLink isNotEqual(int value) {
      return this.numberFilter.isNotEqual(value);
    }

    @Override
    public FilterLink isNotEqual(long value) {
      return this.numberFilter.isNotEqual(value);
    }

    @Override
    public FilterLink isGreaterThan(int value) {
      return this.numberFilter.isGreaterThan(value);
    }

    @Override
    public FilterLink isGreaterThan(long value) {
      return this.numberFilter.isGreaterThan(value);
    }

    @Override
    public FilterLink isGreaterOrEqualThan(int value) {
      return this.numberFilter.isGreaterOrEqualThan(value);
    }

    @Override
    public FilterLink isGreaterOrEqualThan(long value) {
      return this.numberFilter.isGreaterOrEqualThan(value);
    }

    @Override
    public FilterLink isLowerThan(int value) {
      return this.numberFilter.isLowerThan(value);
    }

    @Override
    public FilterLink isLowerThan(long value) {
      return this.numberFilter.isLowerThan(value);
    }

    @Override
    public FilterLink isLowerOrEqualThan(int value) {
      return this.numberFilter.isLowerOrEqualThan(value);
    }

    @Override
    public FilterLink isLowerOrEqualThan(long value) {
      return this.numberFilter.isLowerOrEqualThan(value);
    }

    @Override
    public FilterLink isIn(long... values) {
      // Checked here because LongStream.of would otherwise fail with a plain NullPointerException.
      // An empty array passes this check and becomes an empty list.
      API.checkParameterNotNull(values, "values");
      // Boxes each element and delegates to the List overload. For example, isIn(3, 7) becomes
      // isIn with the list [3L, 7L]. The list from toList() is unmodifiable.
      return isIn(java.util.stream.LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      // To the compiler a List<Long> is not a List<Number>, so the raw cast is needed to reach
      // NumberColumnFilterQuery.isIn. The elements are passed on unchanged and are not checked for
      // null.
      return this.numberFilter.isIn((List)values);
    }

    @Override
    public FilterLink isNotIn(long... values) {
      API.checkParameterNotNull(values, "values");
      // Same boxing as isIn(long...), e.g. isNotIn(3, 7) becomes isNotIn with the list [3L, 7L].
      return isNotIn(java.util.stream.LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isNotIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      // Same raw cast as in isIn(List); null elements are not checked here.
      return this.numberFilter.isNotIn((List)values);
    }
  }

  /**
   * Root constructor used by both create factories.
   */
  protected TaskBoundarySignalEventReceiverQuery() {
    super();
  }

  /**
   * Chains a new stage onto parentQuery. Every nested stage class is built through this
   * constructor.
   */
  public TaskBoundarySignalEventReceiverQuery(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery) {
    super(parentQuery);
  }
  /**
   * Creates a query without an executor, so executor() later falls back to
   * TaskBoundarySignalEventReceiverQueryExecutorProvider.
   */
  @PublicAPI
  public static TaskBoundarySignalEventReceiverQuery create() {
    return new TaskBoundarySignalEventReceiverQuery();
  }

  /**
   * Creates a {@code TaskBoundarySignalEventReceiverQuery} that uses the given query executor.
   *
   * @param executor the executor used to run the query
   * @return the new query
   */
  public static TaskBoundarySignalEventReceiverQuery create(ch.veltavan.ivy.persistence.query.IQueryExecutor<ITaskBoundarySignalEventReceiver> executor) {
    TaskBoundarySignalEventReceiverQuery query = new TaskBoundarySignalEventReceiverQuery();
    // Set directly on the inherited field. create() without an argument leaves it null, and
    // executor() then falls back to the provider.
    query.executor = executor;
    return query;
  }

  @PublicAPI
  public ch.veltavan.ivy.persistence.query.IFluentQueryExecutor<ITaskBoundarySignalEventReceiver> executor() {
    ch.veltavan.ivy.persistence.query.IQueryExecutor<ITaskBoundarySignalEventReceiver> exec = this.executor;
    if (exec == null) {
      // The executor given to create(executor) takes precedence, and the provider is asked only
      // when none was set. A new provider is created on each such call.
      exec = new TaskBoundarySignalEventReceiverQueryExecutorProvider().get();
      // If the provider also yields no executor, the query cannot run, and this is reported as an
      // IllegalStateException.
      if (exec == null) {
        throw new IllegalStateException("query must be set up with the method create("+
                "IQueryExecutor<ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver> executor) in order to be executuable");
      }
    }
    // Each call wraps the resolved executor and this query in a new FluentQueryExecutor.
    return new ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor<>(exec, this);
  }

  @PublicAPI
  public IAggregationQuery aggregate() {
    // The current query is validated before a new stage is built on it. The same step comes first
    // in groupBy, orderBy and where.
    this.validate();
    return new AggregationQuery(this);
  }

  @PublicAPI
  public IGroupByQueryColumns groupBy() {
    this.validate();
    return new GroupByQuery(this);
  }

  @PublicAPI
  public IOrderByQueryColumns orderBy() {
    this.validate();
    return new OrderByQuery(this);
  }

  @PublicAPI
  public IFilterQuery where() {
    this.validate();
    return new FilterQuery(this);
  }

  @PublicAPI
  static class FilterQuery extends FilterLink implements IFilterQuery {
    private FilterQuery(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery) {
      super(parentQuery);
    }

    @PublicAPI
    @Override
    public FilterLink waitingTasks(ch.veltavan.ivy.workflow.query.TaskQuery taskQuery) {
      API.checkParameterNotNull(taskQuery, "taskQuery");
      // Any column filter still open is closed before the join is added.
      endColumnFilter();
      // Links the receiver's waiting task id column to the task id column of the given task query,
      // so that the filter of taskQuery applies to the waiting task.
      join(ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID,
              ch.veltavan.ivy.workflow.internal.db.DbTaskData.COLUMN_TASK_ID, taskQuery);
      // A new FilterLink is returned, so only and, andOverall or or can follow.
      return new FilterLink(this);
    }

    @PublicAPI
    @Override
    public TaskBoundarySignalEventReceiverQuery.FilterQuery not(TaskBoundarySignalEventReceiverQuery otherQuery) {
      endColumnFilter();
      // The whole filter of otherQuery is negated as one subexpression. Returning this FilterQuery
      // leaves both a column choice and an operator choice open.
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery taskSignalEventId() {
      // Each column method returns a new filter object bound to that column. Its constructor opens
      // the column filter, but a condition is only added when a method such as isEqual is called.
      return new IntegerColumnFilterQuery(this, ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_TASK_SIGNAL_EVENT_ID);
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery waitingTaskId() {
      return new IntegerColumnFilterQuery(this, ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID);
    }

    @PublicAPI
    @Override
    public IStringColumnFilterQuery signalCodePattern() {
      // signalCodePattern is the only string column here; the other filterable columns are integer
      // columns.
      return new StringColumnFilterQuery(this, ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN);
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery signaledTaskTaskStartId() {
      return new IntegerColumnFilterQuery(this, ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID);
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery startedSignaledTaskId() {
      return new IntegerColumnFilterQuery(this, ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_STARTED_SIGNALED_TASK_ID);
    }
  }

  private static class ColumnFilterQuery extends TaskBoundarySignalEventReceiverQuery implements IColumnFilterQuery {

    private final ch.veltavan.db.sql.ColumnName column;

    /**
     * Opens the column filter for this column. Every condition method below closes it with
     * endColumnFilter before adding its condition.
     */
    private ColumnFilterQuery(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery, ch.veltavan.db.sql.ColumnName column) {
      super(parentQuery);
      this.startColumnFilter(column);
      this.column = column;
    }

    protected ch.veltavan.db.sql.ColumnName getColumn() {
      return column;
    }

    protected TaskBoundarySignalEventReceiverQuery.FilterLink createFilterLink() {
      return new FilterLink(this);
    }

    @Override
    public TaskBoundarySignalEventReceiverQuery.FilterLink isNull() {
      // The column filter is closed before the condition is added, here and in every other
      // condition method.
      endColumnFilter();
      getQueryBuilder().isNull(getColumn());
      return createFilterLink();
    }

    @Override
    public TaskBoundarySignalEventReceiverQuery.FilterLink isNotNull() {
      endColumnFilter();
      getQueryBuilder().isNotNull(getColumn());
      return createFilterLink();
    }
  }

  static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery {

    public PatternColumnFilterQuery(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery,
            ch.veltavan.db.sql.ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String value) {
      // LIKE patterns must not be null, and the check runs before the column filter is closed.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().like(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLikeIgnoreCase(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().likeIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotLike(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().notLike(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotLikeIgnoreCase(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().notLikeIgnoreCase(getColumn(), value);
      return createFilterLink();
    }
  }

  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery {

    public StringColumnFilterQuery(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery,
            ch.veltavan.db.sql.ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * Unlike the ordered comparisons, the equality methods do not reject null. The value is passed
     * to the builder as given.
     */
    @Override
    public FilterLink isEqual(String value) {
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isEqualIgnoreCase(String value) {
      endColumnFilter();
      getQueryBuilder().equalIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(String value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqualIgnoreCase(String value) {
      endColumnFilter();
      getQueryBuilder().unequalIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterThan(String value) {
      // Ordered string comparisons reject null before anything is added to the builder.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterOrEqualThan(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerThan(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerOrEqualThan(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }
  }

  /**
   * Not returned by any column method. It is used only as the numeric delegate inside
   * IntegerColumnFilterQuery.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery {

    private NumberColumnFilterQuery(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery,
            ch.veltavan.db.sql.ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(Number value) {
      // Equality accepts null and passes it on. The ordered comparisons below check for null
      // first.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(Number value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterOrEqualThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerOrEqualThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * Package-private and typed as List<Number>. It is reached through the isIn overloads of
     * IntegerColumnFilterQuery, which also check for null before calling it.
     */
    FilterLink isIn(List<Number> values) {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    FilterLink isNotIn(List<Number> values) {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }
  }

  @PublicAPI
  public interface IBoolFilterQuery {
    /**
     * Filter for a <code>boolean</code> value that is either <code>true</code> or <code>false</code>.
     * <pre>
     * <code>
     * .is(true); // or is(false)
     * </code>
     * </pre>
     *
     * @param value <code>true</code> or <code>false</code>
     * @return a filter link to link further filters with an {@code and}, {@code andOverall} or {@code or} operator
     */
    @PublicAPI
    FilterLink is(boolean value);

    /**
     * Shortcut for {@code is(false)}
     *
     * @return filter link
     */
    @PublicAPI
    default FilterLink isFalse() {
      return is(false);
    }

    /**
     * Shortcut for {@code is(true)}
     *
     * @return filter link
     */
    @PublicAPI
    default FilterLink isTrue() {
      return is(true);
    }
  }

  @PublicAPI
  public static class FilterLink extends ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery implements IFilterLink {
    public FilterLink(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery) {
      super(parentQuery);
    }

    @PublicAPI
    @Override
    public TaskBoundarySignalEventReceiverQuery.FilterQuery and() {
      // The operator is added to the builder first, and then the pending operation is recorded
      // under the given name. The returned FilterQuery expects the next column or subquery.
      getQueryBuilder().and();
      this.startAndOrOperation("and()");
      return new FilterQuery(this);
    }

    @PublicAPI
    @Override
    public FilterLink and(TaskBoundarySignalEventReceiverQuery subQuery) {
      // Adds the whole filter of subQuery as one operand and returns this link, so no column
      // choice is needed in between.
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    @PublicAPI
    @Override
    public TaskBoundarySignalEventReceiverQuery.FilterQuery andOverall() {
      // Same order of steps as and(): the builder gets the operator before the operation is
      // recorded.
      getQueryBuilder().andOverall();
      this.startAndOrOperation("andOverall()");
      return new FilterQuery(this);
    }

    @PublicAPI
    @Override
    public TaskBoundarySignalEventReceiverQuery.FilterLink andOverall(TaskBoundarySignalEventReceiverQuery subQuery) {
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    @PublicAPI
    @Override
    public TaskBoundarySignalEventReceiverQuery.FilterQuery or() {
      // Same order of steps as and(): the builder gets the operator before the operation is
      // recorded.
      getQueryBuilder().or();
      this.startAndOrOperation("or()");
      return new FilterQuery(this);
    }

    @PublicAPI
    @Override
    public FilterLink or(TaskBoundarySignalEventReceiverQuery subQuery) {
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }
  }

  @PublicAPI
  public static class GroupByQuery extends ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery implements IGroupByQueryColumns {
    GroupByQuery(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery) {
      super(parentQuery);
    }

    @PublicAPI
    @Override
    public GroupByQuery taskSignalEventId() {
      // The second argument is a CamelCase label for the grouped column. It follows the same
      // naming as the aggregation labels, such as "Count" and "MinTaskSignalEventId".
      getQueryBuilder().groupBy(ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_TASK_SIGNAL_EVENT_ID, "TaskSignalEventId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery waitingTaskId() {
      getQueryBuilder().groupBy(ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, "WaitingTaskId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery signalCodePattern() {
      getQueryBuilder().groupBy(ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN, "SignalCodePattern");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery signaledTaskTaskStartId() {
      getQueryBuilder().groupBy(ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID, "SignaledTaskTaskStartId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery startedSignaledTaskId() {
      getQueryBuilder().groupBy(ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_STARTED_SIGNALED_TASK_ID, "StartedSignaledTaskId");
      return this;
    }
  }

  @PublicAPI
  public static class OrderByQuery extends ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery implements IOrderByQueryColumns {
    OrderByQuery(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery) {
      super(parentQuery);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery taskSignalEventId() {
      return new OrderByColumnQuery(this, ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_TASK_SIGNAL_EVENT_ID);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery waitingTaskId() {
      return new OrderByColumnQuery(this, ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery signalCodePattern() {
      return new OrderByColumnQuery(this, ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery signaledTaskTaskStartId() {
      return new OrderByColumnQuery(this, ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery startedSignaledTaskId() {
      return new OrderByColumnQuery(this, ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_STARTED_SIGNALED_TASK_ID);
    }
  }

  @PublicAPI
  public static class OrderByColumnQuery extends OrderByQuery {
    private final ch.veltavan.db.sql.ColumnName column;

    private OrderByColumnQuery(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery, ch.veltavan.db.sql.ColumnName column) {
      super(parentQuery);
      this.column = column;
      // Choosing a column already records an ascending order entry, so orderBy().waitingTaskId()
      // alone sorts ascending. The direction methods below replace that entry by removing the last
      // order-by and adding their own. They must therefore run right after the column is chosen,
      // because removeLastOrderBy drops the most recent entry, whichever column it belongs to.
      this.getQueryBuilder().orderByAsc(column);
    }

    /**
     * orders result ascending
     *
     * @return the ordered by query
     */
    @PublicAPI
    public OrderByQuery ascending() {
      // Removes the ascending entry added by the constructor before adding it again, so this
      // column appears only once in the order list.
      getQueryBuilder().removeLastOrderBy().orderByAsc(this.column);
      // A plain OrderByQuery is returned, so only a further column can follow, not a second
      // direction for this column.
      return new OrderByQuery(this);
    }

    /**
     * orders ascending with NULL values first
     *
     * <p>
     * order by key ASC NULLS FIRST
     * </p>
     *
     * @return the ordered by query
     */
    @PublicAPI
    public OrderByQuery ascendingNullFirst() {
      // The same replacement as in ascending(), but done through FieldOrder so that the NULLS
      // FIRST placement can be expressed. For example, waitingTaskId().ascendingNullFirst() orders
      // by that column ASC NULLS FIRST.
      FieldOrder order = FieldOrder.column(this.column).ascending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * orders ascending with NULL values last
     *
     * <p>
     * order by key ASC NULLS LAST
     * </p>
     *
     * @return the ordered by query
     */
    @PublicAPI
    public OrderByQuery ascendingNullLast() {
      // Replaces the default entry with ASC NULLS LAST for the same column.
      FieldOrder order = FieldOrder.column(this.column).ascending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * orders result descending
     *
     * @return the ordered by query
     */
    @PublicAPI
    public OrderByQuery descending() {
      // Replaces the default ascending entry with a descending one for the same column.
      getQueryBuilder().removeLastOrderBy().orderByDesc(this.column);
      return new OrderByQuery(this);
    }

    /**
     * orders descending with NULL values first
     *
     * <p>
     * order by key DESC NULLS FIRST
     * </p>
     *
     * @return the ordered by query
     */
    @PublicAPI
    public OrderByQuery descendingNullFirst() {
      // Replaces the default entry with DESC NULLS FIRST for the same column.
      FieldOrder order = FieldOrder.column(this.column).descending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * orders descending with NULL values last
     *
     * <p>
     * order by key DESC NULLS LAST
     * </p>
     *
     * @return the ordered by query
     */
    @PublicAPI
    public OrderByQuery descendingNullLast() {
      // Replaces the default entry with DESC NULLS LAST for the same column.
      FieldOrder order = FieldOrder.column(this.column).descending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }
  }

  @PublicAPI
  public static class AggregationQuery extends ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery implements IAggregationQuery {
    AggregationQuery(ch.veltavan.ivy.persistence.query.Query<ITaskBoundarySignalEventReceiver> parentQuery) {
      super(parentQuery);
    }

    @PublicAPI
    @Override
    public AggregationQuery countRows() {
      // Adds a row count under the label "Count".
      getQueryBuilder().addCount("Count");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minTaskSignalEventId() {
      // Min and max aggregations pair a column with a label made of Min or Max plus the column
      // name.
      getQueryBuilder().addMin(ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_TASK_SIGNAL_EVENT_ID, "MinTaskSignalEventId");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxTaskSignalEventId() {
      getQueryBuilder().addMax(ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_TASK_SIGNAL_EVENT_ID, "MaxTaskSignalEventId");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minSignalCodePattern() {
      getQueryBuilder().addMin(ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN, "MinSignalCodePattern");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxSignalCodePattern() {
      getQueryBuilder().addMax(ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN, "MaxSignalCodePattern");
      return this;
    }
  }

  @PublicAPI
  @Deprecated
  public <T> T toType(Class<T> clazz) {
    // Always throws, so query instances cannot be converted with toType.
    throw new UnsupportedOperationException("toType calls are not allowed in query instances.");
  }

  @Override
  public String toString() {
    var sql = super.toString();
    // The SQL text from the superclass leaves the table as a "?" placeholder, and this puts
    // IWA_TaskSignalEventReceiver in its place. The match is case-sensitive and includes the
    // trailing space, so every "FROM ? " is rewritten but a "FROM ?" at the very end of the text
    // stays unchanged.
    return org.apache.commons.lang3.Strings.CS.replace(sql, "FROM ? ", "FROM IWA_TaskSignalEventReceiver ");
  }

  @PublicAPI
  public interface IStringColumnFilterQuery extends IPatternColumnFilterQuery {
    /**
     * Filter for equality with a string.
     *
     * @param value the string to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(String value);

    /**
     * Filter for case insensitive equality with a string.
     *
     * @param value the string to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqualIgnoreCase(String value);

    /**
     * Filter for inequality with a string.
     *
     * @param value the string to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotEqual(String value);

    /**
     * Filter for case insensitive inequality with a string.
     *
     * @param value the string to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotEqualIgnoreCase(String value);

    /**
     * Filter for {@code > value}.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isGreaterThan(String value);

    /**
     * Filter for {@code >= value}.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isGreaterOrEqualThan(String value);

    /**
     * Filter for {@code < value}.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isLowerThan(String value);

    /**
     * Filter for {@code <= value}.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isLowerOrEqualThan(String value);
  }

  @PublicAPI
  public interface IPatternColumnFilterQuery extends IColumnFilterQuery {
    /**
     * LIKE comparison to a string pattern.<br>
     * Example: {@code field LIKE %abc%}.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isLike(String value);

    /**
     * Case insensitive LIKE comparison to a string pattern.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isLikeIgnoreCase(String value);

    /**
     * Not LIKE comparison to a string pattern.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotLike(String value);

    /**
     * Case insensitive not LIKE comparison to a string pattern.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotLikeIgnoreCase(String value);
  }

  @PublicAPI
  public interface IOrderByQueryColumns {
    @PublicAPI
    OrderByColumnQuery taskSignalEventId();

    @PublicAPI
    OrderByColumnQuery waitingTaskId();

    @PublicAPI
    OrderByColumnQuery signalCodePattern();

    @PublicAPI
    OrderByColumnQuery signaledTaskTaskStartId();

    @PublicAPI
    OrderByColumnQuery startedSignaledTaskId();

  }

  @PublicAPI
  public interface INumberColumnFilterQuery extends IPatternColumnFilterQuery {
    /**
     * Filter for equality with a number.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(Number value);

    /**
     * Filter for inequality with a number.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotEqual(Number value);

    /**
     * Filter for {@code > Number}.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterThan(Number value);

    /**
     * Filter for {@code >= Number}.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Number value);

    /**
     * Filter for {@code < Number}.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerThan(Number value);

    /**
     * Filter for {@code <= Number}.
     *
     * @param value not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Number value);
  }

  @PublicAPI
  public interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery {
    /**
     * Filter for equality with a number.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(int value);


    /**
     * Filter for equality with a number.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(long value);

    /**
     * Filter for inequality with a number.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotEqual(int value);


    /**
     * Filter for inequality with a number.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotEqual(long value);

    /**
     * Filter for {@code > Number}.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterThan(int value);

    /**
     * Filter for {@code > Number}.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterThan(long value);

    /**
     * Filter for {@code >= Number}.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(int value);

    /**
     * Filter for {@code >= Number}.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(long value);

    /**
     * Filter for {@code < Number}.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerThan(int value);

    /**
     * Filter for {@code < Number}.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerThan(long value);

    /**
     * Filter for {@code <= Number}.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(int value);

    /**
     * Filter for {@code <= Number}.
     *
     * @param value the number to compare with
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(long value);

    /**
     * Filter for in comparison to a list of long.
     *
     * @param values not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(long... values);

    /**
     * Filter for in comparison to a list of Long.
     *
     * @param values not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(List<Long> values);

    /**
     * Filter not in comparison to a list of long.
     *
     * @param values not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(long... values);

    /**
     * Filter not in comparison to a list of Long.
     *
     * @param values not <code>null</code>
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(List<Long> values);

  }

  @PublicAPI
  public interface IGroupByQueryColumns {
    /**
     * Defines a group by column.
     *
     * @return group by query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery taskSignalEventId();

    /**
     * Defines a group by column.
     *
     * @return group by query
     */
    @PublicAPI
    GroupByQuery waitingTaskId();

    /**
     * Defines a group by column.
     *
     * @return group by query
     */
    @PublicAPI
    GroupByQuery signalCodePattern();

    /**
     * Defines a group by column.
     *
     * @return group by query
     */
    @PublicAPI
    GroupByQuery signaledTaskTaskStartId();

    /**
     * Defines a group by column.
     *
     * @return group by query
     */
    @PublicAPI
    GroupByQuery startedSignaledTaskId();

  }

  @PublicAPI
  public interface IFilterableColumns {

    /**
     * Restricts the receivers by their waiting task, using the filter of the given task query.
     * taskQuery must not be null.
     */
    @PublicAPI
    FilterLink waitingTasks(ch.veltavan.ivy.workflow.query.TaskQuery taskQuery);

    /**
     * Negates the filter of the given query with 'not'.
     *
     * @param otherQuery the query whose filter is negated
     * @return filter query
     */
    @PublicAPI
    FilterQuery not(TaskBoundarySignalEventReceiverQuery otherQuery);

    /**
     * Integer columns offer int and long overloads as well as IN lists, in addition to the LIKE
     * and NULL checks.
     */
    @PublicAPI
    IIntegerColumnFilterQuery taskSignalEventId();

    @PublicAPI
    IIntegerColumnFilterQuery waitingTaskId();

    /**
     * The only column filtered as a string, with equality, case-insensitive equality and LIKE
     * checks.
     */
    @PublicAPI
    IStringColumnFilterQuery signalCodePattern();

    @PublicAPI
    IIntegerColumnFilterQuery signaledTaskTaskStartId();

    @PublicAPI
    IIntegerColumnFilterQuery startedSignaledTaskId();

  }

  @PublicAPI
  public interface IFilterQuery extends IFilterableColumns, IFilterLink {
  }

  @PublicAPI
  public interface IFilterLink {
    @PublicAPI
    FilterQuery and();

    @PublicAPI
    FilterLink and(TaskBoundarySignalEventReceiverQuery subQuery);

    @PublicAPI
    FilterQuery andOverall();

    @PublicAPI
    FilterLink andOverall(TaskBoundarySignalEventReceiverQuery subQuery);

    @PublicAPI
    FilterQuery or();

    @PublicAPI
    FilterLink or(TaskBoundarySignalEventReceiverQuery subQuery);
  }

  @PublicAPI
  public interface IColumnFilterQuery {
    /**
     * Filter for {@code IS NULL}.
     *
     * @return filter link
     */
    @PublicAPI
    FilterLink isNull();

    /**
     * Filter for {@code IS NOT NULL}.
     *
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotNull();
  }

  @PublicAPI
  public interface IAggregationQuery {
    /**
     * Adds the number of rows of the query to the result.
     *
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery countRows();

    /**
     * Adds the minimum value of taskSignalEventId of all results.
     *
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minTaskSignalEventId();

    /**
     * Adds the maximum value of taskSignalEventId of all results.
     *
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxTaskSignalEventId();

    /**
     * Adds the minimum value of signalCodePattern of all results.
     *
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minSignalCodePattern();

    /**
     * Adds the maximum value of signalCodePattern of all results.
     *
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxSignalCodePattern();
  }
}
