package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.API;
import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.restricted.WellKnownSystemDatabaseColumns;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.workflow.internal.db.DbStartSignalEventElementData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskElementData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskStartData;
import ch.veltavan.ivy.workflow.internal.query.StartSignalEventElementQueryExecutorProvider;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import org.apache.commons.lang.StringUtils;

/**
 * Creates queries for {@link IStartSignalEventElement}s.
 *
 * <p>Example: Find all start signal event elements of an application in a specific release state</p>
 *
 * <pre><code>
 * //@formatter:off
 * // dummy to workaround formatting issues and not having to define imports in all examples
 * class Dummy {{
 *
 * IProcessModel processModel = application.getProcessModelContainer().findProcessModel("Example");
 * IProcessModelVersion pmv = processModel.getReleasedProcessModelVersion();
 *
 * StartSignalEventElementQuery query = StartSignalEventElementQuery.create().where().
 *      applicationId().isEqual(application.getId()).and().
 *      processModelVersionReleaseState().isEqual(pmv.getReleaseState().getId());
 * IFluentQueryExecutor<IStartSignalEventElement> startEvents = query.executor();
 * for (IStartSignalEventElement startEvent : startEvents.results()) {
 * 		Ivy.log().info("Start signal event {0} exists.", startEvent.getName());
 * }
 *
 * }}
 * //@formatter:on
 * </code></pre>
 *
 */
@PublicAPI(value = IvyScriptVisibility.EXPERT)
public class StartSignalEventElementQuery extends QueryImpl<IStartSignalEventElement>
{
  /**
   * This creates a root query with no executor. Results can then be read only if the provider in
   * executor() supplies one.
   */
  protected StartSignalEventElementQuery() {
    super();
  }

  /**
   * Every chained stage is created from the stage before it, so each builder step below acts on
   * the query that was started with create().
   */
  StartSignalEventElementQuery(Query<IStartSignalEventElement> parentQuery) {
    super(parentQuery);
  }

