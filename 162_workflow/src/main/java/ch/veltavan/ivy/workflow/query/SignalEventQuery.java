package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner;
import ch.veltavan.ivy.security.restricted.UserTableJoiner;
import ch.veltavan.ivy.workflow.internal.db.DbSignalEventData;
import ch.veltavan.ivy.workflow.internal.query.SignalEventQueryExecutorProvider;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;

import java.util.Date;
import java.util.List;
import java.util.stream.LongStream;

import org.apache.commons.lang3.Strings;

/**
 * A query object for building and running a search/filter query on {@link ISignalEvent} objects.
 *
 * @see ISignalEvent
 */
@SuppressWarnings("deprecation")
@PublicAPI
public class SignalEventQuery extends QueryImpl<ISignalEvent>
{
  /**
   * The constructor without arguments is used by create() to start a new root query.
   */
  protected SignalEventQuery()
  {
    super();
  }

  /**
   * Every stage object (filter, link, group, order, aggregation) is built from the query before it
   * through this constructor.
   */
  public SignalEventQuery(Query<ISignalEvent> parent)
  {
    super(parent);
  }

  /**
   * Creates a query for {@link ISignalEvent}.
   *
   * @return The new query object
   */
  @PublicAPI
  public static SignalEventQuery create()
  {
    return new SignalEventQuery();
  }

  /**
   * Creates a query object with the given {@link IQueryExecutor}
   *
   * @param executor The query executor
   * @return The query
   */
  public static SignalEventQuery create(IQueryExecutor<ISignalEvent> executor)
  {
    SignalEventQuery query = create();
    // The executor field is set straight after construction, so executor() uses it instead of
    // asking the provider.
    query.executor = executor;
    return query;
  }

  @PublicAPI
  public IFluentQueryExecutor<ISignalEvent> executor()
  {
    // An executor set through create(IQueryExecutor) wins. Otherwise a provider is asked on every
    // call, and its result is not stored on the query.
    IQueryExecutor<ISignalEvent> exec = executor;
    if (exec == null) {
      exec = new SignalEventQueryExecutorProvider().get();
      if (exec == null) {
        // This is thrown only when there is no explicit executor and the provider also returns
        // none.
        throw new IllegalStateException("query must be set up with the method create(IQueryExecutor<ch.veltavan.ivy.workflow.signal.ISignalEvent> executor) in order to be executuable");
      }
    }
    // Each call wraps the chosen executor together with this query in a new fluent executor.
    return new FluentQueryExecutor<>(exec, this);
  }

  /**
   * Starts an aggregation query for {@link ISignalEvent}
   *
   * @return The new query object
   */
  @PublicAPI
  public IAggregationQuery aggregate()
  {
    // validate() runs before every switch to a new stage (aggregate, groupBy, orderBy, where), so
    // no stage object is created from this query without that check.
    validate();
    // The new stage is built with this query as its parent.
    return new AggregationQuery(this);
  }

  /**
   * Starts an aggregation query on {@link ISignalEvent} with the ability to further SQL group the result.
   *
   * @return The new query object
   */
  @PublicAPI
  public IGroupByQueryColumns groupBy()
  {
    validate();
    return new GroupByQuery(this);
  }

  /**
   * Starts an order result query on {@link ISignalEvent}
   *
   * @return The new query object
   */
  @PublicAPI
  public IOrderByQueryColumns orderBy()
  {
    validate();
    return new OrderByQuery(this);
  }

  /**
   * Starts a query builder on {@link ISignalEvent}
   *
   * @return The new query object
   */
  @PublicAPI
  public IFilterQuery where()
  {
    validate();
    return new FilterQuery(this);
  }

