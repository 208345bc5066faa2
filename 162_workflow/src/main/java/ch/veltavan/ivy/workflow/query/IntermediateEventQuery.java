package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData;
import ch.veltavan.ivy.workflow.internal.query.IntermediateEventQueryExecutorProvider;

import java.util.Date;
import java.util.List;
import java.util.stream.LongStream;

/**
 * A query that lets you filter {@link IIntermediateEvent} instances by their properties.
 */
@PublicAPI
public class IntermediateEventQuery extends QueryImpl<IIntermediateEvent> {

  /**
   * Kept protected so that outside callers use create(), while the nested builder stages can
   * extend this class.
   */
  protected IntermediateEventQuery() {}

  public IntermediateEventQuery(IntermediateEventQuery parentQuery) {
    // Every builder stage is constructed from the previous stage through this constructor, so the
    // stages form one chain over the same query.
    super(parentQuery);
  }

  /**
   * Creates a new {@link IntermediateEventQuery}.
   */
  @PublicAPI
  public static IntermediateEventQuery create() {
    // No executor is stored here. executor() falls back to the provider, which may throw if none
    // is available.
    return new IntermediateEventQuery();
  }

  /**
   * Creates a new {@link IntermediateEventQuery}.
   *
   * @param executor the executor that runs this query
   */
  public static IntermediateEventQuery create(IQueryExecutor<IIntermediateEvent> executor) {
    IntermediateEventQuery query = new IntermediateEventQuery();
    // Stored in the inherited field so that executor() uses it ahead of the provider.
    query.executor = executor;
    return query;
  }

  /**
   * Returns a fluent query executer that executes this query.
   *
   * @return a {@link FluentQueryExecutor} instance for this query
   */
  @PublicAPI
  public IFluentQueryExecutor<IIntermediateEvent> executor() {
    // The executor given to create(IQueryExecutor) takes priority. Only when none was given is the
    // provider asked. If the provider also yields null, this call fails with IllegalStateException
    // instead of returning an executor that cannot run.
    IQueryExecutor<IIntermediateEvent> exec = executor;
    if (exec == null) {
      exec = new IntermediateEventQueryExecutorProvider().get();
      if (exec == null) {
        throw new IllegalStateException("query must be set up with the method create(IQueryExecutor<IIntermediateEvent> executor) in order to be executuable");
      }
    }
    // A new fluent executor wraps this query on every call. Filters or orders added to the query
    // after this point are still part of the object the executor holds.
    return new FluentQueryExecutor<>(exec, this);
  }

  /**
   * Adds a result ordering by the specified column.
   *
   * @return the {@link IOrderByQueryColumns} instance of this query
   */
  @PublicAPI
  public IOrderByQueryColumns orderBy() {
    // Validation runs before a new builder stage is created from this query. Each call to
    // orderBy() creates a new OrderByQuery and adds nothing to the order list until a column is
    // chosen.
    validate();
    return new OrderByQuery(this);
  }

  /**
   * Adds an event attribute filter to this query.
   *
   * @return the {@link IFilterQuery} instance of this query
   */
  @PublicAPI
  public IFilterQuery where() {
    // Validation runs before the filter stage is created. A FilterQuery only picks a column; no
    // condition exists until an operator on the returned column filter is called.
    validate();
    return new FilterQuery(this);
  }

  /**
   * Adds result ordering by the specified {@link IIntermediateEvent} column.
   */
  @PublicAPI
  public static interface IOrderByQueryColumns {

    /**
     * <code>
     * Column IWA_IntermediateEvent.INTERMEDIATEEVENTID:Integer<br>
     * Field Intermediate Event ID
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery intermediateEventId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.TASKSTARTID:Integer<br>
     * Field Task Start ID (IWA_IntermediateEvent.TYPE==IntermediateEventType.TASK_TIMEOUT_EVENT)
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery taskStartId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.SECURITYSYSTEMID:Integer<br>
     * Field Intermediate Event;s Security System ID
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery securitySystemId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.APPLICATIONID:Integer<br>
     * Field Intermediate Event;s Application ID
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery applicationId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.TASKID:Integer<br>
     * Field Task ID (IWA_IntermediateEvent.TYPE==IntermediateEventType.TASK_TIMEOUT_EVENT)
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery taskId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.EVENTID:String<br>
     * Field Event Id
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery eventId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.STATE:Integer<br>
     * Field Current State of Intermediate Event
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery state();

    /**
     * <code>
     * Column IWA_IntermediateEvent.EVENTTIMESTAMP:Timestamp<br>
     * Field The Timestamp of received event signal, that starts the live of the event
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery eventTimestamp();

    /**
     * <code>
     * Column IWA_IntermediateEvent.TIMEOUTTIMESTAMP:Timestamp<br>
     * Field Timestamp at which the event will end its live automatically
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery timeoutTimestamp();

    /**
     * <code>
     * Column IWA_IntermediateEvent.TIMEOUTTASKSTARTELEMENTID:String<br>
     * Field The TaskStartElementId of the intermediate-event that will be executed at timeout
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery timeoutTaskStartElementId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.TIMEOUTACTION:Integer<br>
     * Field The TimeoutAction that will be executed at timeout (has to be a valid IResolveUnknownTasksConfig.Action
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery timeoutAction();

    /**
     * <code>
     * Column IWA_IntermediateEvent.ADDITIONALINFORMATION:String<br>
     * Field Contains additional information on the event (e.g. event filter and/or ignoreEventsBeforeTime)
     * </code>
     */
    @PublicAPI
    OrderByColumnQuery additionalInformation();
  }