  /**
   * <p>
   * Starts the configuration of a new query for start signal event elements.
   * </p>
   * <p>
   * The query instance must be configured by calling the
   * {@link StartSignalEventElementQuery#executor} method before results can be read.
   * </p>
   *
   * @return the query
   */
  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public static StartSignalEventElementQuery create()
  {
    return new StartSignalEventElementQuery();
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public static StartSignalEventElementQuery fromJson(String json)
  {
    // The JSON is applied to a fresh root query from create(). The cast assumes QueryImpl.fromJson
    // returns a StartSignalEventElementQuery; any other result would raise a ClassCastException
    // here.
    return (StartSignalEventElementQuery) QueryImpl.fromJson(json, create());
  }

  /**
   * <p>
   * Creates and configures a query for start signal event elements.
   * </p>
   * <p>
   * Queries which are set up using this method can be executed immediately.
   * </p>
   *
   * @param executor defines the executor which will be used to execute the query.
   * @return the query
   */
  public static StartSignalEventElementQuery create(IQueryExecutor<IStartSignalEventElement> executor)
  {
    StartSignalEventElementQuery query = new StartSignalEventElementQuery();
    // The executor is stored on the root query only. executor() on a later stage reads its own
    // field, which holds a value only if the parent constructor passes it on.
    query.executor = executor;
    return query;
  }

  /**
   * Creates a fluent query executor. The fluent query executor defines methods to execute a
   * query for start signal event elements and to read the results.
   *
   * @return a fluent query executor for start signal event elements.
   * @throws IllegalStateException if the query was not set up with a valid executor
   */
  @PublicAPI(value = IvyScriptVisibility.NOVICE)
  public IFluentQueryExecutor<IStartSignalEventElement> executor()
  {
    IQueryExecutor<IStartSignalEventElement> exec = executor;
    if (exec == null) {
      // Used only when no executor was given through create(IQueryExecutor). The explicit executor
      // always wins over the provider. The exception is thrown only if both are missing, so a
      // query built with create() works only where the provider can supply one.
      exec = new StartSignalEventElementQueryExecutorProvider().get();
      if (exec == null) {
        throw new IllegalStateException("query must be set up with the method " +
            "create(IQueryExecutor<ch.veltavan.ivy.workflow.signal.IStartSignalEventElement> executor) " +
            "in order to be executuable");
      }
    }
    // FluentQueryExecutor is built over the plain executor and this query, and the raw cast is
    // what adapts it to the element-typed return type. Whichever stage executor() is called on is
    // the query that gets run, so callers must keep the last stage of the chain, as the class
    // example does.
    return (IFluentQueryExecutor) new FluentQueryExecutor(exec, this);
  }

  /**
   * Creates an aggregation query. An aggregation query can be used to calculate the scalar value
   * of an aggregate function like count.
   *
   * @return the aggregation query
   */
  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public IAggregationQuery aggregate()
  {
    // The current query is validated before the aggregation stage is built on it, so an invalid
    // chain fails here and not at execution.
    validate();
    return new AggregationQuery(this);
  }

  /**
   * Creates a group by query. This method returns a definition for single scalar values instead of
   * single <code>IStartSignalEventElement</code> elements.
   *
   * @return the group by query
   */
  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public IGroupByQueryColumns groupBy()
  {
    // The query is validated before the grouping stage is attached.
    validate();
    return new GroupByQuery(this);
  }

  /**
   * Creates an order by query. Specifies that the result of the start signal event elements query
   * should be ordered based on values in a column of the result table.
   *
   * @return the order by query
   */
  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public IOrderByQueryColumns orderBy()
  {
    // The query is validated before the ordering stage is attached.
    validate();
    return new OrderByQuery(this);
  }

  /**
   * Creates a filter query. This method must be called if you want to define predicates for this
   * query.
   *
   * @return the filter query
   */
  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public IFilterQuery where()
  {
    // The query is validated before a filter stage is started. Every filter chain enters through
    // this method.
    validate();
    return new FilterQuery(this);
  }

  /**
   * Query definition for grouping the results by columns.
   */
  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public static class GroupByQuery extends StartSignalEventElementQuery
          implements IGroupByQueryColumns
  {
    GroupByQuery(Query<IStartSignalEventElement> parentQuery)
    {
      super(parentQuery);
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public GroupByQuery taskStartId()
    {
      // The alias "TaskStartId" names the grouped value in the result rows, so renaming it changes
      // what readers of the result must look up.
      getQueryBuilder().groupBy(DbStartSignalEventElementData.COLUMN_TASK_START_ID, "TaskStartId");
      return this;
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public GroupByQuery signalCodePattern()
    {
      // The alias "SignalCodePattern" is the result column name for this group key.
      getQueryBuilder().groupBy(DbStartSignalEventElementData.COLUMN_SIGNAL_CODE_PATTERN, "SignalCodePattern");
      return this;
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public GroupByQuery attachToBusinessCase()
    {
      // The alias "AttachToBusinessCase" is the result column name for this group key.
      getQueryBuilder().groupBy(DbStartSignalEventElementData.COLUMN_ATTACH_TO_BUSINESS_CASE, "AttachToBusinessCase");
      return this;
    }
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public static class OrderByQuery extends StartSignalEventElementQuery
          implements IOrderByQueryColumns
  {
    OrderByQuery(Query<IStartSignalEventElement> parentQuery)
    {
      super(parentQuery);
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public OrderByColumnQuery taskStartId()
    {
      // Choosing a column creates an OrderByColumnQuery, whose constructor already records
      // ascending order.
      return new OrderByColumnQuery(this, DbStartSignalEventElementData.COLUMN_TASK_START_ID);
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public OrderByColumnQuery signalCodePattern()
    {
      return new OrderByColumnQuery(this, DbStartSignalEventElementData.COLUMN_SIGNAL_CODE_PATTERN);
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public OrderByColumnQuery attachToBusinessCase()
    {
      return new OrderByColumnQuery(this, DbStartSignalEventElementData.COLUMN_ATTACH_TO_BUSINESS_CASE);
    }
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public static class OrderByColumnQuery extends OrderByQuery
  {
    private ColumnName column;

    private OrderByColumnQuery(Query<IStartSignalEventElement> parentQuery, ColumnName column)
    {
      super(parentQuery);
      this.column = column;
      // The ascending order is added as soon as the column is chosen, so a chain that never calls
      // ascending() or descending() is still sorted ascending on this column.
      getQueryBuilder().orderByAsc(column);
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    public OrderByQuery ascending()
    {
      // Swaps the default ascending entry added by the constructor for a new one. This is correct
      // only because the column's entry is the last one added. The returned OrderByQuery has no
      // ascending() or descending(), so the chain cannot call either a second time and remove an
      // earlier column's order.
      getQueryBuilder().removeLastOrderBy().orderByAsc(column);
      return new OrderByQuery(this);
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    public OrderByQuery descending()
    {
      // Same replacement as ascending(), with the direction reversed. The entry being dropped is
      // the one the constructor just added for this column.
      getQueryBuilder().removeLastOrderBy().orderByDesc(column);
      return new OrderByQuery(this);
    }
  }

  /**
   * Filter type for columns. Column filters define the predicate against which the columns are checked.
   */
  private static class ColumnFilterQuery extends StartSignalEventElementQuery
          implements IColumnFilterQuery
  {
    private ColumnName column;

    private ColumnFilterQuery(Query<IStartSignalEventElement> parentQuery, ColumnName column)
    {
      super(parentQuery);
      // Opens the column filter. Every predicate method below closes it with endColumnFilter()
      // before it adds its condition, so each column chosen must be finished with exactly one
      // predicate.
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn()
    {
      return column;
    }

    @Override
    public FilterLink isNull()
    {
      // The open column filter is closed first, then the null test is added for the column chosen
      // when this stage was created.
      endColumnFilter();
      getQueryBuilder().isNull(getColumn());
      return new FilterLink(this);
    }

    @Override
    public FilterLink isNotNull()
    {
      // The open column filter is closed first, then the not-null test is added.
      endColumnFilter();
      getQueryBuilder().isNotNull(getColumn());
      return new FilterLink(this);
    }
  }

  static class ClobColumnFilterQuery extends ColumnFilterQuery
          implements IClobColumnFilterQuery
  {
    public ClobColumnFilterQuery(Query<IStartSignalEventElement> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String value)
    {
      // A null pattern is rejected before the column filter is closed, so a failed call leaves the
      // filter open. Per the interface contract, * in the value marks a wildcard.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().like(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isLikeIgnoreCase(String value)
    {
      // A null pattern is rejected before anything is changed. The match ignores character case.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().likeIgnoreCase(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isNotLike(String value)
    {
      // A null pattern is rejected. Rows whose value matches the pattern are excluded.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().notLike(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isNotLikeIgnoreCase(String value)
    {
      // A null pattern is rejected. This is the case-insensitive form of the negated match.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().notLikeIgnoreCase(getColumn(), value);
      return new FilterLink(this);
    }
  }

  static class StringColumnFilterQuery extends ClobColumnFilterQuery
          implements IStringColumnFilterQuery
  {
    public StringColumnFilterQuery(Query<IStartSignalEventElement> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(String value)
    {
      // There is no null check here, unlike the ordering comparisons below. A null value is handed
      // to the builder as it is.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isEqualIgnoreCase(String value)
    {
      endColumnFilter();
      getQueryBuilder().equalIgnoreCase(getColumn(), value);
      return new FilterLink(this);
    }

    /**
     * A null value is passed on unchecked, as in isEqual.
     */
    @Override
    public FilterLink isNotEqual(String value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isNotEqualIgnoreCase(String value)
    {
      endColumnFilter();
      getQueryBuilder().unequalIgnoreCase(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isGreaterThan(String value)
    {
      // Ordering comparisons require a non-null value. Strings are compared in the database's text
      // ordering, so "10" sorts before "9".
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isGreaterOrEqualThan(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isLowerThan(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isLowerOrEqualThan(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return new FilterLink(this);
    }
  }

  private static class NumberColumnFilterQuery extends ColumnFilterQuery
          implements INumberColumnFilterQuery
  {
    private NumberColumnFilterQuery(Query<IStartSignalEventElement> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(Number value)
    {
      // A null Number reaches the builder unchecked. Only the ordering comparisons below reject
      // null.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isNotEqual(Number value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isGreaterThan(Number value)
    {
      // A null bound is rejected before the column filter is closed.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isGreaterOrEqualThan(Number value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isLowerThan(Number value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isLowerOrEqualThan(Number value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return new FilterLink(this);
    }
  }

  private static class BooleanColumnFilterQuery extends ColumnFilterQuery
          implements IBooleanColumnFilterQuery
  {
    private BooleanColumnFilterQuery(Query<IStartSignalEventElement> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(Boolean value)
    {
      // A null Boolean is passed on unchecked, like the equality methods of the other column
      // types.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return new FilterLink(this);
    }

    @Override
    public FilterLink isNotEqual(Boolean value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return new FilterLink(this);
    }
  }

  public static class IntegerColumnFilterQuery extends ColumnFilterQuery
          implements IIntegerColumnFilterQuery
  {
    private NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(Query<IStartSignalEventElement> parentQuery, ColumnName column)
    {
      super(parentQuery, column);
      // All comparisons are delegated to this filter. An int or long argument is boxed to Integer
      // or Long before it reaches the Number methods, so their null checks can never fail for
      // these callers.
      numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(int value)
    {
      // The value is boxed to Integer and forwarded.
      return numberFilter.isEqual(value);
    }

    @Override
    public FilterLink isEqual(long value)
    {
      // The value is boxed to Long and forwarded.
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
      // Boxing guarantees a non-null bound, so the delegate's null check always passes.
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
  }

  /**
   * <p>
   * Part of the filter query for populating of the list of filterable columns.
   * </p>
   * <p>
   * Filterable columns for start signal event elements are:
   * </p>
   * <ul>
   * <li>task start id</li>
   * <li>signal code pattern</li>
   * <li>attach to business case</li>
   * <li>application id</li>
   * <li>process model version release state</li>
   * </ul>
   */
  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface IFilterableColumns
  {
    IntegerColumnFilterQuery applicationId();

    IntegerColumnFilterQuery processModelVersionReleaseState();

    /**
     * Creates the definition of a negated expression.
     * @param otherQuery the sub query that should be negated.
     * @return a query
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterQuery not(StartSignalEventElementQuery otherQuery);

    /**
     * Defines the filter query for the column TASK_START_ID
     * @return a query
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    IIntegerColumnFilterQuery taskStartId();

    /**
     * Defines the filter query for the column SIGNAL_CODE_PATTERN
     * @return a query
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    IStringColumnFilterQuery signalCodePattern();

    /**
     * Defines the filter query for the column ATTACH_TO_BUSINESS_CASE
     * @return a query
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    IBooleanColumnFilterQuery attachToBusinessCase();
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface IColumnFilterQuery
  {
    /**
     * Specifies a predicate which checks if a the column value is null.
     * @return the filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isNull();

    /**
     * Specifies a predicate which checks if a the column value is not null.
     * @return the filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isNotNull();
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface IAggregationQuery
  {
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    AggregationQuery countRows();

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    AggregationQuery minSignalCodePattern();

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    AggregationQuery maxSignalCodePattern();
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface IClobColumnFilterQuery extends IColumnFilterQuery
  {
    /**
     * <p>
     * Specifies that only those columns whose value matches the expected {@code value} should be
     * part of the result of the query. If a wildcard is used, specify it using the * character. As
     * an example: To find all signal events, whose code pattern ends with <code>foo</code> use the
     * following value <code>*foo</code>.
     * </p>
     * <p>
     * The comparison is performed in case-sensitive way.
     * </p>
     *
     * @return the filter link
     * @see {@link IClobColumnFilterQuery#isLikeIgnoreCase(String)}
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isLike(String value);

    /**
     * Specifies that only those columns whose value matches the expected {@code value} should be part
     * of the result of the query. If a wildcard is used, specify it using the * character. The
     * comparison is performed case-insensitive meaning that the values <code>foo</code> and
     * <code>Foo</code> are treated as equal. As an example: To find all signal events, whose code
     * pattern ends with <code>foo</code> use the following value <code>*foo</code>.
     *
     * @param value the pattern which should match the values
     * @return the filter link
     * @see {@link IClobColumnFilterQuery#isLike(String)}
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isLikeIgnoreCase(String value);

    /**
     * Specifies that only those columns whose value does not match the expected {@code value} should
     * be part of the result of the query. If a wildcard is used, specify it using the * character. As an
     * example: To find all signal events, whose code pattern does not end with <code>foo</code> use
     * the following value <code>*foo</code>. The comparison is performed case-sensitive.
     *
     * @param value the pattern which should not match the values
     * @return the filter link
     * @see {@link IClobColumnFilterQuery#isNotLikeIgnoreCase(String)}
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isNotLike(String value);

    /**
     * Specifies that only those columns whose value does not match the expected {@code value} should
     * be part of the result of the query. If a wildcard is used, specify it using the * character. As an
     * example: To find all signal events, whose code pattern does not end with <code>foo</code> use
     * the following value <code>*foo</code>. The comparison is performed case-insensitive meaning
     * that the values <code>foo</code> and <code>Foo</code> are treated as equal.
     *
     * @param value the pattern which should not match the values
     * @return the filter link
     * @see {@link IClobColumnFilterQuery#isNotLike(String)}
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isNotLikeIgnoreCase(String value);

  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface IStringColumnFilterQuery extends IClobColumnFilterQuery
  {
    /**
     * Specifies a predicate which checks if a property is equal to the expected {@code value}.
     * @param value the string to check for equality
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isEqual(String value);

    /**
     * Specifies a predicate which checks if a property is equal to the expected {@code value}.
     * This method ignores differences in character case.
     * @param value the string to check for equality
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isEqualIgnoreCase(String value);

    /**
     * Specifies a predicate which checks if a property is unequal to the expected {@code value}.
     * @param value the string to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isNotEqual(String value);

    /**
     * Specifies a predicate which checks if a property is unequal to the expected {@code value}.
     * This method ignores differences in character case.
     * @param value the string to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isNotEqualIgnoreCase(String value);
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isGreaterThan(String value);
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isGreaterOrEqualThan(String value);
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isLowerThan(String value);
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isLowerOrEqualThan(String value);
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface INumberColumnFilterQuery extends IColumnFilterQuery
  {
    /**
     * Specifies a predicate which checks if a property is equal to the expected {@code value}.
     * @param value the number to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isEqual(Number value);

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isNotEqual(Number value);
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isGreaterThan(Number value);
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isGreaterOrEqualThan(Number value);
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isLowerThan(Number value);
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isLowerOrEqualThan(Number value);
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface IIntegerColumnFilterQuery extends IColumnFilterQuery
  {
    /**
     * Specifies a predicate which checks if the column value is equal to the expected {@code value}.
     *
     * @param value the integer to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.HIDDEN)
    FilterLink isEqual(int value);

    /**
     * Specifies a predicate which checks if the column value is equal to the expected {@code value}.
     *
     * @param value the long to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isEqual(long value);

    /**
     * Specifies a predicate which checks if the column value is not equal to the expected {@code value}
     *
     * @param value the integer to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.HIDDEN)
    FilterLink isNotEqual(int value);

    /**
     * Specifies a predicate which checks if the column value is not equal to the expected {@code value}
     *
     * @param value the long to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isNotEqual(long value);

    /**
     * Specifies a predicate which checks if the column value is greater than the expected {@code value}
     *
     * @param value the integer to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.HIDDEN)
    FilterLink isGreaterThan(int value);

    /**
     * Specifies a predicate which checks if the column value is greater than the expected {@code value}
     *
     * @param value the long to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isGreaterThan(long value);

    /**
     * Specifies a predicate which checks if the column value is equal to the expected {@code value} or
     * greater than the expected {@code value}
     *
     * @param value the integer to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.HIDDEN)
    FilterLink isGreaterOrEqualThan(int value);

    /**
     * Specifies a predicate which checks if the column value is equal to the expected {@code value} or
     * greater than the expected {@code value}
     *
     * @param value the long to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isGreaterOrEqualThan(long value);

    /**
     * Specifies a predicate which checks if the column value is lower than the expected {@code value}
     *
     * @param value the integer to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.HIDDEN)
    FilterLink isLowerThan(int value);

    /**
     * Specifies a predicate which checks if the column value is lower than the expected {@code value}
     *
     * @param value the long to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isLowerThan(long value);

    /**
     * Specifies a predicate which checks if the column value is equal to the expected {@code value} or
     * lower than the expected {@code value}
     *
     * @param value the integer to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.HIDDEN)
    FilterLink isLowerOrEqualThan(int value);

    /**
     * Specifies a predicate which checks if the column value is equal to the expected {@code value} or
     * lower than the expected {@code value}
     *
     * @param value the long to check
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isLowerOrEqualThan(long value);
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface IBooleanColumnFilterQuery extends IColumnFilterQuery
  {
    /**
     * Specifies a predicate which checks if a property is equal to the expected {@code value}.
     * @param value the boolean to check for equality
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isEqual(Boolean value);

    /**
     * Specifies a predicate which checks if a property is unequal to the expected {@code value}.
     * @param value the boolean to check for equality
     * @return a filter link
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink isNotEqual(Boolean value);
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface IFilterLink
  {
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterQuery and();

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink and(StartSignalEventElementQuery subQuery);

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterQuery andOverall();

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink andOverall(StartSignalEventElementQuery subQuery);
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterQuery or();
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    FilterLink or(StartSignalEventElementQuery subQuery);
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface IFilterQuery extends IFilterableColumns, IFilterLink
  {
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface IGroupByQueryColumns
  {
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    GroupByQuery taskStartId();

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    GroupByQuery signalCodePattern();

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    GroupByQuery attachToBusinessCase();
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public interface IOrderByQueryColumns
  {
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    OrderByColumnQuery taskStartId();

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    OrderByColumnQuery signalCodePattern();

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    OrderByColumnQuery attachToBusinessCase();
  }

  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public static class FilterLink extends StartSignalEventElementQuery
          implements IFilterLink
  {
    FilterLink(Query<IStartSignalEventElement> parentQuery)
    {
      super(parentQuery);
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public FilterQuery and()
    {
      // The builder gets the connective first. startAndOrOperation is then told which call started
      // the new operand, and it receives the label text.
      getQueryBuilder().and();
      startAndOrOperation("and()");
      // A fresh FilterQuery is returned because an and() without arguments must be followed by a
      // column predicate.
      return new FilterQuery(this);
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public FilterLink and(StartSignalEventElementQuery subQuery)
    {
      // The sub query's filter is added as one complete term. No column is left open, so this link
      // is returned unchanged and the chain can continue with another connective.
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public FilterQuery andOverall()
    {
      // Unlike and(), this connective is applied to the whole expression built so far. The label
      // passed on differs from the method name.
      getQueryBuilder().andOverall();
      startAndOrOperation("overallAnd()");
      return new FilterQuery(this);
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public FilterLink andOverall(StartSignalEventElementQuery subQuery)
    {
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public FilterQuery or()
    {
      getQueryBuilder().or();
      // A fresh FilterQuery is returned, as with and(), so the next step must be a column
      // predicate.
      startAndOrOperation("or()");
      return new FilterQuery(this);
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public FilterLink or(StartSignalEventElementQuery subQuery)
    {
      // The or'ed sub query is a finished term, so this link itself is returned.
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }
  }

  /**
   * <p>
   * Filter query for entities of type {@link IStartSignalEventElement start signal event elements}. This
   * query only needs the definition for filterable columns and a filter link. The filter link provides
   * the means to chain multiple query conditions.
   * </p>
   */
  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public static class FilterQuery extends FilterLink
          implements IFilterQuery
  {
    private FilterQuery(Query<IStartSignalEventElement> parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public IntegerColumnFilterQuery applicationId()
    {
      // The application id is stored on the process model, so the filter has to join from the
      // start signal event element through the task start, the task element and the process model
      // version to the process model. Each join links the foreign key of one table to the key of
      // the next.
      getQueryBuilder().innerJoin(DbStartSignalEventElementData.COLUMN_TASK_START_ID,
              DbTaskStartData.COLUMN_TASK_START_ID)
              .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
              .innerJoin(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID,
                      WellKnownSystemDatabaseColumns.PMV_COLUMN_PROCESS_MODEL_VERSION_ID)
              .innerJoin(WellKnownSystemDatabaseColumns.PMV_COLUMN_PROCESS_MODEL_ID,
                      WellKnownSystemDatabaseColumns.PM_COLUMN_PROCESS_MODEL_ID);
      // The filter is on the joined process model column, not on a column of the start signal
      // event element table.
      return new IntegerColumnFilterQuery(this, WellKnownSystemDatabaseColumns.PM_COLUMN_APPLICATION_ID);
    }

    @Override
    public IntegerColumnFilterQuery processModelVersionReleaseState()
    {
      // The release state is stored on the process model version, so this chain stops one join
      // earlier than the one for applicationId().
      getQueryBuilder().innerJoin(DbStartSignalEventElementData.COLUMN_TASK_START_ID,
              DbTaskStartData.COLUMN_TASK_START_ID)
              .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
              .innerJoin(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID,
                      WellKnownSystemDatabaseColumns.PMV_COLUMN_PROCESS_MODEL_VERSION_ID);
      // The filter is on the joined process model version column.
      return new IntegerColumnFilterQuery(this, WellKnownSystemDatabaseColumns.PMV_COLUMN_RELEASE_STATE);
    }

    /**
     * Adds a negated expression to the query.
     *
     * @param otherQuery the sub query to negate
     * @return the filter query to add more columns to the negated expression.
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public FilterQuery not(StartSignalEventElementQuery otherQuery)
    {
      // Any column filter still open is closed before the negated sub expression is added, so the
      // negation is not merged into that filter.
      endColumnFilter();
      // The sub query's filter is wrapped as a single negated term. Only its filter part is used,
      // not its ordering or grouping.
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    /**
     * Defines the filter links for column task start id
     * @return the filter query for integers
     * @see StartSignalEventElementQuery.IIntegerColumnFilterQuery
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public IIntegerColumnFilterQuery taskStartId()
    {
      // The task start id is filtered as an integer column of the element's own table, so no join
      // is needed.
      return new IntegerColumnFilterQuery(this, DbStartSignalEventElementData.COLUMN_TASK_START_ID);
    }

    /**
     * Defines the filter links for column signal code pattern
     * @return the filter query for string columns
     * @see StartSignalEventElementQuery.IStringColumnFilterQuery
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public IStringColumnFilterQuery signalCodePattern()
    {
      // The signal code pattern gets the string filter, which also offers the wildcard
      // like-methods.
      return new StringColumnFilterQuery(this, DbStartSignalEventElementData.COLUMN_SIGNAL_CODE_PATTERN);
    }

    /**
     * Defines the filter links for column attach to business case
     * @return the filter query for booleans
     * @see StartSignalEventElementQuery.IBooleanColumnFilterQuery
     */
    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public IBooleanColumnFilterQuery attachToBusinessCase()
    {
      // The attach to business case column is filtered as a boolean.
      return new BooleanColumnFilterQuery(this, DbStartSignalEventElementData.COLUMN_ATTACH_TO_BUSINESS_CASE);
    }
  }

  /**
   * This is the first query definition for aggregations.
   * <ul>
   * <li>countRows - Selects the number of rows meeting the specifications of the query</li>
   * <li>minSignalCodePattern - Selects the lowest value of property <code>SignalCodePattern</code>
   * satisfying the query specification</li>
   * <li>maxSignalCodePattern - Selects the highest value of property <code>SignalCodePattern</code>
   * satisfying the query specification</li>
   * </ul>
   */
  @PublicAPI(value = IvyScriptVisibility.EXPERT)
  public static class AggregationQuery extends StartSignalEventElementQuery
          implements IAggregationQuery
  {
    AggregationQuery(Query<IStartSignalEventElement> parentQuery)
    {
      super(parentQuery);
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public AggregationQuery countRows()
    {
      // "Count" is the result column name that the row count is read under.
      getQueryBuilder().addCount("Count");
      return this;
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public AggregationQuery minSignalCodePattern()
    {
      // This is the lowest signal code pattern, read under the alias "MinSignalCodePattern". The
      // comparison follows the database ordering of the text column.
      getQueryBuilder().addMin(DbStartSignalEventElementData.COLUMN_SIGNAL_CODE_PATTERN, "MinSignalCodePattern");
      return this;
    }

    @PublicAPI(value = IvyScriptVisibility.EXPERT)
    @Override
    public AggregationQuery maxSignalCodePattern()
    {
      // This is the highest signal code pattern, read under the alias "MaxSignalCodePattern".
      getQueryBuilder().addMax(DbStartSignalEventElementData.COLUMN_SIGNAL_CODE_PATTERN, "MaxSignalCodePattern");
      return this;
    }

  }

  @Override
  public String toString()
  {
    String sql = super.toString(); // replaces the table placeholder with the table name
    // StringUtils.replace swaps every occurrence, but only where the placeholder is written
    // exactly as "FROM ? " with the trailing space. A placeholder followed by a line break or
    // placed at the end of the text would stay unresolved in the returned string. The replacement
    // is for display only; it does not touch the query that is executed.
    return StringUtils.replace(sql, "FROM ? ", "FROM IWA_StartSignalEventElement ");
  }

}
