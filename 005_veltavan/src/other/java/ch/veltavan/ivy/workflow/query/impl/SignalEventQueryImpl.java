/*
 * Builds SQL queries over signal event rows as a fluent chain: where(), orderBy(), groupBy() and
 * aggregate() each call validate() on the current query and return a nested object built with that
 * query as its parent, and every later step writes its clause through getQueryBuilder(). Filtering
 * alternates between column-choosing objects (FilterQueryImpl) and link objects (FilterLinkImpl)
 * that add and/or connectors. A column filter is opened by startColumnFilter in its constructor
 * and closed by endColumnFilter in the comparison method that finishes it. The sender's user name
 * and user id columns come from joins on the sent-by column under one shared alias. Execution goes
 * through executor(), which wraps either the executor passed to create or one obtained from a
 * provider.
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
import ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner;
import ch.veltavan.ivy.security.restricted.UserTableJoiner;
import ch.veltavan.ivy.workflow.internal.db.DbSignalEventData;
import ch.veltavan.ivy.workflow.internal.query.SignalEventQueryExecutorProvider;
import ch.veltavan.ivy.workflow.query.SignalEventQuery;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;

import java.util.Date;
import java.util.List;
import java.util.stream.LongStream;

import org.apache.commons.lang3.Strings;

/**
 * Root of every fluent step; the nested classes below all extend it, so each step still exposes
 * where(), orderBy(), groupBy(), aggregate() and executor(), and each is constructed from the step
 * before it as parent.
 */
@SuppressWarnings("synthetic-access")
public class SignalEventQueryImpl extends QueryImpl<ISignalEvent> implements SignalEventQuery
{
  /**
   * The alias is shared on purpose: joinSecurityMember registers the member join under it, and
   * colSentByUserId passes the same alias to the user join so that join can refer to the member
   * table.
   */
  private static final String SENT_BY_TABLE_ALIAS = "SENT_BY";

  /**
   * Starts a root query with no parent; create() uses it, and it stays protected so callers go
   * through the factories.
   */
  protected SignalEventQueryImpl()
  {
    super();
  }

  /**
   * Used by every nested step, passing the query it continues from.
   */
  public SignalEventQueryImpl(Query<ISignalEvent> parentQuery)
  {
    super(parentQuery);
  }

  /**
   * Creates a new ISignalEvent query.
   *
   * @return ISignalEvent query
   */
  public static SignalEventQueryImpl create()
  {
    // The executor field stays null here, so executor() has to fall back to
    // SignalEventQueryExecutorProvider when the query is run.
    return new SignalEventQueryImpl();
  }

  /**
   * Creates a new ISignalEvent query.
   *
   * @param executor that executes this query
   * @return ISignalEvent query
   */
  public static SignalEventQueryImpl create(IQueryExecutor<ISignalEvent> executor)
  {
    SignalEventQueryImpl query = new SignalEventQueryImpl();
    // Assigns the inherited executor field directly; executor() prefers this value over the
    // provider lookup.
    query.executor = executor;
    return query;
  }

  @Override
  public IFluentQueryExecutor<ISignalEvent> executor()
  {
    // Works on a local copy, so a provider result is never stored in the field and the provider is
    // asked again on each call while no executor was given.
    var exec = executor;
    if (exec == null) {
      exec = new SignalEventQueryExecutorProvider().get();
      // Reached only when neither create(executor) nor the provider supplied an executor; the
      // query is then not runnable at all.
      if (exec == null) {
        throw new IllegalStateException("query must be set up with the method "
                    + "create(IQueryExecutor<ch.veltavan.ivy.workflow.signal.ISignalEvent> executor) "
                    + "in order to be executuable");
      }
    }
    // Builds a new fluent executor on each call, bound to this query object as it stands.
    return new FluentQueryExecutor<>(exec, this);
  }

  @Override
  public IAggregationQuery aggregate()
  {
    // Every clause entry point runs validate() on the current query before continuing the chain
    // from it.
    validate();
    // The returned object has this query as parent, so aggregate columns it adds belong to the
    // same chain.
    return new SignalEventQueryImpl.AggregationQueryImpl(this);
  }

  @Override
  public IGroupByQueryColumns groupBy()
  {
    validate();
    return new SignalEventQueryImpl.GroupByQueryImpl(this);
  }

