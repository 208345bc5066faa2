/*
 * Builds queries over stored intermediate events through a fluent chain in which every step is
 * itself a subclass of this query, constructed from the step before it via super(parentQuery).
 * where() and orderBy() validate the query and open a filter or sort section. A column method then
 * opens a column filter, and a comparison closes it, records the condition through
 * getQueryBuilder() and returns a FilterLink. From that link, and()/or() start the next column
 * filter. executor() pairs the finished query with an executor, and toString() puts the table name
 * into the SQL text.
 */
package ch.veltavan.ivy.workflow.query;

import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_ADDITIONAL_INFORMATION;
import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_APPLICATION_ID;
import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_EVENT_ID;
import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_EVENT_TIMESTAMP;
import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_INTERMEDIATE_EVENT_ID;
import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_SECURITY_SYSTEM_ID;
import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_STATE;
import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_TASK_ID;
import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_TASK_START_ID;
import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_TIMEOUT_ACTION;
import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_TIMEOUT_TASK_START_ELEMENT_ID;
import static ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData.COLUMN_TIMEOUT_TIMESTAMP;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.internal.query.IntermediateEventQueryExecutorProvider;

import java.util.Date;
import java.util.List;
import java.util.stream.LongStream;

/**
 * Query to search for {@link IIntermediateEvent}s in the repository.
 */
public class IntermediateEventQueryImpl extends QueryImpl<IIntermediateEvent> implements IntermediateEventQuery
{
  /**
   * Used by both create methods; only create(IQueryExecutor) assigns an executor afterwards, so a
   * query from create() depends on the provider lookup in executor().
   */
  protected IntermediateEventQueryImpl() //protected constructor prevents others from constructing
  {
  }

  /**
   * Every inner builder class calls this to attach itself to the query it continues, which is how
   * one chain of calls adds to a single query.
   */
  public IntermediateEventQueryImpl(IntermediateEventQuery parentQuery)
  {
    super(parentQuery);
  }

  /**
   * Creates a query to search for intermediate events.
   * @return Query, not null.
   */
  static public IntermediateEventQuery create()
  {
    return new IntermediateEventQueryImpl();
  }

  /**
   * Creates a query with the given executor.
   */
  static public IntermediateEventQuery create(IQueryExecutor<IIntermediateEvent> executor)
  {
    // The executor field is inherited from QueryImpl; setting it here lets executor() use it
    // directly instead of asking the provider.
    var query = new IntermediateEventQueryImpl();
    query.executor = executor;
    return query;
  }

  @Override
  public IFluentQueryExecutor<IIntermediateEvent> executor()
  {
    // An executor given to create(IQueryExecutor) takes precedence; only when none was set is a
    // new provider created on each call and asked for one.
    IQueryExecutor<IIntermediateEvent> exec = executor;
    if (exec == null)
    {
      // The raw cast adapts whatever the provider returns to IQueryExecutor<IIntermediateEvent>
      // without a generic check.
      exec = (IQueryExecutor) new IntermediateEventQueryExecutorProvider().get();
      if (exec == null)
      {
        // Reached only when neither an executor was set on the query nor the provider supplies
        // one; the message points callers to create(IQueryExecutor).
        throw new IllegalStateException(
                "query must be set up with the method create(IQueryExecutor<IIntermediateEvent> executor) "
                        + "in order to be executuable");
      }
    }
    // The fluent executor holds this query object, so the conditions and sort order recorded so
    // far go with it.
    return new FluentQueryExecutor<>(exec, this);
  }

  @Override
  public IOrderByQueryColumns orderBy()
  {
    // validate() runs before the sort builder is created, so a query in a state QueryImpl rejects
    // fails here rather than later in the chain.
    validate();
    return new OrderByQueryImpl(this);
  }

  @Override
  public IFilterQuery where()
  {
    // Validation happens before filtering starts, just as in orderBy().
    validate();
    return new FilterQueryImpl(this);
  }

