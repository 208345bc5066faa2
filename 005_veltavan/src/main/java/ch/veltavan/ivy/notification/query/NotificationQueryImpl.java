/*
 * Builds fluent filter and sort queries over notification rows and hands them to an executor. Each
 * step of a chain is a new object constructed from the previous one through the QueryImpl parent
 * constructor, and each step records its part through getQueryBuilder(). Filters follow where() to
 * a FilterQueryImpl, then a column method to a typed column filter, then a comparison to a
 * FilterLinkImpl, whose and()/or() lead back to a FilterQueryImpl. Sorting follows orderBy() to a
 * column, which adds an ascending order at once; a direction call then replaces that order. A
 * column filter is opened by startColumnFilter in its constructor and must be closed by
 * endColumnFilter before the builder gets the condition.
 */
package ch.veltavan.ivy.notification.query;

import static ch.veltavan.ivy.notification.internal.db.DbNotificationData.COLUMN_CREATED_AT;
import static ch.veltavan.ivy.notification.internal.db.DbNotificationData.COLUMN_IS_USHERED;
import static ch.veltavan.ivy.notification.internal.db.DbNotificationData.COLUMN_KIND;
import static ch.veltavan.ivy.notification.internal.db.DbNotificationData.COLUMN_NOTIFICATION_ID;
import static ch.veltavan.ivy.notification.internal.db.DbNotificationData.COLUMN_PAYLOAD;
import static ch.veltavan.ivy.notification.internal.db.DbNotificationData.COLUMN_PROJECT_ID;
import static ch.veltavan.ivy.notification.internal.db.DbNotificationData.COLUMN_SECURITY_SYSTEM_ID;
import static ch.veltavan.ivy.notification.internal.db.DbNotificationData.COLUMN_TEMPLATE;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.notification.internal.data.NotificationData;
import ch.veltavan.ivy.notification.internal.db.DbNotificationData;
import ch.veltavan.ivy.notification.query.impl.NotificationQueryExecutorProvider;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.Date;
import java.util.List;
import java.util.stream.LongStream;

/**
 * Root of every step object in a chain; the nested filter and order classes extend it, so each
 * step is itself a NotificationQuery and can run executor(), where() or orderBy().
 */
public class NotificationQueryImpl extends QueryImpl<Notification> implements NotificationQuery
{
  
  /**
   * Starts a query with no parent, used by both create() factories.
   */
  protected NotificationQueryImpl()
  {
    super();
  }

  /**
   * The cast means parentQuery must be a QueryImpl subclass; any other NotificationQuery
   * implementation fails here with a ClassCastException.
   */
  public NotificationQueryImpl(NotificationQuery parentQuery)
  {
    super((QueryImpl<Notification>) parentQuery);
  }

  /**
   * Returns a query with no executor set, so executor() has to fall back to
   * NotificationQueryExecutorProvider.
   */
  public static NotificationQuery create()
  {
    return new NotificationQueryImpl();
  }

  /**
   * The cast holds because create() always builds a NotificationQueryImpl; the executor is stored
   * in the inherited field that executor() reads first.
   */
  public static NotificationQuery create(IQueryExecutor<Notification> executor)
  {
    NotificationQueryImpl query = (NotificationQueryImpl) NotificationQueryImpl.create();
    query.executor = executor;
    return query;
  }

  /**
   * Picks the executor given to create(IQueryExecutor) if present, else the one from
   * NotificationQueryExecutorProvider; if both are null it throws IllegalStateException instead of
   * returning an executor that cannot run.
   */
  @Override
  public IFluentQueryExecutor<Notification> executor()
  {
    IQueryExecutor<Notification> exec = executor;
    if (exec == null)
    {
      exec = new NotificationQueryExecutorProvider().get();
      if (exec == null)
      {
        throw new IllegalStateException("query must be set up with the method create(IQueryExecutor<Notification> executor) in order to be executuable");
      }
    }
    // The fluent executor gets this query object itself, so it runs the chain as built up to this
    // step.
    return new FluentQueryExecutor<>(exec, this);
  }