  /**
   * Selects the column to order the result by.
   */
  @PublicAPI
  public static class OrderByQuery extends IntermediateEventQuery implements IOrderByQueryColumns {
    /**
     * Package-private so that stages are obtained only through orderBy() or after a direction has
     * been chosen.
     */
    OrderByQuery(IntermediateEventQuery parentQuery) {
      super(parentQuery);
    }

    /**
     * Each column method adds an ascending order entry at once, through the OrderByColumnQuery
     * constructor. Choosing several columns in a row orders by all of them, in the order they were
     * chosen.
     */
    @Override
    public OrderByColumnQuery intermediateEventId() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_INTERMEDIATE_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery taskStartId() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_TASK_START_ID);
    }

    @Override
    public OrderByColumnQuery securitySystemId() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public OrderByColumnQuery applicationId() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_APPLICATION_ID);
    }

    @Override
    public OrderByColumnQuery taskId() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_TASK_ID);
    }

    @Override
    public OrderByColumnQuery eventId() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery state() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_STATE);
    }

    @Override
    public OrderByColumnQuery eventTimestamp() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_EVENT_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery timeoutTimestamp() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_TIMEOUT_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery timeoutTaskStartElementId() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_TIMEOUT_TASK_START_ELEMENT_ID);
    }

    @Override
    public OrderByColumnQuery timeoutAction() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_TIMEOUT_ACTION);
    }

    @Override
    public OrderByColumnQuery additionalInformation() {
      return new OrderByColumnQuery(this, DbIntermediateEventData.COLUMN_ADDITIONAL_INFORMATION);
    }

  }

  @PublicAPI
  public static class OrderByColumnQuery extends OrderByQuery {
    private final ColumnName column;

    /**
     * Package-private: only the column methods of OrderByQuery create this stage.
     */
    OrderByColumnQuery(IntermediateEventQuery parentQuery, ColumnName column) {
      super(parentQuery);
      this.column = column;
      // Adding ascending order here makes a bare column choice sort ascending. Every direction
      // method below relies on this entry being the last one in the builder, because each one
      // removes it with removeLastOrderBy() and adds its own. Adding any other order entry between
      // the two steps would make the direction method remove the wrong one.
      getQueryBuilder().orderByAsc(column);
    }

    /**
     * The default.
     */
    @PublicAPI
    public OrderByQuery ascending() {
      // Direction methods return a plain OrderByQuery, not an OrderByColumnQuery, so a direction
      // can be picked only once per column. Calling a second direction method cannot remove the
      // entry chosen by the first.
      getQueryBuilder().removeLastOrderBy().orderByAsc(column);
      return new OrderByQuery(this);
    }

    /**
     * Nulls appear first, non-nulls are sorted in ascending order.
     */
    @PublicAPI
    public OrderByQuery ascendingNullFirst() {
      // Null placement is expressed through FieldOrder because the builder's orderByAsc and
      // orderByDesc take only a column. The entry replaces the plain ascending one added by the
      // constructor.
      FieldOrder order = FieldOrder.column(column).ascending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * Nulls appear last, non-nulls are sorted in ascending order.
     */
    @PublicAPI
    public OrderByQuery ascendingNullLast() {
      FieldOrder order = FieldOrder.column(column).ascending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    @PublicAPI
    public OrderByQuery descending() {
      // Replaces the default ascending entry with a descending one for the same column.
      getQueryBuilder().removeLastOrderBy().orderByDesc(column);
      return new OrderByQuery(this);
    }

    /**
     * Nulls appear first, non-nulls are sorted in descending order.
     */
    @PublicAPI
    public OrderByQuery descendingNullFirst() {
      FieldOrder order = FieldOrder.column(column).descending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * Nulls appear last, non-nulls are sorted in descending order.
     */
    @PublicAPI
    public OrderByQuery descendingNullLast() {
      FieldOrder order = FieldOrder.column(column).descending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }
  }

  /**
   * Adds a filter for a {@link IIntermediateEvent} column. The filter will be applied to the last added filter.
   */
  @PublicAPI
  public static class FilterQuery extends FilterLink implements IFilterQuery {

    /**
     * Private, but reachable from the enclosing class. Only where(), and(), or() and andOverall()
     * create this stage, so a column choice always follows either the start of a filter or an
     * operator.
     */
    private FilterQuery(IntermediateEventQuery parentQuery) {
      super(parentQuery);
    }

    /**
     * A new filter level is started if other filter levels are already defined. The filter of the sub query will be negated with the NOT operator.
     *
     * @param subQuery a sub query with filters which will be negated
     * @return the current {@link FilterQuery} object
     */
    @Override
    public FilterQuery not(IntermediateEventQuery subQuery) {
      // Any column filter still open is closed first, so the negated sub-expression is added as
      // its own condition and not merged into the previous column. Returning this lets a column
      // filter follow the NOT.
      endColumnFilter();
      getQueryBuilder().not(getFilterForSubExpression(subQuery));
      return this;
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.INTERMEDIATEEVENTID:Integer<br>
     * Field Intermediate Event ID
     * </code>
     */
    @Override
    public IIntegerColumnFilterQuery intermediateEventId() {
      // The column type decides which operators are offered. Integer columns get numeric and like
      // operators, String columns get string and like operators, Timestamp columns get date
      // operators only.
      return new IntegerColumnFilterQuery(this, DbIntermediateEventData.COLUMN_INTERMEDIATE_EVENT_ID);
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.TASKSTARTID:Integer<br>
     * Field Task Start ID (IWA_IntermediateEvent.TYPE==IntermediateEventType.TASK_TIMEOUT_EVENT)
     * </code>
     */
    @Override
    public IIntegerColumnFilterQuery taskStartId() {
      return new IntegerColumnFilterQuery(this, DbIntermediateEventData.COLUMN_TASK_START_ID);
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.SECURITYSYSTEMID:Integer<br>
     * Field Intermediate Event;s Security System ID
     * </code>
     */
    @Override
    public IIntegerColumnFilterQuery securitySystemId() {
      return new IntegerColumnFilterQuery(this, DbIntermediateEventData.COLUMN_SECURITY_SYSTEM_ID);
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.APPLICATIONID:Integer<br>
     * Field Intermediate Event;s Application ID
     * </code>
     */
    @Override
    public IIntegerColumnFilterQuery applicationId() {
      return new IntegerColumnFilterQuery(this, DbIntermediateEventData.COLUMN_APPLICATION_ID);
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.TASKID:Integer<br>
     * Field Task ID (IWA_IntermediateEvent.TYPE==IntermediateEventType.TASK_TIMEOUT_EVENT)
     * </code>
     */
    @Override
    public IIntegerColumnFilterQuery taskId() {
      return new IntegerColumnFilterQuery(this, DbIntermediateEventData.COLUMN_TASK_ID);
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.EVENTID:String<br>
     * Field Event Id
     * </code>
     */
    @Override
    public IStringColumnFilterQuery eventId() {
      return new StringColumnFilterQuery(this, DbIntermediateEventData.COLUMN_EVENT_ID);
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.STATE:Integer<br>
     * Field Current State of Intermediate Event
     * </code>
     */
    @Override
    public IIntegerColumnFilterQuery state() {
      return new IntegerColumnFilterQuery(this, DbIntermediateEventData.COLUMN_STATE);
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.EVENTTIMESTAMP:Timestamp<br>
     * Field The Timestamp of received event signal, that starts the live of the event
     * </code>
     */
    @Override
    public IDateColumnFilterQuery eventTimestamp() {
      return new DateColumnFilterQuery(this, DbIntermediateEventData.COLUMN_EVENT_TIMESTAMP);
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.TIMEOUTTIMESTAMP:Timestamp<br>
     * Field Timestamp at which the event will end its live automatically
     * </code>
     */
    @Override
    public IDateColumnFilterQuery timeoutTimestamp() {
      return new DateColumnFilterQuery(this, DbIntermediateEventData.COLUMN_TIMEOUT_TIMESTAMP);
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.TIMEOUTTASKSTARTELEMENTID:String<br>
     * Field The TaskStartElementId of the intermediate-event that will be executed at timeout
     * </code>
     */
    @Override
    public IStringColumnFilterQuery timeoutTaskStartElementId() {
      return new StringColumnFilterQuery(this, DbIntermediateEventData.COLUMN_TIMEOUT_TASK_START_ELEMENT_ID);
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.TIMEOUTACTION:Integer<br>
     * Field The TimeoutAction that will be executed at timeout (has to be a valid IResolveUnknownTasksConfig.Action
     * </code>
     */
    @Override
    public IIntegerColumnFilterQuery timeoutAction() {
      return new IntegerColumnFilterQuery(this, DbIntermediateEventData.COLUMN_TIMEOUT_ACTION);
    }

    /**
     * <code>
     * Column IWA_IntermediateEvent.ADDITIONALINFORMATION:String<br>
     * Field Contains additional information on the event (e.g. event filter and/or ignoreEventsBeforeTime)
     * </code>
     */
    @Override
    public IStringColumnFilterQuery additionalInformation() {
      return new StringColumnFilterQuery(this, DbIntermediateEventData.COLUMN_ADDITIONAL_INFORMATION);
    }

  }

  /**
   * Extends the pattern base, so integer columns also accept like filters. All numeric comparisons
   * are delegated to numberFilter.
   */
  static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery {
    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
      // Numeric operators go to a separate NumberColumnFilterQuery that is built from parentQuery,
      // not from this object. The FilterLink they return therefore continues from that object,
      // while the like operators inherited from PatternColumnFilterQuery continue from this one.
      numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    /** Numeric 'equal' filter */
    @Override
    public FilterLink isEqual(int value) {
      // The int is boxed to Integer and the long overloads box to Long. Both reach the single
      // Number-based filter, so a value of 3 and a value of 3L produce the same condition.
      return numberFilter.isEqual(value);
    }

    /** Numeric 'equal' filter */
    @Override
    public FilterLink isEqual(long value) {
      return numberFilter.isEqual(value);
    }

    /** Numeric 'not equal' filter */
    @Override
    public FilterLink isNotEqual(int value) {
      return numberFilter.isNotEqual(value);
    }

    /** Numeric 'not equal' filter */
    @Override
    public FilterLink isNotEqual(long value) {
      return numberFilter.isNotEqual(value);
    }

    /** Numeric 'greater than' filter */
    @Override
    public FilterLink isGreaterThan(int value) {
      return numberFilter.isGreaterThan(value);
    }

    /** Numeric 'greater than' filter */
    @Override
    public FilterLink isGreaterThan(long value) {
      return numberFilter.isGreaterThan(value);
    }

    /** Numeric 'greater or equal than' filter */
    @Override
    public FilterLink isGreaterOrEqualThan(int value) {
      return numberFilter.isGreaterOrEqualThan(value);
    }

    /** Numeric 'greater or equal than' filter */
    @Override
    public FilterLink isGreaterOrEqualThan(long value) {
      return numberFilter.isGreaterOrEqualThan(value);
    }

    /** Numeric 'lower than' filter */
    @Override
    public FilterLink isLowerThan(int value) {
      return numberFilter.isLowerThan(value);
    }

    /** Numeric 'lower than' filter */
    @Override
    public FilterLink isLowerThan(long value) {
      return numberFilter.isLowerThan(value);
    }

    /** Numeric 'lower or equal than' filter */
    @Override
    public FilterLink isLowerOrEqualThan(int value) {
      return numberFilter.isLowerOrEqualThan(value);
    }

    /** Numeric 'lower or equal than' filter */
    @Override
    public FilterLink isLowerOrEqualThan(long value) {
      return numberFilter.isLowerOrEqualThan(value);
    }

    /** Numeric 'in' filter */
    @Override
    public FilterLink isIn(long... value) {
      API.checkParameterNotNull(value, "values");
      // The array is checked for null before it is streamed, because LongStream.of would fail on a
      // null array with a less helpful error. The check does not reject an empty array. Example:
      // isIn(3, 7) becomes the list [3L, 7L] and is handed to the List overload, which checks for
      // null again.
      return isIn(LongStream.of(value).mapToObj( Long::valueOf ).toList());
    }

    /** Numeric 'in' filter */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public FilterLink isIn(List<Long> value) {
      API.checkParameterNotNull(value, "values");
      // A List<Long> is not a List<Number> under Java generics. The raw cast lets the list through
      // unchanged; every element is a Long and therefore a Number. Null elements inside the list
      // are not checked here.
      return numberFilter.isIn((List) value);
    }

    /** Numeric 'not in' filter */
    @Override
    public FilterLink isNotIn(long... value) {
      // Mirrors isIn(long...). Example: isNotIn(1, 2) is passed on as [1L, 2L].
      API.checkParameterNotNull(value, "values");
      return isNotIn(LongStream.of(value).mapToObj( Long::valueOf ).toList());
    }

    /** Numeric 'not in' filter */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public FilterLink isNotIn(List<Long> value) {
      API.checkParameterNotNull(value, "values");
      // Same raw cast as in isIn(List). The list is passed on as it is, without being copied.
      return numberFilter.isNotIn((List) value);
    }

  }

  /**
   * Shared base for the like operators of string, integer and number columns. All four operators
   * reject a null pattern.
   */
  private static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery {

    public PatternColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /** String 'like' filter */
    @Override
    public FilterLink isLike(String value) {
      // Null is rejected before the column filter is closed, so a failed call leaves the builder
      // state untouched. The pattern is passed on as given; any wildcards are the caller's.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().like(getColumn(), value);
      return createFilterLink();
    }

    /** Case-Insensitive 'like' filter */
    @Override
    public FilterLink isLikeIgnoreCase(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().likeIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    /** String 'NOT like' filter */
    @Override
    public FilterLink isNotLike(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().notLike(getColumn(), value);
      return createFilterLink();
    }

    /** Case-Insensitive 'NOT like' filter */
    @Override
    public FilterLink isNotLikeIgnoreCase(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().notLikeIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

  }

  /** Filters for any column */
  @PublicAPI
  public static interface IColumnFilterQuery {

    /** Filters columns having NULL values and no other filter will be applied. */
    @PublicAPI
    FilterLink isNull();

    /** Filters columns not having NULL values and no other filter will be applied. */
    @PublicAPI
    FilterLink isNotNull();

  }

  /**
   * Date columns extend ColumnFilterQuery directly, so they offer no like operators.
   */
  static class DateColumnFilterQuery extends ColumnFilterQuery implements IDateColumnFilterQuery {

    DateColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /** 'Equal' filter */
    @Override
    public FilterLink isEqual(Date value) {
      // Unlike the range operators below, equal and not-equal do not check for null. A null value
      // is passed to the builder as it is.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    /** 'Not equal' filter */
    @Override
    public FilterLink isNotEqual(Date value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    /** 'Greater than' filter */
    @Override
    public FilterLink isGreaterThan(Date value) {
      // The range operators reject null before endColumnFilter(), so the builder is not changed
      // when the argument is missing.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    /** 'Greater or equal than' filter */
    @Override
    public FilterLink isGreaterOrEqualThan(Date value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    /** 'Lower than' filter */
    @Override
    public FilterLink isLowerThan(Date value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    /** 'Lower or equal than' filter */
    @Override
    public FilterLink isLowerOrEqualThan(Date value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

  }

  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements
          IStringColumnFilterQuery {

    public StringColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /** 'Equal' filter */
    @Override
    public FilterLink isEqual(String value) {
      // Equal and not-equal do not check for null. A null value is passed to the builder as it is.
      // Only the ordering operators below reject null.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    /** Case-Insensitive 'Equal' filter */
    @Override
    public FilterLink isEqualIgnoreCase(String value) {
      endColumnFilter();
      getQueryBuilder().equalIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    /** 'Not equal' filter */
    @Override
    public FilterLink isNotEqual(String value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    /** Case-Insensitive 'Not equal' filter */
    @Override
    public FilterLink isNotEqualIgnoreCase(String value) {
      endColumnFilter();
      getQueryBuilder().unequalIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    /** 'Greater than' filter */
    @Override
    public FilterLink isGreaterThan(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    /** 'Greater or equal than' filter */
    @Override
    public FilterLink isGreaterOrEqualThan(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    /** 'Lower than' filter */
    @Override
    public FilterLink isLowerThan(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    /** 'Lower or equal than' filter */
    @Override
    public FilterLink isLowerOrEqualThan(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

  }

  /**
   * Private: it exists only as the delegate of IntegerColumnFilterQuery, which adapts int, long
   * and list arguments to its Number-based methods.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements
          INumberColumnFilterQuery {

    private NumberColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /** Numeric 'Equal' filter */
    @Override
    public FilterLink isEqual(Number value) {
      // Equal and not-equal accept a null Number and pass it on. The ordering operators below
      // reject it.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    /** Numeric 'Not equal' filter */
    @Override
    public FilterLink isNotEqual(Number value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    /** Numeric 'Greater than' filter */
    @Override
    public FilterLink isGreaterThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    /** Numeric 'Greater or equal than' filter */
    @Override
    public FilterLink isGreaterOrEqualThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    /** Numeric 'Lower than' filter */
    @Override
    public FilterLink isLowerThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    /** Numeric 'Lower or equal than' filter */
    @Override
    public FilterLink isLowerOrEqualThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    /** Numeric 'in' filter */
    FilterLink isIn(List<Number> value) {
      // Reached only from IntegerColumnFilterQuery, which has already checked for null. The
      // repeated check covers any direct caller inside this class.
      API.checkParameterNotNull(value, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), value);
      return createFilterLink();
    }

    /** Numeric 'not in' filter */
    FilterLink isNotIn(List<Number> value) {
      API.checkParameterNotNull(value, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), value);
      return createFilterLink();
    }

  }

  /**
   * Holds the column chosen by the filter stage. The constructor opens the column filter, and each
   * operator method closes it.
   */
  private static class ColumnFilterQuery extends IntermediateEventQuery implements IColumnFilterQuery {

    private final ColumnName column;

    private ColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column) {
      super(parentQuery);
      // Opening the column filter in the constructor means every operator method must call
      // endColumnFilter() before it adds its condition. Each subclass method keeps that order:
      // close the column filter, add the condition, then wrap the result in a FilterLink.
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn() {
      return this.column;
    }

    protected FilterLink createFilterLink() {
      // The link wraps this object, so the and/or/andOverall chain continues on the query that now
      // holds the completed column condition.
      return new FilterLink(this);
    }

    /** Filters columns having NULL values and no other filter will be applied. */
    @Override
    public FilterLink isNull() {
      // isNull and isNotNull close the column filter like every other operator. The returned link
      // allows further conditions to be joined with and/or.
      endColumnFilter();
      getQueryBuilder().isNull(getColumn());
      return createFilterLink();
    }

    /** Filters columns not having NULL values and no other filter will be applied. */
    @Override
    public FilterLink isNotNull() {
      endColumnFilter();
      getQueryBuilder().isNotNull(getColumn());
      return createFilterLink();
    }

  }

  /**
   * Allows defining additional link filters for the previously given column filter.
   */
  @PublicAPI
  public static class FilterLink extends IntermediateEventQuery implements IFilterLink {

    public FilterLink(IntermediateEventQuery parentQuery) {
      super(parentQuery);
    }

    /**
     * And operator. {@link #where() Filters have to be defined} by this result.
     *
     * @return the current {@link FilterQuery} object
     */
    @Override
    public FilterQuery and() {
      // The operator is recorded before startAndOrOperation, which receives the method name as a
      // label. The returned FilterQuery forces a column filter to follow, so a chain cannot end on
      // a dangling and().
      getQueryBuilder().and();
      startAndOrOperation("and()");
      return new FilterQuery(this);
    }

    /**
     * And operator. The filter of the sub query will be concatenated with AND. Within one level the AND operator will have higher priority than the OR operator.
     *
     * @param subQuery a sub query with filters which will be concatenated with AND
     * @return the {@link FilterLink} object of this query
     */
    @Override
    public FilterLink and(IntermediateEventQuery subQuery) {
      // The sub query already holds a complete filter, so no new FilterQuery is needed. The same
      // link is returned so the chain can continue.
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    public FilterQuery andOverall() {
      // Same as and(), but the AND is applied with the lowest priority within the current filter
      // level. Example: a.or().b.andOverall().c groups as (a OR b) AND c.
      getQueryBuilder().andOverall();
      startAndOrOperation("andOverall()");
      return new FilterQuery(this);
    }

    /**
     * And operator which will be applied with the lowest priority within a filter level. The filter of the sub query will be concatenated with AND.
     *
     * @param subQuery a sub query with filters which will be concatenated with AND
     * @return the {@link FilterLink} object of this query
     */
    @Override
    public FilterLink andOverall(IntermediateEventQuery subQuery) {
      // The sub query is joined at the lowest priority within the level, unlike and(subQuery),
      // which binds tighter than OR.
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    /**
     * Or operator. {@link #where() Filters have to be defined} by this result.
     *
     * @return the current {@link FilterQuery} object
     */
    @Override
    public FilterQuery or() {
      // Within one level AND binds tighter than OR. Example: a.or().b.and().c groups as a OR (b
      // AND c).
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQuery(this);
    }

    /**
     * Or operator. The filter of the sub query will be concatenated with OR. Within one level the AND operator will have higher priority than the OR operator.
     *
     * @param subQuery a sub query with filters which will be concatenated with OR
     * @return the {@link FilterLink} object of this query
     */
    @Override
    public FilterLink or(IntermediateEventQuery subQuery) {
      // The sub query is joined as one operand. Its own filters keep the grouping they had inside
      // the sub query.
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }

  }

  @Override
  public String toString() {
    // The query text from the superclass uses "FROM ? " as the table placeholder. String.replace
    // substitutes every occurrence. Example: "SELECT * FROM ? WHERE ..." becomes "SELECT * FROM
    // IWA_IntermediateEvent WHERE ...". The result is for display only; the executor does not use
    // this string.
    return super.toString().replace("FROM ? ", "FROM IWA_IntermediateEvent ");
  }

  /** Filters for a boolean column */
  @PublicAPI
  public static interface IBoolFilterQuery {

    /**
     * Equal filter for the specified boolean value.
     */
    @PublicAPI
    FilterLink is(boolean value);

    /**
     * Boolean equal-filter for the value TRUE.
     */
    @PublicAPI
    default FilterLink isTrue() {
      // Both defaults delegate to is(boolean), so an implementation has to supply only that
      // method.
      return is(true);
    }

    /**
     * Boolean equal-filter for the value FALSE.
     */
    @PublicAPI
    default FilterLink isFalse() {
      return is(false);
    }

  }

  /** Filters for a String column */
  @PublicAPI
  public static interface IStringColumnFilterQuery extends IPatternColumnFilterQuery {

    /** 'Equal' filter */
    @PublicAPI
    FilterLink isEqual(String value);

    /** Case-Insensitive 'Equal' filter */
    @PublicAPI
    FilterLink isEqualIgnoreCase(String value);

    /** 'Not equal' filter */
    @PublicAPI
    FilterLink isNotEqual(String value);

    /** Case-Insensitive 'Not equal' filter */
    @PublicAPI
    FilterLink isNotEqualIgnoreCase(String value);

    /**
     * 'Greater than' filter<br>
     *
     * @deprecated since 13.1, this method should not be used
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isGreaterThan(String value);

    /**
     * 'Greater or equal than' filter<br>
     *
     * @deprecated since 13.1, this method should not be used
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isGreaterOrEqualThan(String value);

    /**
     * 'Lower than' filter<br>
     *
     * @deprecated since 13.1, this method should not be used
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isLowerThan(String value);

    /**
     * 'Lower or equal than' filter<br>
     *
     * @deprecated since 13.1, this method should not be used
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isLowerOrEqualThan(String value);

  }

  /** Filters for an integer column */
  @PublicAPI
  public static interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery {

    /** Numeric 'Equal' filter */
    @PublicAPI
    FilterLink isEqual(int value);

    /** Numeric 'Equal' filter */
    @PublicAPI
    FilterLink isEqual(long value);

    /** Numeric 'Not equal' filter */
    @PublicAPI
    FilterLink isNotEqual(int value);

    /** Numeric 'Not equal' filter */
    @PublicAPI
    FilterLink isNotEqual(long value);

    /** Numeric 'Greater than' filter */
    @PublicAPI
    FilterLink isGreaterThan(int value);

    /** Numeric 'Greater than' filter */
    @PublicAPI
    FilterLink isGreaterThan(long value);

    /** Numeric 'Greater or equal than' filter */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(int value);

    /** Numeric 'Greater or equal than' filter */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(long value);

    /** Numeric 'Lower than' filter */
    @PublicAPI
    FilterLink isLowerThan(int value);

    /** Numeric 'Lower than' filter */
    @PublicAPI
    FilterLink isLowerThan(long value);

    /** Numeric 'Lower or equal than' filter */
    @PublicAPI
    FilterLink isLowerOrEqualThan(int value);
    /** Numeric 'Lower or equal than' filter */
    @PublicAPI
    FilterLink isLowerOrEqualThan(long value);

    /** Numeric 'in' filter */
    @PublicAPI
    FilterLink isIn(long... value);

    /** Numeric 'in' filter */
    @PublicAPI
    FilterLink isIn(List<Long> value);

    /** Numeric 'not in' filter */
    @PublicAPI
    FilterLink isNotIn(long... value);

    /** Numeric 'not in' filter */
    @PublicAPI
    FilterLink isNotIn(List<Long> value);

  }

  /** Filters for a Number column */
  @PublicAPI
  public static interface INumberColumnFilterQuery extends IPatternColumnFilterQuery {

    /** Numeric 'Equal' filter */
    @PublicAPI
    FilterLink isEqual(Number value);

    /** Numeric 'Not equal' filter */
    @PublicAPI
    FilterLink isNotEqual(Number value);

    /** Numeric 'Greater than' filter */
    @PublicAPI
    FilterLink isGreaterThan(Number value);

    /** Numeric 'Greater or equal than' filter */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Number value);

    /** Numeric 'Lower than' filter */
    @PublicAPI
    FilterLink isLowerThan(Number value);

    /** Numeric 'Lower or equal than' filter */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Number value);

  }

  /** Filters for a Date column */
  @PublicAPI
  public static interface IDateColumnFilterQuery extends IColumnFilterQuery {

    /**
     * 'Equal' filter<br>
     * 
     * @deprecated since 13.1.0, just filter for a time range instead!
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    FilterLink isEqual(Date value);

    /**
     * 'Not equal' filter<br>
     * 
     * @deprecated since 13.1.0, just filter for a time range instead!
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    FilterLink isNotEqual(Date value);

    /** 'Greater than' filter */
    @PublicAPI
    FilterLink isGreaterThan(Date value);

    /** 'Greater or equal than' filter */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Date value);

    /** 'Lower than' filter */
    @PublicAPI
    FilterLink isLowerThan(Date value);

    /** 'Lower or equal than' filter */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Date value);

  }

  /** Filters for a pattern (String) column */
  @PublicAPI
  public static interface IPatternColumnFilterQuery extends IColumnFilterQuery {

    /** String 'like' filter */
    @PublicAPI
    FilterLink isLike(String value);

    /** Case-Insensitive 'like' filter */
    @PublicAPI
    FilterLink isLikeIgnoreCase(String value);

    /** String 'NOT like' filter */
    @PublicAPI
    FilterLink isNotLike(String value);

    /** Case-Insensitive 'NOT like' filter */
    @PublicAPI
    FilterLink isNotLikeIgnoreCase(String value);

  }

  /** Allows combining filters with logical operations like AND or OR. */
  @PublicAPI
  public static interface IFilterLink {

    /** And operator. {@link IntermediateEventQuery#where() Filters have to be defined} by this result. */
    @PublicAPI
    IntermediateEventQuery.FilterQuery and();

    /** And operator. The filter of the sub query will be concatenated with AND. Within one level the AND operator will have higher priority than the OR operator. */
    @PublicAPI
    IntermediateEventQuery.FilterLink and(IntermediateEventQuery subQuery);

    /** And operator which will be applied with the lowest priority within a filter level. {@link IntermediateEventQuery#where() Filters have to be defined} by this result. */
    @PublicAPI
    IntermediateEventQuery.FilterQuery andOverall();

    /** And operator which will be applied with the lowest priority within a filter level. The filter of the sub query will be concatenated with AND. */
    @PublicAPI
    IntermediateEventQuery.FilterLink andOverall(IntermediateEventQuery subQuery);

    /** Or operator. {@link IntermediateEventQuery#where() Filters have to be defined} by this result. */
    @PublicAPI
    IntermediateEventQuery.FilterQuery or();

    /** Or operator. The filter of the sub query will be concatenated with OR. Within one level the AND operator will have higher priority than the OR operator. */
    @PublicAPI
    IntermediateEventQuery.FilterLink or(IntermediateEventQuery subQuery);

  }

  /** Allows filtering for the columns of the persistent domain object {@link IIntermediateEvent}. */
  @PublicAPI
  public static interface IFilterableColumns {

    /** A NOT operator for a sub query with filters. */
    @PublicAPI
    IntermediateEventQuery.FilterQuery not(IntermediateEventQuery subQuery);

    /**
     * <code>
     * Column IWA_IntermediateEvent.INTERMEDIATEEVENTID:Integer<br>
     * Field Intermediate Event ID
     * </code>
     */
    @PublicAPI
    IIntegerColumnFilterQuery intermediateEventId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.TASKSTARTID:Integer<br>
     * Field Task Start ID (IWA_IntermediateEvent.TYPE==IntermediateEventType.TASK_TIMEOUT_EVENT)
     * </code>
     */
    @PublicAPI
    IIntegerColumnFilterQuery taskStartId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.SECURITYSYSTEMID:Integer<br>
     * Field Intermediate Event;s Security System ID
     * </code>
     */
    @PublicAPI
    IIntegerColumnFilterQuery securitySystemId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.APPLICATIONID:Integer<br>
     * Field Intermediate Event;s Application ID
     * </code>
     */
    @PublicAPI
    IIntegerColumnFilterQuery applicationId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.TASKID:Integer<br>
     * Field Task ID (IWA_IntermediateEvent.TYPE==IntermediateEventType.TASK_TIMEOUT_EVENT)
     * </code>
     */
    @PublicAPI
    IIntegerColumnFilterQuery taskId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.EVENTID:String<br>
     * Field Event Id
     * </code>
     */
    @PublicAPI
    IStringColumnFilterQuery eventId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.STATE:Integer<br>
     * Field Current State of Intermediate Event
     * </code>
     */
    @PublicAPI
    IIntegerColumnFilterQuery state();

    /**
     * <code>
     * Column IWA_IntermediateEvent.EVENTTIMESTAMP:Timestamp<br>
     * Field The Timestamp of received event signal, that starts the live of the event
     * </code>
     */
    @PublicAPI
    IDateColumnFilterQuery eventTimestamp();

    /**
     * <code>
     * Column IWA_IntermediateEvent.TIMEOUTTIMESTAMP:Timestamp<br>
     * Field Timestamp at which the event will end its live automatically
     * </code>
     */
    @PublicAPI
    IDateColumnFilterQuery timeoutTimestamp();

    /**
     * <code>
     * Column IWA_IntermediateEvent.TIMEOUTTASKSTARTELEMENTID:String<br>
     * Field The TaskStartElementId of the intermediate-event that will be executed at timeout
     * </code>
     */
    @PublicAPI
    IStringColumnFilterQuery timeoutTaskStartElementId();

    /**
     * <code>
     * Column IWA_IntermediateEvent.TIMEOUTACTION:Integer<br>
     * Field The TimeoutAction that will be executed at timeout (has to be a valid IResolveUnknownTasksConfig.Action
     * </code>
     */
    @PublicAPI
    IIntegerColumnFilterQuery timeoutAction();

    /**
     * <code>
     * Column IWA_IntermediateEvent.ADDITIONALINFORMATION:String<br>
     * Field Contains additional information on the event (e.g. event filter and/or ignoreEventsBeforeTime)
     * </code>
     */
    @PublicAPI
    IStringColumnFilterQuery additionalInformation();

  }

  /** Filters for the columns of the persistent domain object {@link IIntermediateEvent}. */
  @PublicAPI
  public static interface IFilterQuery extends IFilterableColumns, IFilterLink {
  }

}