  /**
   * Entry point for choosing the column of the next condition. Each column method returns a filter
   * type that matches the column: integer filters for ids, state and timeoutAction, string filters
   * for eventId, timeoutTaskStartElementId and additionalInformation, and date filters for the two
   * timestamps. Because this class extends FilterLinkImpl, it also offers and()/or().
   */
  private static class FilterQueryImpl extends FilterLinkImpl implements FilterQuery
  {
    private FilterQueryImpl(IntermediateEventQuery parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public FilterQuery not(IntermediateEventQuery otherQuery)
    {
      // Any column filter still open is closed first, and only then is the negated sub-expression
      // built from otherQuery added. Returning this keeps the chain at the same filter position.
      endColumnFilter();
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    @Override
    public IIntegerColumnFilterQuery intermediateEventId()
    {
      return new IntegerColumnFilterQuery(this, COLUMN_INTERMEDIATE_EVENT_ID);
    }

    @Override
    public IIntegerColumnFilterQuery taskStartId()
    {
      return new IntegerColumnFilterQuery(this, COLUMN_TASK_START_ID);
    }

    @Override
    public IIntegerColumnFilterQuery securitySystemId()
    {
      return new IntegerColumnFilterQuery(this, COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public IIntegerColumnFilterQuery applicationId()
    {
      return new IntegerColumnFilterQuery(this, COLUMN_APPLICATION_ID);
    }

    @Override
    public IIntegerColumnFilterQuery taskId()
    {
      return new IntegerColumnFilterQuery(this, COLUMN_TASK_ID);
    }

    @Override
    public IStringColumnFilterQuery eventId()
    {
      return new StringColumnFilterQuery(this, COLUMN_EVENT_ID);
    }

    @Override
    public IIntegerColumnFilterQuery state()
    {
      return new IntegerColumnFilterQuery(this, COLUMN_STATE);
    }

    @Override
    public IDateColumnFilterQuery eventTimestamp()
    {
      return new DateColumnFilterQuery(this, COLUMN_EVENT_TIMESTAMP);
    }

    @Override
    public IDateColumnFilterQuery timeoutTimestamp()
    {
      return new DateColumnFilterQuery(this, COLUMN_TIMEOUT_TIMESTAMP);
    }

    @Override
    public IStringColumnFilterQuery timeoutTaskStartElementId()
    {
      return new StringColumnFilterQuery(this, COLUMN_TIMEOUT_TASK_START_ELEMENT_ID);
    }

    @Override
    public IIntegerColumnFilterQuery timeoutAction()
    {
      return new IntegerColumnFilterQuery(this, COLUMN_TIMEOUT_ACTION);
    }

    @Override
    public IStringColumnFilterQuery additionalInformation()
    {
      return new StringColumnFilterQuery(this, COLUMN_ADDITIONAL_INFORMATION);
    }
  }

  /**
   * Base of all column filters. The constructor opens a column filter for the column. Each
   * terminal method follows one fixed order: endColumnFilter(), then exactly one condition on the
   * query builder, then a new FilterLink so the caller can continue with and()/or().
   */
  private static class ColumnFilterQuery extends IntermediateEventQueryImpl implements IColumnFilterQuery
  {
    private final ColumnName column;

    private ColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column)
    {
      super(parentQuery);
      // The column filter is opened as soon as a column is picked, so every terminal method below
      // can rely on closing it before writing its condition.
      this.startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn()
    {
      return column;
    }

    /**
     * Called by subclasses after their condition is written; the new link is built on this object,
     * so it continues the same chain.
     */
    protected FilterLink createFilterLink()
    {
      return new FilterLinkImpl(this);
    }

    @Override
    public FilterLink isNull()
    {
      // Like every terminal method, this closes the column filter before the builder records the
      // condition, so the condition belongs to this column.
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
   * Adds LIKE and NOT LIKE conditions, each with a case-sensitive and an ignore-case variant.
   * Every method checks that the pattern is non-null before it closes the column filter and writes
   * the condition.
   */
  private static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery
  {
    public PatternColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String value)
    {
      API.checkParameterNotNull(value, "value");
      this.endColumnFilter();
      getQueryBuilder().like(getColumn(), value);
      return this.createFilterLink();
    }

    @Override
    public FilterLink isLikeIgnoreCase(String value)
    {
      API.checkParameterNotNull(value, "value");
      this.endColumnFilter();
      getQueryBuilder().likeIgnoreCase(getColumn(), value);
      return this.createFilterLink();
    }

    @Override
    public FilterLink isNotLike(String value)
    {
      API.checkParameterNotNull(value, "value");
      this.endColumnFilter();
      getQueryBuilder().notLike(getColumn(), value);
      return this.createFilterLink();
    }

    @Override
    public FilterLink isNotLikeIgnoreCase(String value)
    {
      API.checkParameterNotNull(value, "value");
      this.endColumnFilter();
      getQueryBuilder().notLikeIgnoreCase(getColumn(), value);
      return this.createFilterLink();
    }
  }

  /**
   * String comparisons. The four equality methods pass the value to the builder without a null
   * check, while the four ordering comparisons require a non-null value. The LIKE methods are
   * inherited from PatternColumnFilterQuery.
   */
  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery
  {

    public StringColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column)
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
      // Ordering comparisons reject null before anything is written, unlike isEqual and isNotEqual
      // above.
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
   * Numeric comparisons on Number, so boxed int and long values both arrive here. The isIn/isNotIn
   * methods are package-private and are reached only through IntegerColumnFilterQuery, which
   * converts its long values into a list.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery
  {
    private NumberColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column)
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
      // The list itself must be non-null; its contents go to the builder's in() as given, empty
      // lists included.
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
   * Integer column filter. The LIKE and null checks come through its own PatternColumnFilterQuery
   * inheritance, while every numeric comparison is delegated to a separate NumberColumnFilterQuery
   * on the same parent query and column. The FilterLink a comparison returns is therefore created
   * by numberFilter, not by this object.
   */
  static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery
  {
    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column)
    {
      super(parentQuery, column);
      // Built from parentQuery rather than this, so the delegate continues the same query the
      // integer filter was created from.
      numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(int value)
    {
      // The int is autoboxed to Integer and takes the Number overload. For example,
      // taskId().isEqual(42) ends in equal(COLUMN_TASK_ID, 42) on the query builder.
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
      // Turns the varargs array into a List<Long> and uses the list overload, so both forms take
      // one path. For example, isIn(3, 7) becomes [3L, 7L]; an empty call becomes an empty list.
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      // The raw cast lets the List<Long> pass where List<Number> is expected; the elements are
      // Longs, which are Numbers.
      return numberFilter.isIn((List) values);
    }

    @Override
    public FilterLink isNotIn(long... values)
    {
      API.checkParameterNotNull(values, "values");
      // Same conversion as in isIn(long...), for the negated condition.
      return isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isNotIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isNotIn((List) values);
    }

  }

  /**
   * Date column filter with no LIKE methods. isEqual and isNotEqual accept the value without a
   * null check, while the ordering comparisons require a non-null Date.
   */
  static class DateColumnFilterQuery extends ColumnFilterQuery implements IDateColumnFilterQuery
  {
    DateColumnFilterQuery(IntermediateEventQuery parentQuery, ColumnName column)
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
   * Implementation for {@link FilterLink}
   */
  public static class FilterLinkImpl extends IntermediateEventQueryImpl implements FilterLink
  {
    /**
     * Returned after each finished condition. Each method either starts a new column choice with a
     * combining operator (no-argument forms) or joins a whole sub-query's filter in one step
     * (forms taking a query).
     */
    public FilterLinkImpl(IntermediateEventQuery parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public FilterQuery and()
    {
      // The operator is written to the builder first, then startAndOrOperation records that an
      // and/or has begun, receiving a name for the call. A fresh FilterQueryImpl lets the caller
      // pick the next column, as in where().taskId().isEqual(1).and().state().isEqual(2).
      getQueryBuilder().and();
      startAndOrOperation("and()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink and(IntermediateEventQuery subQuery)
    {
      // The sub-query's conditions are turned into one filter expression and combined in a single
      // call. No column is left open, so the same link is returned.
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    public FilterQuery andOverall()
    {
      // Same order of steps as and(); how the overall AND groups with the earlier conditions is
      // decided by the query builder's andOverall().
      getQueryBuilder().andOverall();
      startAndOrOperation("overallAnd()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink andOverall(IntermediateEventQuery subQuery)
    {
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    public FilterQuery or()
    {
      // Same sequence as and(), with the builder's or() as the combining operator.
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink or(IntermediateEventQuery subQuery)
    {
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }
  }

  /**
   * Sort-column chooser. Each method returns an OrderByColumnQueryImpl, which adds the sort entry
   * for its column as soon as it is constructed.
   */
  private static class OrderByQueryImpl extends IntermediateEventQueryImpl implements OrderByQuery
  {
    OrderByQueryImpl(IntermediateEventQuery parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public OrderByColumnQuery intermediateEventId()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_INTERMEDIATE_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery taskStartId()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_TASK_START_ID);
    }

    @Override
    public OrderByColumnQuery securitySystemId()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public OrderByColumnQuery applicationId()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_APPLICATION_ID);
    }

    @Override
    public OrderByColumnQuery taskId()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_TASK_ID);
    }

    @Override
    public OrderByColumnQuery eventId()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery state()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_STATE);
    }

    @Override
    public OrderByColumnQuery eventTimestamp()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_EVENT_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery timeoutTimestamp()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_TIMEOUT_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery timeoutTaskStartElementId()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_TIMEOUT_TASK_START_ELEMENT_ID);
    }

    @Override
    public OrderByColumnQuery timeoutAction()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_TIMEOUT_ACTION);
    }

    @Override
    public OrderByColumnQuery additionalInformation()
    {
      return new OrderByColumnQueryImpl(this, COLUMN_ADDITIONAL_INFORMATION);
    }
  }

  static class OrderByColumnQueryImpl extends OrderByQueryImpl implements OrderByColumnQuery
  {
    private final ColumnName column;

    OrderByColumnQueryImpl(IntermediateEventQuery parentQuery, ColumnName column)
    {
      super(parentQuery);
      this.column = column;
      // Adds ascending order at once, so picking a column without a direction still sorts by it.
      // Each direction method below removes this last entry and adds its own, which keeps one
      // entry per chosen column.
      getQueryBuilder().orderByAsc(column);
    }

    @Override
    public OrderByQuery ascending()
    {
      // Removes the default entry and adds it again unchanged, so calling ascending() explicitly
      // gives the same order as leaving it out.
      getQueryBuilder().removeLastOrderBy().orderByAsc(column);
      // A new OrderByQueryImpl lets the caller add another sort column; sort entries accumulate in
      // call order.
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullFirst()
    {
      // Sorts with an explicit null placement by building a FieldOrder for the column, since
      // orderByAsc/orderByDesc take only the column.
      var order = FieldOrder.column(column)
              .ascending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullLast()
    {
      var order = FieldOrder.column(column)
              .ascending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descending()
    {
      // For example, orderBy().eventTimestamp().descending() first adds ascending on the event
      // timestamp, then replaces it, leaving one descending entry.
      getQueryBuilder().removeLastOrderBy().orderByDesc(column);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullFirst()
    {
      var order = FieldOrder.column(column)
              .descending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullLast()
    {
      var order = FieldOrder.column(column)
              .descending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }
  }

  @Override
  public String toString()
  {
    // Replaces every "FROM ? " in the base query text with the table name. For example, "SELECT *
    // FROM ? WHERE ..." is shown as "SELECT * FROM IWA_IntermediateEvent WHERE ...".
    return super.toString().replace("FROM ? ", "FROM IWA_IntermediateEvent ");
  }

}