  /**
   * A query object for building a query where {@link ISignalEvent} are compared to various filter expressions
   *
   * @see ISignalEvent
   */
  @PublicAPI
  public static class FilterQuery extends FilterLink implements IFilterQuery
  {
    private FilterQuery(Query<ISignalEvent> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    @PublicAPI
    public FilterQuery not(SignalEventQuery otherQuery)
    {
      // Any column filter still open is closed before the negated sub-expression is added. Without
      // this, the NOT would end up inside the pending column filter.
      endColumnFilter();
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    @Override
    @PublicAPI
    public IIntegerColumnFilterQuery signalEventId()
    {
      return new IntegerColumnFilterQuery(this, DbSignalEventData.COLUMN_SIGNAL_EVENT_ID);
    }

    @Override
    @PublicAPI
    public IIntegerColumnFilterQuery securitySystemId()
    {
      return new IntegerColumnFilterQuery(this, DbSignalEventData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    @PublicAPI
    public IIntegerColumnFilterQuery applicationId()
    {
      return new IntegerColumnFilterQuery(this, DbSignalEventData.COLUMN_APPLICATION_ID);
    }

    @Override
    @PublicAPI
    public IStringColumnFilterQuery signalCode()
    {
      return new StringColumnFilterQuery(this, DbSignalEventData.COLUMN_SIGNAL_CODE);
    }

    @Override
    @PublicAPI
    public IDateColumnFilterQuery sentTimestamp()
    {
      return new DateColumnFilterQuery(this, DbSignalEventData.COLUMN_SENT_TIMESTAMP);
    }

    @Override
    @PublicAPI
    public IStringColumnFilterQuery sentById()
    {
      return new StringColumnFilterQuery(this, DbSignalEventData.COLUMN_SENT_BY_ID);
    }

    @Override
    @PublicAPI
    public IStringColumnFilterQuery sentByUserName()
    {
      // Filtering by sender name adds the security member join as a side effect.
      return new StringColumnFilterQuery(this, joinSecurityMember());
    }

    @Override
    @PublicAPI
    public IIntegerColumnFilterQuery sentByUserId()
    {
      // Filtering by sender user id adds both the member join and the user join.
      return new IntegerColumnFilterQuery(this, colSentByUserId());
    }

    @Override
    @PublicAPI
    public IIntegerColumnFilterQuery sentByTaskId()
    {
      return new IntegerColumnFilterQuery(this, DbSignalEventData.COLUMN_SENT_BY_TASK_ID);
    }

    @Override
    @PublicAPI
    public IStringColumnFilterQuery sentByProcessElementPid()
    {
      return new StringColumnFilterQuery(this, DbSignalEventData.COLUMN_SENT_BY_PROCESS_ELEMENT_PID);
    }
  }

  /**
   * To apply the results to a filter, call a filter column method
   *
   * @see ISignalEvent
   */
  @PublicAPI
  public interface IFilterableColumns
  {
    /**
     * Filter for inverting the result of a comparison:<br>
     * This filter will give only those records where {@link #signalEventId()} is different from 1<br>
     *
     * <pre>
     * SignalEventQuery.create().where()
     *     .not(SignalEventQuery.create().where().signalEventId().isEqual(1))
     *     .and().signalCode().isEqual("SampleSignal");
     * </pre>
     *
     * @return A link to the {@link #signalEventId()} .. etc filter methods.
     */
    @PublicAPI
    FilterQuery not(SignalEventQuery subQuery);

    /**
     * Filter by signal event id
     *
     * @return A link to the {@link #signalEventId()} .. etc filter methods
     */
    @PublicAPI
    IIntegerColumnFilterQuery signalEventId();

    /**
     * Filter by security system id
     *
     * @return A link to the {@link #signalEventId()} .. etc filter methods
     */
    @PublicAPI
    IIntegerColumnFilterQuery securitySystemId();

    /**
     * Filter by application id
     *
     * @return A link to the {@link #signalEventId()} .. etc filter methods
     */
    @PublicAPI
    IIntegerColumnFilterQuery applicationId();

    /**
     * Filter by signal code
     *
     * @return A link to the {@link #signalEventId()} .. etc filter methods
     */
    @PublicAPI
    IStringColumnFilterQuery signalCode();

    /**
     * Filter by signal sent timestamp
     *
     * @return A link to the {@link #signalEventId()} .. etc filter methods
     */
    @PublicAPI
    IDateColumnFilterQuery sentTimestamp();

    /**
     * Filter by the entity reference of the member which sent the signal
     *
     * @return A link to the {@link #signalEventId()} .. etc filter methods
     */
    @PublicAPI
    IStringColumnFilterQuery sentById();

    /**
     * Filter by the sender username
     *
     * @return A link to the {@link #signalEventId()} .. etc filter methods
     */
    @PublicAPI
    IStringColumnFilterQuery sentByUserName();

    /**
     * Filter by the sender user Id
     *
     * @return A link to the {@link #signalEventId()} .. etc filter methods
     */
    @PublicAPI
    IIntegerColumnFilterQuery sentByUserId();

    /**
     * Filter by sent by task id
     *
     * @return A link to the {@link #signalEventId()} .. etc filter methods
     */
    @PublicAPI
    IIntegerColumnFilterQuery sentByTaskId();

    /**
     * Filter by sent by process element PID
     *
     * @return A link to the {@link #signalEventId()} .. etc filter methods
     */
    @PublicAPI
    IStringColumnFilterQuery sentByProcessElementPid();
  }

  /**
   * Start the filter expression
   */
  @PublicAPI
  public interface IFilterQuery extends IFilterableColumns, IFilterLink
  {
  }

  /**
   * After an expression is completed, the user can add an additional expression.
   *
   * @see ISignalEvent
   */
  @PublicAPI
  public interface IFilterLink
  {
    /**
     * Use the AND conjunction to the next filter expression
     *
     * @return A query that can be used to select the filter arguments for the next expression
     */
    @PublicAPI
    FilterQuery and();

    /** @see #and() */
    @PublicAPI
    FilterLink and(SignalEventQuery subQuery);

    /**
     * Use the AND conjunction to the next filter expression
     *
     * @return A query that can be used to select the filter arguments for the next expression
     */
    @PublicAPI
    FilterQuery andOverall();

    /** @see #andOverall() */
    @PublicAPI
    FilterLink andOverall(SignalEventQuery subQuery);

    /**
     * Use the OR conjunction to the next filter expression
     *
     * @return A query that can be used to select the filter arguments for the next expression
     */
    @PublicAPI
    FilterQuery or();

    /** @see #or() */
    @PublicAPI
    FilterLink or(SignalEventQuery subQuery);
  }

  /**
   * A filter link enables you to bind additional expressions. It restricts the applicability of methods to the binding
   * types or to the current query object.
   *
   * @see ISignalEvent
   */
  @PublicAPI
  public static class FilterLink extends SignalEventQuery implements IFilterLink
  {

    public FilterLink(Query<ISignalEvent> parent)
    {
      super(parent);
    }

    @Override
    @PublicAPI
    public FilterQuery and()
    {
      // The conjunction is recorded first. A fresh FilterQuery is then returned so that the caller
      // has to name the next column before adding another condition.
      getQueryBuilder().and();
      // The label passed here names the operation being started.
      startAndOrOperation("and()");
      return new FilterQuery(this);
    }

    @Override
    @PublicAPI
    public FilterLink and(SignalEventQuery subQuery)
    {
      // The sub-query is already a complete expression, so no column has to follow. The same link
      // is returned to allow further chaining.
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    @PublicAPI
    public FilterQuery andOverall()
    {
      // This is the same pattern as and(), using the builder's overall AND.
      getQueryBuilder().andOverall();
      startAndOrOperation("andOverall()");
      return new FilterQuery(this);
    }

    @Override
    @PublicAPI
    public FilterLink andOverall(SignalEventQuery subQuery)
    {
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    @PublicAPI
    public FilterQuery or()
    {
      // This is the same pattern as and(), using OR.
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQuery(this);
    }

    @Override
    @PublicAPI
    public FilterLink or(SignalEventQuery subQuery)
    {
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }
  }

  /**
   * A query for grouping the {@link ISignalEvent} results by one or more columns.
   *
   * @see ISignalEvent
   */
  @PublicAPI
  public static class GroupByQuery extends SignalEventQuery implements IGroupByQueryColumns
  {
    GroupByQuery(Query<ISignalEvent> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    @PublicAPI
    public GroupByQuery signalEventId()
    {
      // The second argument is the name under which the grouped column appears in the result.
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SIGNAL_EVENT_ID, "SignalEventId");
      return this;
    }

    @Override
    @PublicAPI
    public GroupByQuery securitySystemId()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SECURITY_SYSTEM_ID, "SecuritySystemId");
      return this;
    }

    @Override
    @PublicAPI
    public GroupByQuery applicationId()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_APPLICATION_ID, "ApplicationId");
      return this;
    }

    @Override
    @PublicAPI
    public GroupByQuery signalCode()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SIGNAL_CODE, "SignalCode");
      return this;
    }