  @Override
  public IOrderByQueryColumns orderBy()
  {
    validate();
    return new SignalEventQueryImpl.OrderByQueryImpl(this);
  }

  @Override
  public IFilterQuery where()
  {
    validate();
    return new SignalEventQueryImpl.FilterQueryImpl(this);
  }

  /**
   * Joins the security member table on the sent-by id column under SENT_BY and returns the column
   * that the user-name methods aggregate, group, order and filter on.
   */
  public ColumnName joinSecurityMember()
  {
    return SecurityMemberTableJoiner.joinName(queryBuilder, DbSignalEventData.COLUMN_SENT_BY_ID, SENT_BY_TABLE_ALIAS);
  }
  
  public ColumnName colSentByUserId() {
    // Must run first: the user join below refers to the SENT_BY alias, which only the member join
    // introduces.
    joinSecurityMember();
    // Second join, aliased SENT_BY_USER, whose returned column carries the sender's user id.
    return UserTableJoiner.joinUserId(queryBuilder, SENT_BY_TABLE_ALIAS, "SENT_BY_USER");
  }

  /**
   * Each method adds one aggregate column under a fixed result name and returns this, so calls
   * chain; for example countRows().maxSentTimestamp() adds "Count" and "MaxSentTimestamp".
   */
  public static class AggregationQueryImpl extends SignalEventQueryImpl implements AggregationQuery
  {
    AggregationQueryImpl(Query<ISignalEvent> parentQuery)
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
    public AggregationQuery minSignalEventId()
    {
      // The second argument is the result name under which the aggregated value is reported.
      getQueryBuilder().addMin(DbSignalEventData.COLUMN_SIGNAL_EVENT_ID, "MinSignalEventId");
      return this;
    }
    @Override
    public AggregationQuery maxSignalEventId()
    {
      getQueryBuilder().addMax(DbSignalEventData.COLUMN_SIGNAL_EVENT_ID, "MaxSignalEventId");
      return this;
    }
    @Override
    public AggregationQuery minSignalCode()
    {
      getQueryBuilder().addMin(DbSignalEventData.COLUMN_SIGNAL_CODE, "MinSignalCode");
      return this;
    }
    @Override
    public AggregationQuery maxSignalCode()
    {
      getQueryBuilder().addMax(DbSignalEventData.COLUMN_SIGNAL_CODE, "MaxSignalCode");
      return this;
    }
    @Override
    public AggregationQuery avgSentTimestamp()
    {
      getQueryBuilder().addAvg(DbSignalEventData.COLUMN_SENT_TIMESTAMP, "AvgSentTimestamp");
      return this;
    }
    @Override
    public AggregationQuery minSentTimestamp()
    {
      getQueryBuilder().addMin(DbSignalEventData.COLUMN_SENT_TIMESTAMP, "MinSentTimestamp");
      return this;
    }
    @Override
    public AggregationQuery maxSentTimestamp()
    {
      getQueryBuilder().addMax(DbSignalEventData.COLUMN_SENT_TIMESTAMP, "MaxSentTimestamp");
      return this;
    }
    @Override
    public AggregationQuery minSentByUserName()
    {
      // Aggregates the column returned by the member join, so the join is added to the query as a
      // side effect of this call.
      getQueryBuilder().addMin(joinSecurityMember(), "MinSentByUserName");
      return this;
    }
    @Override
    public AggregationQuery maxSentByUserName()
    {
      getQueryBuilder().addMax(joinSecurityMember(), "MaxSentByUserName");
      return this;
    }
    @Override
    public AggregationQuery sumSentByUserId()
    {
      // colSentByUserId adds both joins before the sum is registered on the user id column it
      // returns.
      getQueryBuilder().addSum(colSentByUserId(), "SumSentByUserId");
      return this;
    }
    @Override
    public AggregationQuery avgSentByUserId()
    {
      getQueryBuilder().addAvg(colSentByUserId(), "AvgSentByUserId");
      return this;
    }
    @Override
    public AggregationQuery minSentByUserId()
    {
      getQueryBuilder().addMin(colSentByUserId(), "MinSentByUserId");
      return this;
    }
    @Override
    public AggregationQuery maxSentByUserId()
    {
      getQueryBuilder().addMax(colSentByUserId(), "MaxSentByUserId");
      return this;
    }
    @Override
    public AggregationQuery minSentByProcessElementPid()
    {
      getQueryBuilder().addMin(DbSignalEventData.COLUMN_SENT_BY_PROCESS_ELEMENT_PID, "MinSentByProcessElementPid");
      return this;
    }
    @Override
    public AggregationQuery maxSentByProcessElementPid()
    {
      getQueryBuilder().addMax(DbSignalEventData.COLUMN_SENT_BY_PROCESS_ELEMENT_PID, "MaxSentByProcessElementPid");
      return this;
    }
  }