  /**
   * Runs the inherited validate() on the current state before any order column can be added.
   */
  @Override
  public IOrderByQueryColumns orderBy()
  {
    validate();
    return new OrderByQueryImpl(this);
  }

  /**
   * Runs the inherited validate() on the current state before a new filter chain is started.
   */
  @Override
  public IFilterQuery where()
  {
    validate();
    return new FilterQueryImpl(this);
  }

  /**
   * Chooses the column to filter on; each column method returns a filter typed for that column, so
   * only comparisons valid for the column are offered.
   */
  private static class FilterQueryImpl extends FilterLinkImpl implements FilterQuery
  {

    private FilterQueryImpl(NotificationQuery parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public IStringColumnFilterQuery notificationId()
    {
      return new StringColumnFilterQuery(this, COLUMN_NOTIFICATION_ID);
    }

    @Override
    public IStringColumnFilterQuery kind()
    {
      return new StringColumnFilterQuery(this, COLUMN_KIND);
    }

    @Override
    public IClobColumnFilterQuery payload()
    {
      // Payload is filtered through ClobColumnFilterQuery, which adds nothing to the pattern
      // filter, so only like and null tests are offered, not equality or ordering.
      return new ClobColumnFilterQuery(this, COLUMN_PAYLOAD);
    }

    @Override
    public IIntegerColumnFilterQuery securitySystemId()
    {
      return new IntegerColumnFilterQuery(this, COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public IIntegerColumnFilterQuery projectId()
    {
      return new IntegerColumnFilterQuery(this, COLUMN_PROJECT_ID);
    }

    @Override
    public IStringColumnFilterQuery template()
    {
      return new StringColumnFilterQuery(this, COLUMN_TEMPLATE);
    }

    @Override
    public IDateColumnFilterQuery createdAt()
    {
      return new DateColumnFilterQuery(this, COLUMN_CREATED_AT);
    }

    @Override
    public IBooleanColumnFilterQuery isUshered()
    {
      return new BooleanColumnFilterQuery(this, COLUMN_IS_USHERED);
    }

    /**
     * Closes any open column filter, then left-joins the receiver table where the notification id
     * equals the relation table key. The returned filter works on the receiver foreign key column
     * qualified by the join alias, so a notification matches if any joined receiver row matches.
     */
    @Override
    public IStringColumnFilterQuery receiverId()
    {
      endColumnFilter();
      BinaryRelation joinFilter = new BinaryRelation(
              DbNotificationData.COLUMN_NOTIFICATION_ID,
              RelationalOperator.EQUAL,
              NotificationData.NOTIFICATIONRECEIVER.getRelationTableKey());

      String alias = "JoinIWA_Notification";
      this.getQueryBuilder().leftJoin(
              "IWA_NotificationReceiver",
              joinFilter,
              alias);
      // The column name is built with the alias string used in leftJoin above; changing one
      // without the other points the filter at a table not in the query.
      return new StringColumnFilterQuery(this, new ColumnName(
              alias,
              NotificationData.NOTIFICATIONRECEIVER.getRelationTableForeignKey().getName()));
    }

    /**
     * Adds the negated filter of otherQuery, which must be a QueryImpl because of the cast, and
     * returns this FilterQuery, so the chain goes on picking a column.
     */
    @Override
    public FilterQuery not(NotificationQuery otherQuery)
    {
      endColumnFilter();
      getQueryBuilder().not(getFilterForSubExpression((QueryImpl<?>) otherQuery));
      return this;
    }

  }

  /**
   * Base of every column filter. The constructor opens the column filter on the builder, and each
   * condition method closes it with endColumnFilter before adding its condition; skipping that
   * call would leave the column filter open.
   */
  private static class ColumnFilterQuery extends NotificationQueryImpl implements IColumnFilterQuery
  {
    /**
     * Column passed to every builder condition that this filter adds.
     */
    private final ColumnName column;

    private ColumnFilterQuery(NotificationQuery parentQuery, ColumnName column)
    {
      super(parentQuery);
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn()
    {
      return column;
    }

    /**
     * Wraps this filter in a FilterLinkImpl, so the caller can go on with and(), or() or a sub
     * query.
     */
    protected FilterLink createFilterLink()
    {
      return new FilterLinkImpl(this);
    }


    /**
     * Null checks take no value, so they need no parameter check before closing the column filter.
     */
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
   * Adds like conditions. Each method rejects a null pattern through API.checkParameterNotNull
   * before endColumnFilter, so a null input throws while the column filter is still open.
   */
  private static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery
  {
    public PatternColumnFilterQuery(NotificationQuery parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String value)
    {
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
   * Offers only the inherited pattern and null tests for CLOB columns.
   */
  private static class ClobColumnFilterQuery extends PatternColumnFilterQuery implements IClobColumnFilterQuery
  {
    public ClobColumnFilterQuery(NotificationQuery parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }
  }

  /**
   * Equality and inequality pass the value on unchecked, null included, while the four ordering
   * comparisons reject null before the column filter is closed.
   */
  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery
  {
    public StringColumnFilterQuery(NotificationQuery parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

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
   * Filter for numeric columns; IntegerColumnFilterQuery reaches it through its numberFilter
   * field. isIn and isNotIn are package-private and take List<Number>, so the long variants must
   * cast their lists to call them.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery
  {
    private NumberColumnFilterQuery(NotificationQuery parentQuery, ColumnName column)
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
   * Takes int and long values and boxes them into Integer or Long for the Number overloads of
   * numberFilter; for example isEqual(5) becomes numberFilter.isEqual(Integer 5), which adds the
   * equal condition. The FilterLink it returns is built by numberFilter, not by this object.
   */
  static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery
  {
    /**
     * Second filter object for the same column, to which every numeric comparison is handed.
     */
    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(NotificationQuery parentQuery, ColumnName column)
    {
      super(parentQuery, column);
      // Built from parentQuery rather than this, so it runs its own startColumnFilter on the same
      // column through its own constructor.
      numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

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
     * Boxes the array into a list of Long and goes through the List overload; for example isIn(3,
     * 7) becomes [3L, 7L]. An empty array is not rejected and becomes an empty list.
     */
    @Override
    public FilterLink isIn(long... values)
    {
      API.checkParameterNotNull(values, "values");
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }
    /**
     * The raw cast lets a List<Long> reach the List<Number> parameter; every element is a Long, so
     * reading it as a Number holds.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public FilterLink isIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isIn((List) values);
    }
    /**
     * Same boxing as isIn(long...), handed on to the negated list form.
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
   * Date columns get equality and ordering but no pattern tests; equality takes null unchecked,
   * while ordering comparisons reject it.
   */
  static class DateColumnFilterQuery extends ColumnFilterQuery implements IDateColumnFilterQuery
  {
    DateColumnFilterQuery(NotificationQuery parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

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
   * Boolean columns get only equality, inequality and the inherited null tests; a null Boolean
   * goes on to the builder unchecked.
   */
  private static class BooleanColumnFilterQuery extends ColumnFilterQuery implements IBooleanColumnFilterQuery
  {
    private BooleanColumnFilterQuery(NotificationQuery parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(Boolean value)
    {
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(Boolean value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }
  }

  /**
   * Follows each finished condition. The no-argument and(), andOverall() and or() add the
   * operator, call startAndOrOperation with the method name, and return a new FilterQueryImpl for
   * the next column. The sub query forms embed the other query's filter at once and return this.
   */
  public static class FilterLinkImpl extends NotificationQueryImpl implements FilterLink
  {
    public FilterLinkImpl(NotificationQuery parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public FilterQuery and()
    {
      // The operator is added to the builder before startAndOrOperation, and the next column
      // filter then starts from the returned FilterQueryImpl.
      getQueryBuilder().and();
      startAndOrOperation("and()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink and(NotificationQuery subQuery)
    {
      // The sub query must be a QueryImpl because of the cast; its whole filter is joined with
      // and, and no new column filter is opened.
      getQueryBuilder().and(getFilterForSubExpression((QueryImpl<?>) subQuery));
      return this;
    }

    @Override
    public FilterQuery andOverall()
    {
      // Uses the builder's separate andOverall operation rather than and(), with its own name
      // passed to startAndOrOperation.
      getQueryBuilder().andOverall();
      startAndOrOperation("andOverall()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink andOverall(NotificationQuery subQuery)
    {
      getQueryBuilder().andOverall(getFilterForSubExpression((QueryImpl<?>) subQuery));
      return this;
    }

    @Override
    public FilterQuery or()
    {
      // Adds or, then hands back a FilterQueryImpl so the right side of the or can pick its
      // column.
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink or(NotificationQuery subQuery)
    {
      getQueryBuilder().or(getFilterForSubExpression((QueryImpl<?>) subQuery));
      return this;
    }
  }

  /**
   * Chooses the column to sort by; each column method returns an OrderByColumnQueryImpl, whose
   * constructor adds the order entry.
   */
  private static class OrderByQueryImpl extends NotificationQueryImpl implements OrderByQuery
  {
    OrderByQueryImpl(NotificationQuery parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public OrderByColumnQuery notificationId()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_NOTIFICATION_ID);
    }

    @Override
    public OrderByColumnQuery kind()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_KIND);
    }

    /**
     * Logs a deprecation message on every call yet still adds the payload order, so existing
     * callers keep working.
     */
    @Override
    public OrderByColumnQuery payload()
    {
      DeprecationLogger.deprecatedMethod(NotificationQuery.OrderByQuery.class, "payload()")
              .message("Can not order by payload because its a CLOB field")
              .log();
      return new OrderByColumnQueryImpl(this, COLUMN_PAYLOAD);
    }

    @Override
    public OrderByColumnQuery securitySystemId()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public OrderByColumnQuery projectId()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_PROJECT_ID);
    }

    @Override
    public OrderByColumnQuery template()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_TEMPLATE);
    }

    @Override
    public OrderByColumnQuery createdAt()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_CREATED_AT);
    }

    @Override
    public OrderByColumnQuery isUshered()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_IS_USHERED);
    }
  }

  /**
   * Its constructor adds an ascending order for the column at once, so orderBy().kind() alone
   * sorts ascending. Each direction method removes the last order entry and adds the column again
   * with the chosen direction; for example orderBy().kind().descending() runs orderByAsc(kind),
   * then removeLastOrderBy, then orderByDesc(kind).
   */
  static class OrderByColumnQueryImpl extends OrderByQueryImpl implements OrderByColumnQuery
  {
    /**
     * Kept so a direction method can add this column again after removing the constructor's entry.
     */
    private final ColumnName column;

    OrderByColumnQueryImpl(NotificationQuery parentQuery, ColumnName column)
    {
      super(parentQuery);
      this.column = column;
      // Added at construction, so the column sorts ascending even if no direction method is
      // called.
      getQueryBuilder().orderByAsc(column);
    }

    @Override
    public OrderByQuery ascending()
    {
      // Returns a fresh OrderByQueryImpl, so the next order column is chosen from a new step.
      getQueryBuilder().removeLastOrderBy().orderByAsc(column);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullFirst()
    {
      // The FieldOrder chain sets both direction and null placement in one entry, which replaces
      // the plain ascending entry added by the constructor.
      var order = FieldOrder.column(column).ascending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }
    
    @Override
    public OrderByQuery ascendingNullLast()
    {
      var order = FieldOrder.column(column).ascending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }
    
    @Override
    public OrderByQuery descending()
    {
      // Same replacement as ascending(), but the entry added back sorts this column from high to
      // low.
      getQueryBuilder().removeLastOrderBy().orderByDesc(column);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullFirst()
    {
      var order = FieldOrder.column(column).descending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }    
    
    @Override
    public OrderByQuery descendingNullLast()
    {
      // Descending with nulls placed last, built through FieldOrder like the other null-placement
      // variants.
      var order = FieldOrder.column(column).descending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }
  }

  /**
   * Puts the notification table name in place of the "FROM ? " placeholder in the inherited text;
   * for example "SELECT * FROM ? WHERE x" becomes "SELECT * FROM IWA_Notification WHERE x".
   * String.replace changes every occurrence, and text without the placeholder is returned
   * unchanged.
   */
  @Override
  public String toString()
  {
    String result = super.toString();
    result = result.replace("FROM ? ", "FROM IWA_Notification ");
    return result;
  }

}