    @Override
    @PublicAPI
    public GroupByQuery sentTimestamp()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SENT_TIMESTAMP, "SentTimestamp");
      return this;
    }

    @Override
    @PublicAPI
    public GroupByQuery sentById()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SENT_BY_ID, "SentById");
      return this;
    }

    @Override
    @PublicAPI
    public GroupByQuery sentByUserName()
    {
      // Grouping by sender name joins the member table and groups on its name column, using
      // "SentByUserName" as the result name.
      getQueryBuilder().groupBy(joinSecurityMember(), "SentByUserName");
      return this;
    }

    @Override
    @PublicAPI
    public GroupByQuery sentByUserId()
    {
      // Grouping by sender user id needs both joins, which colSentByUserId adds.
      getQueryBuilder().groupBy(colSentByUserId(), "SentByUserId");
      return this;
    }

    @Override
    @PublicAPI
    public GroupByQuery sentByTaskId()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SENT_BY_TASK_ID, "SentByTaskId");
      return this;
    }

    @Override
    @PublicAPI
    public GroupByQuery sentByProcessElementPid()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SENT_BY_PROCESS_ELEMENT_PID, "SentByProcessElementPid");
      return this;
    }
  }

  /**
   * Columns by which the results can be grouped.
   *
   * @see ISignalEvent
   */
  @PublicAPI
  public interface IGroupByQueryColumns
  {
    /**
     * Group by the signal event id.
     *
     * @return A link to other grouping methods or to the start mode of the grouping, i.e. the query object.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery signalEventId();

    /**
     * Group by the security system id.
     *
     * @return A link to other grouping methods or to the start mode of the grouping, i.e. the query object.
     */
    @PublicAPI
    GroupByQuery securitySystemId();

    /**
     * Group by the application id.
     *
     * @return A link to other grouping methods or to the start mode of the grouping, i.e. the query object.
     */
    @PublicAPI
    GroupByQuery applicationId();

    /**
     * Group by the signal code
     *
     * @return A link to other grouping methods or to the start mode of the grouping, i.e. the query object.
     */
    @PublicAPI
    GroupByQuery signalCode();

    /**
     * Group by sent timestamp.
     *
     * @return A link to other grouping methods or to the start mode of the grouping, i.e. the query object.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery sentTimestamp();

    /**
     * Group by the entity reference of the member sending the signal.
     *
     * @return A link to other grouping methods or to the start mode of the grouping, i.e. the query object.
     */
    @PublicAPI
    GroupByQuery sentById();

    /**
     * Group by the sender username.
     *
     * @return A link to other grouping methods or to the start mode of the grouping, i.e. the query object.
     */
    @PublicAPI
    GroupByQuery sentByUserName();

    /**
     * Group by the sender user Id.
     *
     * @return A link to other grouping methods or to the start mode of the grouping, i.e. the query object.
     */
    @PublicAPI
    GroupByQuery sentByUserId();

    /**
     * Group by the sent by task id.
     *
     * @return A link to other grouping methods or to the start mode of the grouping, i.e. the query object.
     */
    @PublicAPI
    GroupByQuery sentByTaskId();

    /**
     * Group by the sent by process element PID.
     *
     * @return A link to other grouping methods or to the start mode of the grouping, i.e. the query object.
     */
    @PublicAPI
    GroupByQuery sentByProcessElementPid();
  }

  /**
   * This query defines a sort order for the SignalEvent results. The order depends on the applied order by methods.
   * That is, first the user field for the sorting query is determined, then the order direction of the field, for
   * example ascending or descending.
   *
   * @see ISignalEvent
   */
  @PublicAPI
  public static class OrderByQuery extends SignalEventQuery implements IOrderByQueryColumns
  {
    OrderByQuery(Query<ISignalEvent> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery signalEventId()
    {
      return new OrderByColumnQuery(this, DbSignalEventData.COLUMN_SIGNAL_EVENT_ID);
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery securitySystemId()
    {
      return new OrderByColumnQuery(this, DbSignalEventData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery applicationId()
    {
      return new OrderByColumnQuery(this, DbSignalEventData.COLUMN_APPLICATION_ID);
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery signalCode()
    {
      return new OrderByColumnQuery(this, DbSignalEventData.COLUMN_SIGNAL_CODE);
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery sentTimestamp()
    {
      return new OrderByColumnQuery(this, DbSignalEventData.COLUMN_SENT_TIMESTAMP);
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery sentById()
    {
      return new OrderByColumnQuery(this, DbSignalEventData.COLUMN_SENT_BY_ID);
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery sentByUserName()
    {
      // Ordering by sender name adds the member join before the default ascending entry is
      // created.
      return new OrderByColumnQuery(this, joinSecurityMember());
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery sentByUserId()
    {
      // Ordering by sender user id adds both the member join and the user join.
      return new OrderByColumnQuery(this, colSentByUserId());
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery sentByTaskId()
    {
      return new OrderByColumnQuery(this, DbSignalEventData.COLUMN_SENT_BY_TASK_ID);
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery sentByProcessElementPid()
    {
      return new OrderByColumnQuery(this, DbSignalEventData.COLUMN_SENT_BY_PROCESS_ELEMENT_PID);
    }
  }

  /**
   * This query defines a sort order for the SignalEvent results. The order depends on the applied order by methods.
   * That is, first the user field for the sorting query is determined, then the order direction of the field, for
   * example ascending or descending.
   *
   * @see ISignalEvent
   */
  @PublicAPI
  public interface IOrderByQueryColumns
  {
    /**
     * Order by signal event ID.
     *
     * @return A link to the order by methods
     */
    @PublicAPI
    OrderByColumnQuery signalEventId();

    /**
     * Order by security system ID.
     *
     * @return A link to the order by methods
     */
    @PublicAPI
    OrderByColumnQuery securitySystemId();

    /**
     * Order by application ID.
     *
     * @return A link to the order by methods
     */
    @PublicAPI
    OrderByColumnQuery applicationId();

    /**
     * Order by signal code.
     *
     * @return A link to the order by methods
     */
    @PublicAPI
    OrderByColumnQuery signalCode();

    /**
     * Order by signal sent timestamp.
     *
     * @return A link to the order by methods
     */
    @PublicAPI
    OrderByColumnQuery sentTimestamp();

    /**
     * Order by signal sent by ID.
     *
     * @return A link to the order by methods
     */
    @PublicAPI
    OrderByColumnQuery sentById();

    /**
     * Order by signal sent by user name.
     *
     * @return A link to the order by methods
     */
    @PublicAPI
    OrderByColumnQuery sentByUserName();

    /**
     * Order by signal sent by user ID.
     *
     * @return A link to the order by methods
     */
    @PublicAPI
    OrderByColumnQuery sentByUserId();

    /**
     * Order by signal sent by task ID.
     *
     * @return A link to the order by methods
     */
    @PublicAPI
    OrderByColumnQuery sentByTaskId();

    /**
     * Order by signal sent by process element PID.
     *
     * @return A link to the order by methods
     */
    @PublicAPI
    OrderByColumnQuery sentByProcessElementPid();
  }

  /**
   * After a SignalEvent has been sorted, this query also enables you to apply a sort order to the sorted results. The
   * links can be nested as desired.
   *
   * @see ISignalEvent
   */
  @PublicAPI
  public static class OrderByColumnQuery extends OrderByQuery
  {
    /**
     * The column is kept so that every direction method can rebuild the order entry after removing
     * the default one.
     */
    private final ColumnName column;

    private OrderByColumnQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery);
      this.column = column;
      // An ascending entry is added as soon as a column is picked, so a column with no direction
      // chosen still sorts ascending. The direction methods replace this entry, and they must be
      // called before another column is added, because they remove whichever order entry is
      // currently last.
      getQueryBuilder().orderByAsc(column);
    }

    /**
     * The sorted query results are rearranged. The results are returned in ascending order.
     *
     * @return A link to other sorting methods or to the start mode of the sorting
     */
    @PublicAPI
    public OrderByQuery ascending()
    {
      // The default ascending entry added by the constructor is removed and added again. Without
      // the removal, the column would appear twice in the order clause.
      getQueryBuilder().removeLastOrderBy().orderByAsc(column);
      return new OrderByQuery(this);
    }

    /**
     * The sorted query results are rearranged. The results are returned in ascending order, with the null results at
     * the beginning.
     *
     * @return A link to other sorting methods or to the start mode of the sorting
     */
    @PublicAPI
    public OrderByQuery ascendingNullFirst()
    {
      // Null placement cannot be expressed through orderByAsc or orderByDesc, so a full FieldOrder
      // is built for the remembered column and replaces the last entry.
      FieldOrder order = FieldOrder.column(column).ascending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * The sorted query results are rearranged. The results are returned in ascending order, with the null results at
     * the end.
     *
     * @return A link to other sorting methods or to the start mode of the sorting
     */
    @PublicAPI
    public OrderByQuery ascendingNullLast()
    {
      FieldOrder order = FieldOrder.column(column).ascending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * The sorted query results are rearranged. The results are returned in descending order.
     *
     * @return A link to other sorting methods or to the start mode of the sorting
     */
    @PublicAPI
    public OrderByQuery descending()
    {
      // The default ascending entry is swapped for a descending one for the same column. Skipping
      // removeLastOrderBy would leave both entries, and the ascending one would take priority.
      getQueryBuilder().removeLastOrderBy().orderByDesc(column);
      return new OrderByQuery(this);
    }

    /**
     * The sorted query results are rearranged. The results are returned in descending order, with the null results at
     * the beginning.
     *
     * @return A link to other sorting methods or to the start mode of the sorting
     */
    @PublicAPI
    public OrderByQuery descendingNullFirst()
    {
      FieldOrder order = FieldOrder.column(column).descending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * The sorted query results are rearranged. The results are returned in descending order, with the null results at
     * the end.
     *
     * @return A link to other sorting methods or to the start mode of the sorting
     */
    @PublicAPI
    public OrderByQuery descendingNullLast()
    {
      FieldOrder order = FieldOrder.column(column).descending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }
  }

  /**
   * A query that provides the selection of all different types of options of aggregate functions to SignalEvent case.
   *
   * @see ISignalEvent
   */
  @PublicAPI
  public static class AggregationQuery extends SignalEventQuery implements IAggregationQuery
  {

    AggregationQuery(Query<ISignalEvent> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    @PublicAPI
    public AggregationQuery countRows()
    {
      // "Count" is the result column name for the row count.
      getQueryBuilder().addCount("Count");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery minSignalEventId()
    {
      // Each aggregate adds one result column under the given name, and calls can be chained to
      // add several.
      getQueryBuilder().addMin(DbSignalEventData.COLUMN_SIGNAL_EVENT_ID, "MinSignalEventId");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery maxSignalEventId()
    {
      getQueryBuilder().addMax(DbSignalEventData.COLUMN_SIGNAL_EVENT_ID, "MaxSignalEventId");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery minSignalCode()
    {
      getQueryBuilder().addMin(DbSignalEventData.COLUMN_SIGNAL_CODE, "MinSignalCode");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery maxSignalCode()
    {
      getQueryBuilder().addMax(DbSignalEventData.COLUMN_SIGNAL_CODE, "MaxSignalCode");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery avgSentTimestamp()
    {
      // The average is taken directly over the timestamp column. The result appears as
      // "AvgSentTimestamp".
      getQueryBuilder().addAvg(DbSignalEventData.COLUMN_SENT_TIMESTAMP, "AvgSentTimestamp");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery minSentTimestamp()
    {
      getQueryBuilder().addMin(DbSignalEventData.COLUMN_SENT_TIMESTAMP, "MinSentTimestamp");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery maxSentTimestamp()
    {
      getQueryBuilder().addMax(DbSignalEventData.COLUMN_SENT_TIMESTAMP, "MaxSentTimestamp");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery minSentByUserName()
    {
      // The min and max of the sender name work on the joined member name column, so they add that
      // join.
      getQueryBuilder().addMin(joinSecurityMember(), "MinSentByUserName");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery maxSentByUserName()
    {
      getQueryBuilder().addMax(joinSecurityMember(), "MaxSentByUserName");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery sumSentByUserId()
    {
      // Sum, avg, min and max of the sender user id all go through colSentByUserId and add both
      // joins.
      getQueryBuilder().addSum(colSentByUserId(), "SumSentByUserId");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery avgSentByUserId()
    {
      getQueryBuilder().addAvg(colSentByUserId(), "AvgSentByUserId");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery minSentByUserId()
    {
      getQueryBuilder().addMin(colSentByUserId(), "MinSentByUserId");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery maxSentByUserId()
    {
      getQueryBuilder().addMax(colSentByUserId(), "MaxSentByUserId");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery minSentByProcessElementPid()
    {
      getQueryBuilder().addMin(DbSignalEventData.COLUMN_SENT_BY_PROCESS_ELEMENT_PID, "MinSentByProcessElementPid");
      return this;
    }

    @Override
    @PublicAPI
    public AggregationQuery maxSentByProcessElementPid()
    {
      getQueryBuilder().addMax(DbSignalEventData.COLUMN_SENT_BY_PROCESS_ELEMENT_PID, "MaxSentByProcessElementPid");
      return this;
    }
  }

  /**
   * This query contains functions that add the COUNT, MIN, MAX, SUM, and AVG SQL functions to the result.
   *
   * @see ISignalEvent
   */
  @PublicAPI
  public interface IAggregationQuery
  {
    @PublicAPI
    AggregationQuery countRows();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minSignalEventId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxSignalEventId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minSignalCode();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxSignalCode();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery avgSentTimestamp();

    @PublicAPI
    AggregationQuery minSentTimestamp();

    @PublicAPI
    AggregationQuery maxSentTimestamp();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minSentByUserName();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxSentByUserName();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery sumSentByUserId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery avgSentByUserId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minSentByUserId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxSentByUserId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minSentByProcessElementPid();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxSentByProcessElementPid();

  }

  /**
   * Filter methods for boolean columns.
   */
  @PublicAPI
  public interface IBoolFilterQuery
  {
    @PublicAPI
    default FilterLink isFalse()
    {
      // Both shortcuts delegate to is(boolean), so an implementer only has to provide that one
      // method.
      return is(false);
    }

    @PublicAPI
    default FilterLink isTrue()
    {
      return is(true);
    }

    @PublicAPI
    FilterLink is(boolean value);
  }

  /**
   * @see IColumnFilterQuery
   * @see SignalEventQuery.FilterLink
   */
  @PublicAPI
  public interface IColumnFilterQuery
  {
    /**
     * Creates a filter link via which the result in this column is null.
     *
     * @return A link to other filter links
     */
    @PublicAPI
    FilterLink isNull();

    /**
     * Creates a filter link via which the result in this column is not null.
     *
     * @return A link to other filter links
     */
    @PublicAPI
    FilterLink isNotNull();

  }

  /**
   * This is the base of all column filters. It holds the picked column and provides the null
   * checks and link creation that the typed filters share.
   */
  private static class ColumnFilterQuery extends SignalEventQuery implements IColumnFilterQuery
  {
    private final ColumnName column;

    /**
     * The column is both opened as a filter and stored, so that the comparison methods can name it
     * again when they add their condition.
     */
    private ColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery);
      // The column filter is opened as soon as the column is picked. Every comparison below first
      // calls endColumnFilter and only then adds its condition, so each filter is opened and
      // closed exactly once per comparison.
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn()
    {
      return column;
    }

    /**
     * The returned link wraps this object, so the chain goes on with and(), andOverall() or or()
     * after the comparison.
     */
    protected FilterLink createFilterLink()
    {
      return new FilterLink(this);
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
   * Methods that filter query results by comparing them to a "pattern".
   *
   * @see SignalEventQuery.FilterLink
   */
  @PublicAPI
  public interface IPatternColumnFilterQuery extends IColumnFilterQuery
  {

    /**
     * Creates a filter link via which the result in this column is like the pattern. The pattern of this column is case
     * sensitive.
     * <p>
     * To search for entries that start with "a", type 'a%' as pattern;
     * </p>
     * <p>
     * to search for entries that end with a, type '%a'; to search for entries that contain an "a",
     * combine both: '%a%'.
     * </p>
     * <p>
     * The wildcard character "%" means that a string with 0-n characters will be searched for.
     * </p>
     *
     * @param pattern The pattern to search for, not null
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isLike(String pattern);

    /**
     * <p>
     * Creates a filter link via which the result in this column is like the pattern. The pattern of this column is case
     * insensitive.
     * </p>
     * <p>
     * To search for entries that start with "a", type 'a%' as pattern;
     * </p>
     * <p>
     * to search for entries that end with a, type '%a'; to search for entries that contain an "a",
     * combine both: '%a%'.
     * </p>
     *
     * <p>
     * The wildcard character "%" means that a string with 0-n characters will be searched for.
     * </p>
     *
     * @param pattern The pattern to search for; not null
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isLikeIgnoreCase(String pattern);

    /**
     * Creates a filter link via which the result in this column is not like the pattern. The pattern of this column is
     * case sensitive.
     * <p>
     * To search for entries that start with "a", type 'a%' as pattern;
     * </p>
     * <p>
     * to search for entries that end with a, type '%a'; to search for entries that contain an "a",
     * combine both: '%a%'.
     * </p>
     * <p>
     * The wildcard character "%" means that a string with 0-n characters will be searched for.
     * </p>
     *
     * @param pattern The pattern to search for, not null
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isNotLike(String pattern);

    /**
     * <p>
     * Creates a filter link via which the result in this column is not like the pattern. The pattern of this column is
     * case insensitive.
     * </p>
     * <p>
     * To search for entries that start with "a", type 'a%' as pattern;
     * </p>
     * <p>
     * to search for entries that end with 'a', type '%a'; to search for entries that contain an "a",
     * combine both: '%a%'.
     * </p>
     *
     * <p>
     * The wildcard character "%" means that a string with 0-n characters will be searched for.
     * </p>
     *
     * @param pattern The pattern to search for; not null
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isNotLikeIgnoreCase(String pattern);

  }

  /**
   * Generic filter methods for types based on Integer.
   *
   * @see SignalEventQuery.FilterLink
   */
  @PublicAPI
  public interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery
  {
    /**
     * Creates a filter link via which the result should match all records with this exact number.
     *
     * @param number The number to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isEqual(int number);

    /**
     * Creates a filter link via which the result should match all records with this exact number.
     *
     * @param number The number to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isEqual(long number);

    /**
     * Creates a filter link over which not all records with this exact number should be found.
     *
     * @param number The number to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isNotEqual(int number);

    /**
     * Creates a filter link via which not all records with this exact number should be found.
     *
     * @param number The number to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isNotEqual(long number);

    /**
     * Filter method for searching for larger numbers in the transfer
     *
     * @param number The number to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isGreaterThan(int number);

    /**
     * Filter method for searching for larger numbers in the transfer
     *
     * @param number The number to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isGreaterThan(long number);

    /**
     * Filter method for searching for larger numbers (including the number itself) in the transfer
     *
     * @param number The number to search for in this column;
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(int number);

    /**
     * Filter method for searching for larger numbers (including the number itself) in the transfer
     *
     * @param number The number to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(long number);

    /**
     * Filter method for searching for smaller numbers in the transfer
     *
     * @param number The number to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isLowerThan(int number);

    /**
     * Filter method for searching for smaller numbers in the transfer
     *
     * @param number The number to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isLowerThan(long number);

    /**
     * Filter method for searching for smaller numbers (including the number itself) in the transfer
     *
     * @param number The number to search for in this column;
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(int number);

    /**
     * Filter method for searching for smaller numbers (including the number itself) in the transfer
     *
     * @param number The number to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(long number);

    /**
     * Filter method for searching numbers in the transfer
     *
     * @param numbers a list of numbers to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isIn(List<Long> numbers);

    /**
     * Filter method for searching numbers in the transfer
     *
     * @param numbers the numbers to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isIn(long... numbers);

    /**
     * Filter method invert searching for numbers in the transfer
     *
     * @param numbers a list of numbers that not to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isNotIn(List<Long> numbers);

    /**
     * Filter method invert searching for numbers in the transfer
     *
     * @param numbers the numbers that not to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isNotIn(long... numbers);
  }

  /**
   * Generic filter methods for types based on Number.
   */
  @PublicAPI
  public interface INumberColumnFilterQuery extends IPatternColumnFilterQuery
  {
    @PublicAPI
    FilterLink isEqual(Number number);

    @PublicAPI
    FilterLink isNotEqual(Number number);

    @PublicAPI
    FilterLink isGreaterThan(Number number);

    @PublicAPI
    FilterLink isGreaterOrEqualThan(Number number);

    @PublicAPI
    FilterLink isLowerThan(Number number);

    @PublicAPI
    FilterLink isLowerOrEqualThan(Number number);
  }

  /**
   * Generic filter methods for types based on String.
   *
   * @see SignalEventQuery.FilterLink
   */
  @PublicAPI
  public interface IStringColumnFilterQuery extends IPatternColumnFilterQuery
  {
    /**
     * Creates a filter link via which the result should match all records with this exact string. The search is case
     * sensitive.
     *
     * @param string The string to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isEqual(String string);

    /**
     * Creates a filter link via which the result should match all records with this exact string. The search is case
     * insensitive.
     *
     * @param string The string to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isEqualIgnoreCase(String string);

    /**
     * Creates a filter link over which not all records with this exact string should be found. The search is case
     * sensitive.
     *
     * @param string The string to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isNotEqual(String string);

    /**
     * Creates a filter link over which not all records with this exact string should be found. The search is case
     * insensitive.
     *
     * @param string The string to search for in this column
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isNotEqualIgnoreCase(String string);

    /**
     * Filter method for searching for larger entries in the transfer
     *
     * @param string The string to search for in this column
     * @return a filter link for building further filter arguments
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isGreaterThan(String string);

    /**
     * Filter method for searching for larger entries (including the entry itself) in the transfer
     *
     * @param string The string to search for in this column
     * @return a filter link for building further filter arguments
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isGreaterOrEqualThan(String string);

    /**
     * Filter method for searching for smaller entries in the transfer
     *
     * @param string The string to search for in this column
     * @return a filter link for building further filter arguments
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isLowerThan(String string);

    /**
     * Filter method for searching for smaller entries (including the entry itself) in the transfer
     *
     * @param string The string to search for in this column
     * @return a filter link for building further filter arguments
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    FilterLink isLowerOrEqualThan(String string);

  }

  /**
   * String comparisons are added on top of the pattern methods. Equality is case sensitive unless
   * the IgnoreCase variant is used.
   */
  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery
  {

    public StringColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(String string)
    {
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), string);
      return createFilterLink();
    }

    @Override
    public FilterLink isEqualIgnoreCase(String string)
    {
      endColumnFilter();
      getQueryBuilder().equalIgnoreCase(getColumn(), string);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(String string)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), string);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqualIgnoreCase(String string)
    {
      endColumnFilter();
      getQueryBuilder().unequalIgnoreCase(getColumn(), string);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterThan(String string)
    {
      // The ordering comparisons reject null before they touch the builder. isEqual and isNotEqual
      // do no such check and pass null on as given.
      API.checkParameterNotNull(string, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), string);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterOrEqualThan(String string)
    {
      API.checkParameterNotNull(string, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), string);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerThan(String string)
    {
      API.checkParameterNotNull(string, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), string);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerOrEqualThan(String string)
    {
      API.checkParameterNotNull(string, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), string);
      return createFilterLink();
    }
  }

  /**
   * These are LIKE filters that each column filter type shares, apart from dates.
   */
  static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery
  {
    public PatternColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String pattern)
    {
      // A null pattern is rejected before the column filter is closed, so a failed call leaves the
      // open filter in place. Matching follows the SQL LIKE wildcards described on
      // IPatternColumnFilterQuery.
      API.checkParameterNotNull(pattern, "value");
      endColumnFilter();
      getQueryBuilder().like(getColumn(), pattern);
      return createFilterLink();
    }

    @Override
    public FilterLink isLikeIgnoreCase(String pattern)
    {
      API.checkParameterNotNull(pattern, "value");
      endColumnFilter();
      getQueryBuilder().likeIgnoreCase(getColumn(), pattern);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotLike(String pattern)
    {
      API.checkParameterNotNull(pattern, "value");
      endColumnFilter();
      getQueryBuilder().notLike(getColumn(), pattern);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotLikeIgnoreCase(String pattern)
    {
      API.checkParameterNotNull(pattern, "value");
      endColumnFilter();
      getQueryBuilder().notLikeIgnoreCase(getColumn(), pattern);
      return createFilterLink();
    }
  }

  /**
   * This is the public integer filter. The int and long overloads all delegate to the same
   * Number-based filter.
   */
  public static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery
  {
    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
      // Numeric comparisons are handed to a second filter object built on the same parent query
      // and column, not on this object. The FilterLink they return is created by that second
      // filter, so the chain continues from it.
      this.numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(int number)
    {
      return numberFilter.isEqual(number);
    }

    @Override
    public FilterLink isEqual(long number)
    {
      return numberFilter.isEqual(number);
    }

    @Override
    public FilterLink isNotEqual(int number)
    {
      return numberFilter.isNotEqual(number);
    }

    @Override
    public FilterLink isNotEqual(long number)
    {
      return numberFilter.isNotEqual(number);
    }

    @Override
    public FilterLink isGreaterThan(int number)
    {
      return numberFilter.isGreaterThan(number);
    }

    @Override
    public FilterLink isGreaterThan(long number)
    {
      return numberFilter.isGreaterThan(number);
    }

    @Override
    public FilterLink isGreaterOrEqualThan(int number)
    {
      return numberFilter.isGreaterOrEqualThan(number);
    }

    @Override
    public FilterLink isGreaterOrEqualThan(long number)
    {
      return numberFilter.isGreaterOrEqualThan(number);
    }

    @Override
    public FilterLink isLowerThan(int number)
    {
      return numberFilter.isLowerThan(number);
    }

    @Override
    public FilterLink isLowerThan(long number)
    {
      return numberFilter.isLowerThan(number);
    }

    @Override
    public FilterLink isLowerOrEqualThan(int number)
    {
      return numberFilter.isLowerOrEqualThan(number);
    }

    @Override
    public FilterLink isLowerOrEqualThan(long number)
    {
      return numberFilter.isLowerOrEqualThan(number);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public FilterLink isIn(List<Long> numbers)
    {
      API.checkParameterNotNull(numbers, "values");
      // The raw cast lets a List<Long> pass where List<Number> is expected. Generics are erased at
      // runtime, so the same list object is handed on.
      return numberFilter.isIn((List) numbers);
    }

    @Override
    public FilterLink isIn(long... numbers)
    {
      API.checkParameterNotNull(numbers, "values");
      // The primitive array is boxed into a List<Long> so that both isIn overloads share one path.
      // For example, isIn(3, 5) becomes [3L, 5L]. A null array is rejected first, and an empty
      // array becomes an empty list, which is not rejected here.
      return isIn(LongStream.of(numbers).mapToObj(num -> Long.valueOf(num)).toList());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public FilterLink isNotIn(List<Long> numbers)
    {
      API.checkParameterNotNull(numbers, "values");
      // The same raw cast as in isIn(List) applies. The null check happens before any column
      // filter is closed, so a rejected call leaves the builder unchanged.
      return numberFilter.isNotIn((List) numbers);
    }

    @Override
    public FilterLink isNotIn(long... numbers)
    {
      API.checkParameterNotNull(numbers, "values");
      // This is the same boxing as in isIn(long...). For example, isNotIn(7) becomes [7L] before
      // it reaches the list overload.
      return isNotIn(LongStream.of(numbers).mapToObj(num -> Long.valueOf(num)).toList());
    }
  }

  /**
   * This filter takes Number values. It is private, so it can only be reached through
   * IntegerColumnFilterQuery.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery
  {
    private NumberColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(Number number)
    {
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), number);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(Number number)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), number);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterThan(Number number)
    {
      // As with the string and date variants, only the ordering comparisons check for null.
      // Equality passes null on unchanged.
      API.checkParameterNotNull(number, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), number);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterOrEqualThan(Number number)
    {
      API.checkParameterNotNull(number, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), number);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerThan(Number number)
    {
      API.checkParameterNotNull(number, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), number);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerOrEqualThan(Number number)
    {
      API.checkParameterNotNull(number, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), number);
      return createFilterLink();
    }

    /**
     * The parameter is typed List<Number> so that one method serves every numeric column. The
     * integer filter adapts its List<Long> to it with a raw cast.
     */
    FilterLink isIn(List<Number> numbers)
    {
      // This method is reached only through IntegerColumnFilterQuery, whose callers have already
      // rejected null. An empty list is not rejected and goes to the builder as it is.
      API.checkParameterNotNull(numbers, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), numbers);
      return createFilterLink();
    }

    /**
     * An empty list is not rejected here either, and a null list is refused before the column
     * filter is closed.
     */
    FilterLink isNotIn(List<Number> numbers)
    {
      API.checkParameterNotNull(numbers, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), numbers);
      return createFilterLink();
    }
  }

  /**
   * Set the filter value of type {@link Date}
   *
   * @see Date
   */
  @PublicAPI
  public interface IDateColumnFilterQuery extends IColumnFilterQuery
  {

    /**
     * Creates a filter link via which the result should match all records with this exact date
     *
     * @param date The date to search for in this column
     * @return a filter link for building further filter arguments
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    FilterLink isEqual(Date date);

    /**
     * Creates a filter link over which not all records with this exact date should be found
     *
     * @param date The date to search for in this column
     * @return a filter link for building further filter arguments
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    FilterLink isNotEqual(Date date);

    /**
     * Filter method for searching for later dates in the transfer.
     *
     * @param date The date to search for in this column, not null
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isGreaterThan(Date date);

    /**
     * Filter method for searching for later or equal dates in the transfer.
     *
     * @param date The date to search for in this column, not null
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Date date);

    /**
     * Filter method for searching for earlier dates in the transfer.
     *
     * @param date The date to search for in this column, not null
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isLowerThan(Date date);

    /**
     * Filter method for searching for earlier or equal dates in the transfer.
     *
     * @param date The date to search for in this column, not null
     * @return a filter link for building further filter arguments
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Date date);

  }

  /**
   * Date filters offer no LIKE matching. They extend the plain column filter directly.
   */
  private static class DateColumnFilterQuery extends ColumnFilterQuery implements IDateColumnFilterQuery
  {
    private DateColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(Date date)
    {
      // No null check is done here, so a null date goes straight to the builder's equal method.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), date);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(Date date)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), date);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterThan(Date date)
    {
      // Unlike isEqual(Date) and isNotEqual(Date), the ordering comparisons refuse a null date.
      API.checkParameterNotNull(date, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), date);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterOrEqualThan(Date date)
    {
      API.checkParameterNotNull(date, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), date);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerThan(Date date)
    {
      API.checkParameterNotNull(date, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), date);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerOrEqualThan(Date date)
    {
      API.checkParameterNotNull(date, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), date);
      return createFilterLink();
    }
  }

  /**
   * Joins the security member table of the signal sender and returns its name column.
   */
  public ColumnName joinSecurityMember()
  {
    // The sender is reached through COLUMN_SENT_BY_ID. Calling this adds the join to queryBuilder
    // as a side effect, so every filter, group, order or aggregate on the sender name also changes
    // the FROM part of the query.
    return SecurityMemberTableJoiner.joinName(queryBuilder, DbSignalEventData.COLUMN_SENT_BY_ID, SENT_BY_TABLE_ALIAS);
  }

  /**
   * The sender name join and the sender user id join must share this alias. The user table is
   * joined onto the member table found under it, so giving them different aliases would break the
   * link between the two joins.
   */
  private static final String SENT_BY_TABLE_ALIAS = "SENT_BY";

  /**
   * Joins the user table of the signal sender and returns its user id column.
   */
  public ColumnName colSentByUserId()
  {
    // The member join has to exist under SENT_BY_TABLE_ALIAS before the user table can be joined
    // onto it. The returned name column is not needed here, so it is discarded.
    joinSecurityMember();
    // "SENT_BY_USER" is the alias of the joined user table. The returned column is the one used
    // for sender user id filters, grouping, ordering and aggregates.
    return UserTableJoiner.joinUserId(queryBuilder, SENT_BY_TABLE_ALIAS, "SENT_BY_USER");
  }

  @PublicAPI
  @Deprecated
  public <T> T toType(Class<T> clazz)
  {
    // This always throws, whatever class is passed.
    throw new UnsupportedOperationException("toType calls are not allowed in query instances.");
  }

  /**
   * Gets the query string with the table placeholder replaced by the signal event table name.
   */
  @Override
  public String toString()
  {
    // The SQL that comes from the superclass still has a placeholder in place of the table name.
    String sql = super.toString();
    // Only the exact text "FROM ? " (case-sensitive, with the trailing space) is swapped for the
    // signal event table name, and every occurrence is replaced. For example "SELECT * FROM ?
    // WHERE ..." becomes "SELECT * FROM IWA_SignalEvent WHERE ...". A placeholder written without
    // the trailing space is left as it is.
    return Strings.CS.replace(sql, "FROM ? ", "FROM IWA_SignalEvent ");
  }
}