  /**
   * Each method adds one GROUP BY column with a fixed result name and returns this; sentById
   * groups on the raw sent-by column, while sentByUserName and sentByUserId group on joined
   * columns.
   */
  public static class GroupByQueryImpl extends SignalEventQueryImpl implements GroupByQuery
  {
    GroupByQueryImpl(Query<ISignalEvent> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public GroupByQuery signalEventId()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SIGNAL_EVENT_ID, "SignalEventId");
      return this;
    }
    @Override
    public GroupByQuery securitySystemId()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SECURITY_SYSTEM_ID, "SecuritySystemId");
      return this;
    }
    @Override
    public GroupByQuery applicationId()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_APPLICATION_ID, "ApplicationId");
      return this;
    }
    @Override
    public GroupByQuery signalCode()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SIGNAL_CODE, "SignalCode");
      return this;
    }
    @Override
    public GroupByQuery sentTimestamp()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SENT_TIMESTAMP, "SentTimestamp");
      return this;
    }
    @Override
    public GroupByQuery sentById()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SENT_BY_ID, "SentById");
      return this;
    }
    /**
     * Groups by the member-join column and thereby adds that join to the query.
     */
    @Override
    public GroupByQuery sentByUserName()
    {
      getQueryBuilder().groupBy(joinSecurityMember(), "SentByUserName");
      return this;
    }
    /**
     * Needs both joins; colSentByUserId adds them in the required order.
     */
    @Override
    public GroupByQuery sentByUserId()
    {
      getQueryBuilder().groupBy(colSentByUserId(), "SentByUserId");
      return this;
    }
    @Override
    public GroupByQuery sentByTaskId()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SENT_BY_TASK_ID, "SentByTaskId");
      return this;
    }
    @Override
    public GroupByQuery sentByProcessElementPid()
    {
      getQueryBuilder().groupBy(DbSignalEventData.COLUMN_SENT_BY_PROCESS_ELEMENT_PID, "SentByProcessElementPid");
      return this;
    }
  }

  /**
   * Each column method immediately returns an OrderByColumnQueryImpl, whose constructor already
   * adds an ascending order for that column, so orderBy().signalCode() alone sorts ascending.
   */
  public static class OrderByQueryImpl extends SignalEventQueryImpl implements OrderByQuery
  {
    OrderByQueryImpl(Query<ISignalEvent> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public OrderByColumnQuery signalEventId()
    {
      return new SignalEventQueryImpl.OrderByColumnQueryImpl(this, DbSignalEventData.COLUMN_SIGNAL_EVENT_ID);
    }
    @Override
    public OrderByColumnQuery securitySystemId()
    {
      return new SignalEventQueryImpl.OrderByColumnQueryImpl(this, DbSignalEventData.COLUMN_SECURITY_SYSTEM_ID);
    }
    @Override
    public OrderByColumnQuery applicationId()
    {
      return new SignalEventQueryImpl.OrderByColumnQueryImpl(this, DbSignalEventData.COLUMN_APPLICATION_ID);
    }
    @Override
    public OrderByColumnQuery signalCode()
    {
      return new SignalEventQueryImpl.OrderByColumnQueryImpl(this, DbSignalEventData.COLUMN_SIGNAL_CODE);
    }
    @Override
    public OrderByColumnQuery sentTimestamp()
    {
      return new SignalEventQueryImpl.OrderByColumnQueryImpl(this, DbSignalEventData.COLUMN_SENT_TIMESTAMP);
    }
    @Override
    public OrderByColumnQuery sentById()
    {
      return new SignalEventQueryImpl.OrderByColumnQueryImpl(this, DbSignalEventData.COLUMN_SENT_BY_ID);
    }
    @Override
    public OrderByColumnQuery sentByUserName()
    {
      // Orders by the member-join column, adding that join as a side effect.
      return new SignalEventQueryImpl.OrderByColumnQueryImpl(this, joinSecurityMember());
    }
    @Override
    public OrderByColumnQuery sentByUserId()
    {
      // Orders by the joined user id column; both joins are added before the column is used.
      return new SignalEventQueryImpl.OrderByColumnQueryImpl(this, colSentByUserId());
    }
    @Override
    public OrderByColumnQuery sentByTaskId()
    {
      return new SignalEventQueryImpl.OrderByColumnQueryImpl(this, DbSignalEventData.COLUMN_SENT_BY_TASK_ID);
    }
    @Override
    public OrderByColumnQuery sentByProcessElementPid()
    {
      return new SignalEventQueryImpl.OrderByColumnQueryImpl(this, DbSignalEventData.COLUMN_SENT_BY_PROCESS_ELEMENT_PID);
    }
  }

  /**
   * Lets a direction be chosen for the column just added; since it extends OrderByQueryImpl,
   * another column can also be added right away, keeping the ascending default.
   */
  public static class OrderByColumnQueryImpl extends SignalEventQueryImpl.OrderByQueryImpl implements OrderByColumnQuery
  {
    /**
     * Kept so a direction method can rebuild the order entry for the same column after removing
     * the default.
     */
    private final ColumnName column;

    private OrderByColumnQueryImpl(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery);
      this.column = column;
      // The default ascending entry is added at once, so it is the last order entry until a
      // direction method replaces it.
      getQueryBuilder().orderByAsc(column);
    }

    @Override
    public OrderByQuery ascending()
    {
      // Replaces the last order entry, which is the default added in the constructor; for
      // orderBy().sentTimestamp().descending() the ASC entry for sentTimestamp is removed and a
      // DESC one takes its place.
      getQueryBuilder().removeLastOrderBy().orderByAsc(column);
      // Returns to column selection, so several sort keys can follow one another, each appended
      // after the earlier ones.
      return new SignalEventQueryImpl.OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullFirst()
    {
      // Builds an order that also fixes where nulls sort, which the plain orderByAsc call does not
      // state.
      var order = FieldOrder.column(column).ascending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new SignalEventQueryImpl.OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullLast()
    {
      var order = FieldOrder.column(column).ascending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new SignalEventQueryImpl.OrderByQueryImpl(this);
    }

    /**
     * Same replace-last pattern as ascending(), with descending order.
     */
    @Override
    public OrderByQuery descending()
    {
      getQueryBuilder().removeLastOrderBy().orderByDesc(column);
      return new SignalEventQueryImpl.OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullFirst()
    {
      var order = FieldOrder.column(column).descending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new SignalEventQueryImpl.OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullLast()
    {
      var order = FieldOrder.column(column).descending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new SignalEventQueryImpl.OrderByQueryImpl(this);
    }
  }

  /**
   * Chooses the column for the next condition, and inherits the and/or methods from
   * FilterLinkImpl, which act on the same chain.
   */
  public static class FilterQueryImpl extends SignalEventQueryImpl.FilterLinkImpl implements FilterQuery
  {
    private FilterQueryImpl(Query<ISignalEvent> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public FilterQuery not(SignalEventQuery otherQuery)
    {
      // The filter state is closed before the negated sub-expression is added.
      endColumnFilter();
      // The other query's filter is taken as a sub-expression and negated; this returns itself so
      // a column can still be picked next.
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    /**
     * The filter type follows the column type: integer columns get int/long/IN comparisons, text
     * columns get string and LIKE comparisons, the timestamp gets Date comparisons.
     */
    @Override
    public IIntegerColumnFilterQuery signalEventId()
    {
      return new SignalEventQueryImpl.IntegerColumnFilterQuery(this, DbSignalEventData.COLUMN_SIGNAL_EVENT_ID);
    }
    @Override
    public IIntegerColumnFilterQuery securitySystemId()
    {
      return new SignalEventQueryImpl.IntegerColumnFilterQuery(this, DbSignalEventData.COLUMN_SECURITY_SYSTEM_ID);
    }
    @Override
    public IIntegerColumnFilterQuery applicationId()
    {
      return new SignalEventQueryImpl.IntegerColumnFilterQuery(this, DbSignalEventData.COLUMN_APPLICATION_ID);
    }
    @Override
    public IStringColumnFilterQuery signalCode()
    {
      return new SignalEventQueryImpl.StringColumnFilterQuery(this, DbSignalEventData.COLUMN_SIGNAL_CODE);
    }
    /**
     * Only column here filtered with Date values.
     */
    @Override
    public IDateColumnFilterQuery sentTimestamp()
    {
      return new SignalEventQueryImpl.DateColumnFilterQuery(this, DbSignalEventData.COLUMN_SENT_TIMESTAMP);
    }
    /**
     * The raw sent-by id is filtered as text, while sentByUserId below is filtered as an integer
     * from the joined user table.
     */
    @Override
    public IStringColumnFilterQuery sentById()
    {
      return new SignalEventQueryImpl.StringColumnFilterQuery(this, DbSignalEventData.COLUMN_SENT_BY_ID);
    }
    @Override
    public IStringColumnFilterQuery sentByUserName()
    {
      // Filters on the member-join column and adds that join when the column filter is created.
      return new SignalEventQueryImpl.StringColumnFilterQuery(this, joinSecurityMember());
    }
    @Override
    public IIntegerColumnFilterQuery sentByUserId()
    {
      // colSentByUserId runs before the filter is created, so both joins exist when the condition
      // is written.
      return new SignalEventQueryImpl.IntegerColumnFilterQuery(this, colSentByUserId());
    }
    @Override
    public IIntegerColumnFilterQuery sentByTaskId()
    {
      return new SignalEventQueryImpl.IntegerColumnFilterQuery(this, DbSignalEventData.COLUMN_SENT_BY_TASK_ID);
    }
    @Override
    public IStringColumnFilterQuery sentByProcessElementPid()
    {
      return new SignalEventQueryImpl.StringColumnFilterQuery(this, DbSignalEventData.COLUMN_SENT_BY_PROCESS_ELEMENT_PID);
    }
  }

  /**
   * Returned after every finished condition; it offers the connectors that lead to the next
   * condition or merge a whole sub-query.
   */
  public static class FilterLinkImpl extends SignalEventQueryImpl implements FilterLink
  {
    public FilterLinkImpl(Query<ISignalEvent> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public FilterQuery and()
    {
      // The connector is written to the builder before the and/or operation is started, and the
      // next FilterQueryImpl continues from this link.
      getQueryBuilder().and();
      // The string passed along names the connector for startAndOrOperation.
      startAndOrOperation("and()");
      return new SignalEventQueryImpl.FilterQueryImpl(this);
    }

    /**
     * Adds the other query's filter as one AND-joined sub-expression in a single step, so no
     * column step follows and this link is returned.
     */
    @Override
    public FilterLink and(SignalEventQuery subQuery)
    {
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    /**
     * Same sequence as and(), but with the builder's andOverall connector.
     */
    @Override
    public FilterQuery andOverall()
    {
      getQueryBuilder().andOverall();
      startAndOrOperation("overallAnd()");
      return new SignalEventQueryImpl.FilterQueryImpl(this);
    }

    @Override
    public FilterLink andOverall(SignalEventQuery subQuery)
    {
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    /**
     * Same sequence as and(), with an OR connector.
     */
    @Override
    public FilterQuery or()
    {
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new SignalEventQueryImpl.FilterQueryImpl(this);
    }

    @Override
    public FilterLink or(SignalEventQuery subQuery)
    {
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }
  }

  /**
   * Base of all column filters: the constructor opens the filter for the column, and each terminal
   * method closes it, writes one condition and returns a new link.
   */
  private static class ColumnFilterQuery extends SignalEventQueryImpl implements IColumnFilterQuery
  {
    /**
     * The column every condition of this filter object is written against.
     */
    private final ColumnName column;

    private ColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery);
      // Called before the column field is set; it uses only the constructor argument.
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn()
    {
      return column;
    }

    /**
     * Every terminal method ends here, so the next and/or step continues from this filter object.
     */
    protected FilterLink createFilterLink()
    {
      return new SignalEventQueryImpl.FilterLinkImpl(this);
    }

    @Override
    public FilterLink isNull()
    {
      // endColumnFilter always comes before the condition is added, in this class and in every
      // subclass.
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
   * Adds LIKE comparisons; each one requires a non-null pattern, which is checked before the
   * filter is closed.
   */
  static class PatternColumnFilterQuery extends SignalEventQueryImpl.ColumnFilterQuery implements
          IPatternColumnFilterQuery
  {
    public PatternColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String value)
    {
      // A null pattern is handled by API.checkParameterNotNull before any builder call, so the
      // builder sees no partial condition.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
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
   * Text comparisons; equality methods pass the value on unchecked, possibly null, while ordering
   * comparisons require a non-null value.
   */
  static class StringColumnFilterQuery extends SignalEventQueryImpl.PatternColumnFilterQuery implements
          IStringColumnFilterQuery
  {
    public StringColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    /**
     * Passes value straight to the builder, with no null check here.
     */
    @Override
    public FilterLink isEqual(String value)
    {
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

    /**
     * Ordering comparisons check value for null first, unlike the equality methods above.
     */
    @Override
    public FilterLink isGreaterThan(String value)
    {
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
   * Integer columns get LIKE methods from the parent class and int/long comparisons delegated to a
   * number filter built for the same parent and column.
   */
  public static class IntegerColumnFilterQuery extends SignalEventQueryImpl.PatternColumnFilterQuery implements
          IIntegerColumnFilterQuery
  {
    /**
     * Every numeric comparison goes through this object, so the returned FilterLink wraps it
     * rather than this instance.
     */
    private final SignalEventQueryImpl.NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
      // Built from the same parent query and column that this instance was given.
      numberFilter = new SignalEventQueryImpl.NumberColumnFilterQuery(parentQuery, column);
    }

    /**
     * An int or long argument is boxed to a Number when passed to the number filter's method.
     */
    @Override
    public FilterLink isEqual(int value)
    {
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

    /**
     * Boxes the array into a List<Long> and uses the list overload; isIn(3, 7) becomes [3L, 7L].
     */
    @Override
    public FilterLink isIn(long... values)
    {
      // Checked before LongStream.of, which would dereference a null array.
      API.checkParameterNotNull(values, "values");
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public FilterLink isIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      // The raw cast lets a List<Long> reach a method taking List<Number>; elements are only read
      // there, as Long values.
      return numberFilter.isIn((List) values);
    }

    /**
     * Same boxing path as isIn(long...), ending in the list-based NOT IN.
     */
    @Override
    public FilterLink isNotIn(long... values)
    {
      API.checkParameterNotNull(values, "values");
      return isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public FilterLink isNotIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isNotIn((List) values);
    }
  }

  /**
   * Private helper for IntegerColumnFilterQuery; it writes numeric conditions, including IN lists
   * reachable only through that class.
   */
  private static class NumberColumnFilterQuery extends SignalEventQueryImpl.PatternColumnFilterQuery implements
          INumberColumnFilterQuery
  {
    private NumberColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    /**
     * Equality and inequality accept the value without a null check; the ordering comparisons
     * below check it.
     */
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
     * Package-private, so IN lists come only from IntegerColumnFilterQuery, which checks and
     * converts them first.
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
   * Date comparisons on the sent timestamp; no LIKE or IN methods are offered here.
   */
  private static class DateColumnFilterQuery extends SignalEventQueryImpl.ColumnFilterQuery implements
          IDateColumnFilterQuery
  {
    private DateColumnFilterQuery(Query<ISignalEvent> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    /**
     * No null check for equality, matching the string and number filters.
     */
    @Override
    public FilterLink isEqual(Date value)
    {
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(Date value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    /**
     * Ordering against a date requires a non-null value.
     */
    @Override
    public FilterLink isGreaterThan(Date value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterOrEqualThan(Date value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerThan(Date value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerOrEqualThan(Date value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }
  }

  /**
   * Always throws, whatever class is passed, so converting a query instance is rejected.
   */
  @Deprecated
  public <T> T toType(Class<T> clazz)
  {
    throw new UnsupportedOperationException("toType calls are not allowed in query instances.");
  }
  
  @Override
  public String toString()
  {
    // Base SQL text is used as is, apart from the replacement below.
    String sql = super.toString();
    // Every case-sensitive occurrence of "FROM ? " is replaced by the signal event table name, so
    // the printed SQL names its table.
    return Strings.CS.replace(sql, "FROM ? ", "FROM IWA_SignalEvent ");
  }
}
