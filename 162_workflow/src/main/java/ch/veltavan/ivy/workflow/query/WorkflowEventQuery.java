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
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.db.DbWorkflowEventData;
import ch.veltavan.ivy.workflow.internal.query.WorkflowEventQueryExecutorProvider;

import java.util.Date;
import java.util.List;
import java.util.stream.LongStream;

/**
 * <p>
 * Query for workflow events.
 * </p>
 * This class lets you query workflow objects that are related to a
 * {@link IWorkflowEvent}. Create a query with {@link WorkflowEventQuery#create()}.
 * <p>
 * <b>Execute a query</b><br>
 * All queries can be executed by calling {@link #executor()}. This fetches the data from the Ivy system and loads
 * it into memory. Therefore, when selecting large amounts of workflow objects, this could be an expensive
 * operation in terms of time and memory, so it's best to use it sparingly.
 * </p>
 * <p>
 * <b>Reuse a query</b><br>
 * A {@code WorkflowEventQuery} instance can be used as a template for creating new queries in order to avoid creating a new
 * instance each time. Follow these steps in order to be able to reuse a query instance:
 * <ol>
 * <li>Create a new workflow event query template object. Note that the template must not be configured or executed in
 * order to reuse it later on.</li>
 * <li>Use the template for querying by calling e.g. {@link #orderBy()} or {@link #where()}. Each one of these methods
 * will return a new reusable query instance which can be executed.</li>
 * </ol>
 * For example, the template query below can be used for executing two other queries in the future:
 * 
 * <pre>
 * <code>WorkflowEventQuery workflowEventTemplate = WorkflowEventQuery.create();</code>
 * <code>WorkflowEventQuery orderByApplicationId = workflowEventTemplate.orderBy().applicationId();</code>
 * <code>WorkflowEventQuery eventsOfOneDay = workflowEventTemplate.where().eventTimestamp().isGreaterOrEqualThan(Date.valueOf("2020-01-15")).and().eventTimestamp().isLowerThan(Date.valueOf("2020-01-16"));</code>
 * </pre>
 * </p>
 */
@PublicAPI
public class WorkflowEventQuery extends QueryImpl<IWorkflowEvent> {

  /**
   * No executor is set here; create() relies on that.
   */
  protected WorkflowEventQuery() {
    super();
  }

  /**
   * Creates a new query that is part of the <code>parentQuery</code>. It can be used to specify additional settings
   * for the
   * query. For example in following query the second query has the first as parent:
   * 
   * <pre>
   * WorkflowEventQuery workflowEventTemplate = WorkflowEventQuery.create();
   * WorkflowEventQuery descendingApplicationIdQuery = workflowEventTemplate.orderBy().applicationId().descending();
   * descendingApplicationIdQuery.orderBy().securitySystemId().ascending();
   * 
   * The order by criteria applied in the query is <code>orderBy applicationId DESC, securitySystemId ASC</code>
   * </pre>
   * 
   * @param parentQuery query on which the newly generated query should be based on
   */
  public WorkflowEventQuery(WorkflowEventQuery parentQuery) {
    super(parentQuery);
  }

  /**
   * Creates a new empty query
   * 
   * @return new query
   */
  @PublicAPI
  public static WorkflowEventQuery create() {
    return new WorkflowEventQuery();
  }

  /**
   * Creates a new query that is executed by the given executor.
   * 
   * @param executor the executor of the query
   * @return new query
   */
  public static WorkflowEventQuery create(IQueryExecutor<IWorkflowEvent> executor) {
    WorkflowEventQuery query = new WorkflowEventQuery();
    // Only this factory sets the executor. Queries built with create() have none and rely on the
    // provider fallback in executor().
    query.executor = executor;
    return query;
  }

  /**
   * Returns a {@link IFluentQueryExecutor} that can be used to execute this query.
   *
   * @return executor for this query
   */
  @PublicAPI
  public IFluentQueryExecutor<IWorkflowEvent> executor() {
    // An executor set through create(IQueryExecutor) takes precedence. Otherwise the provider is
    // asked each time this is called.
    var exec = executor != null ? executor : new WorkflowEventQueryExecutorProvider().get();
    // Reached only when no executor was given to create() and the provider returns none. The query
    // cannot run in that case.
    if (exec == null) {
      throw new IllegalStateException("query must be set up with the method create(IQueryExecutor<IWorkflowEvent> executor) in order to be executuable");
    }
    // Every call wraps this query in a new fluent executor. The query itself keeps no executor
    // state, so it can be executed more than once.
    return new FluentQueryExecutor<>(exec, this);
  }

  @PublicAPI
  public IOrderByQueryColumns orderBy() {
    // Called before a child query is built, so the check runs on this query before anything is
    // derived from it.
    validate();
    // Returns a new query based on this one, so a template that was never configured stays
    // reusable, as the class doc describes.
    return new OrderByQuery(this);
  }

  @PublicAPI
  public IFilterQuery where() {
    validate();
    // Same as orderBy(): the check runs first, and the filter is built on a new child query, not
    // on this instance.
    return new FilterQuery(this);
  }

  /**
   * {@link 'Query.Workflow.Event.IFilterableColumns'}
   */
  @PublicAPI
  public interface IFilterableColumns {

    @PublicAPI
    WorkflowEventQuery.FilterQuery not(WorkflowEventQuery otherQuery);

    @PublicAPI
    WorkflowEventQuery.IIntegerColumnFilterQuery workflowEventId();

    @PublicAPI
    WorkflowEventQuery.IIntegerColumnFilterQuery securitySystemId();

    @PublicAPI
    WorkflowEventQuery.IIntegerColumnFilterQuery applicationId();

    @PublicAPI
    WorkflowEventQuery.IIntegerColumnFilterQuery caseId();

    @PublicAPI
    WorkflowEventQuery.IIntegerColumnFilterQuery taskId();

    @PublicAPI
    WorkflowEventQuery.IDateColumnFilterQuery eventTimestamp();

    @PublicAPI
    WorkflowEventQuery.IStringColumnFilterQuery userId();

    @PublicAPI
    WorkflowEventQuery.IIntegerColumnFilterQuery eventKind();

    @PublicAPI
    WorkflowEventQuery.IStringColumnFilterQuery additionalInfo1();

    @PublicAPI
    WorkflowEventQuery.IStringColumnFilterQuery additionalInfo2();

    @PublicAPI
    WorkflowEventQuery.IStringColumnFilterQuery additionalInfo3();

    @PublicAPI
    WorkflowEventQuery.IStringColumnFilterQuery additionalInfo4();

    @PublicAPI
    WorkflowEventQuery.IStringColumnFilterQuery additionalInfo5();

    @PublicAPI
    WorkflowEventQuery.ICaseStateFilterQuery caseState();

    @PublicAPI
    WorkflowEventQuery.ITaskStateFilterQuery taskState();
  }

  /**
   * {@link 'Query.Workflow.Event.Filter'} query.
   */
  @PublicAPI
  public static class FilterQuery extends FilterLink implements IFilterQuery {

    /**
     * Private, so filters start only from where() or from a link's and()/or()/andOverall().
     */
    private FilterQuery(WorkflowEventQuery parentQuery) {
      super(parentQuery);
    }

    /**
     * {@link 'Workflow.Event.Filter:not'}
     */
    @Override
    public WorkflowEventQuery.FilterQuery not(WorkflowEventQuery otherQuery) {
      // The open column filter is closed first, so the negated sub-expression is not taken as part
      // of a column condition.
      endColumnFilter();
      // The whole filter of otherQuery is taken as one negated group.
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      // Returns this same FilterQuery, so a column or link method can follow directly.
      return this;
    }

    @Override
    public IIntegerColumnFilterQuery workflowEventId() {
      // Each column call creates a new filter object for that column. Nothing is started on this
      // FilterQuery itself.
      return new IntegerColumnFilterQuery(this, DbWorkflowEventData.COLUMN_WORKFLOW_EVENT_ID);
    }

    @Override
    public IIntegerColumnFilterQuery securitySystemId() {
      return new IntegerColumnFilterQuery(this, DbWorkflowEventData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public IIntegerColumnFilterQuery applicationId() {
      return new IntegerColumnFilterQuery(this, DbWorkflowEventData.COLUMN_APPLICATION_ID);
    }

    @Override
    public IIntegerColumnFilterQuery caseId() {
      return new IntegerColumnFilterQuery(this, DbWorkflowEventData.COLUMN_CASE_ID);
    }

    @Override
    public IIntegerColumnFilterQuery taskId() {
      return new IntegerColumnFilterQuery(this, DbWorkflowEventData.COLUMN_TASK_ID);
    }

    @Override
    public IDateColumnFilterQuery eventTimestamp() {
      // Timestamps get the Date filter, which has no LIKE methods, unlike the integer and string
      // columns.
      return new DateColumnFilterQuery(this, DbWorkflowEventData.COLUMN_EVENT_TIMESTAMP);
    }

    @Override
    public IStringColumnFilterQuery userId() {
      return new StringColumnFilterQuery(this, DbWorkflowEventData.COLUMN_USER_ID);
    }

    @Override
    public IIntegerColumnFilterQuery eventKind() {
      return new IntegerColumnFilterQuery(this, DbWorkflowEventData.COLUMN_EVENT_KIND);
    }

    @Override
    public IStringColumnFilterQuery additionalInfo1() {
      return new StringColumnFilterQuery(this, DbWorkflowEventData.COLUMN_ADDITIONAL_INFO1);
    }

    @Override
    public IStringColumnFilterQuery additionalInfo2() {
      return new StringColumnFilterQuery(this, DbWorkflowEventData.COLUMN_ADDITIONAL_INFO2);
    }

    @Override
    public IStringColumnFilterQuery additionalInfo3() {
      return new StringColumnFilterQuery(this, DbWorkflowEventData.COLUMN_ADDITIONAL_INFO3);
    }

    @Override
    public IStringColumnFilterQuery additionalInfo4() {
      return new StringColumnFilterQuery(this, DbWorkflowEventData.COLUMN_ADDITIONAL_INFO4);
    }

    @Override
    public IStringColumnFilterQuery additionalInfo5() {
      return new StringColumnFilterQuery(this, DbWorkflowEventData.COLUMN_ADDITIONAL_INFO5);
    }

    @Override
    public ICaseStateFilterQuery caseState() {
      // The state columns get enum-typed filters; see CaseStateFilterQuery for the value mapping.
      return new CaseStateFilterQuery(this, DbWorkflowEventData.COLUMN_CASE_STATE);
    }

    @Override
    public ITaskStateFilterQuery taskState() {
      return new TaskStateFilterQuery(this, DbWorkflowEventData.COLUMN_TASK_STATE);
    }

  }

  /**
   * chains several filters in an 'and', 'andOverall' or 'or' relation {@link 'Workflow.Event.Filter.IFilterLink'}
   *
   */
  @PublicAPI
  public static class FilterLink extends WorkflowEventQuery implements IFilterLink {

    /**
     * Every terminal column method creates one of these so the caller can chain the next
     * condition.
     */
    public FilterLink(WorkflowEventQuery parentQuery) {
      super(parentQuery);
    }

    /**
     * {@link 'Workflow.Event.Filter.IFilterQuery:and'}
     */
    @Override
    public WorkflowEventQuery.FilterQuery and() {
      // Only the operator is registered here. The returned FilterQuery still needs a column
      // condition to complete the expression.
      getQueryBuilder().and();
      // Marks an open and/or so the builder expects a following condition. The string identifies
      // which call opened it.
      startAndOrOperation("and()");
      return new FilterQuery(this);
    }

    /**
     * {@link 'Workflow.Event.Filter.IFilterLink:and'}
     */
    @Override
    public WorkflowEventQuery.FilterLink and(WorkflowEventQuery subQuery) {
      // The filter of subQuery is added as one group. This link is returned, so chaining continues
      // without a new column step.
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    /**
     * {@link 'Workflow.Event.Filter.IFilterLink:andOverall'}
     */
    @Override
    public WorkflowEventQuery.FilterQuery andOverall() {
      // Registers the operator and then waits for a column condition, the same as and().
      getQueryBuilder().andOverall();
      startAndOrOperation("andOverall()");
      return new FilterQuery(this);
    }

    /**
     * {@link 'Workflow.Event.Filter.IFilterLink:andOverall'}
     */
    @Override
    public WorkflowEventQuery.FilterLink andOverall(WorkflowEventQuery subQuery) {
      // Adds the whole filter of subQuery as one group under andOverall.
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    /**
     * {@link 'Workflow.Event.Filter.IFilterLink:or'}
     */
    @Override
    public WorkflowEventQuery.FilterQuery or() {
      // Registers OR and then waits for a column condition, the same as and().
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQuery(this);
    }

    /**
     * {@link 'Workflow.Event.Filter.IFilterLink:or'}
     */
    @Override
    public WorkflowEventQuery.FilterLink or(WorkflowEventQuery subQuery) {
      // Adds the whole filter of subQuery as one group under OR and returns this link.
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }

  }

  /**
   * Base class for one condition on one column. The constructor opens a column filter, and each
   * terminal method closes it with endColumnFilter() before adding its condition. Dropping that
   * call leaves the filter open when the next link is built.
   */
  private static class ColumnFilterQuery extends WorkflowEventQuery implements IColumnFilterQuery {

    private final ColumnName column;

    private ColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery);
      // The filter is opened before the field is set, so it is already started when any subclass
      // constructor runs.
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn() {
      return column;
    }

    protected FilterLink createFilterLink() {
      // A new link on this query lets the next and()/or() continue after the condition just added.
      return new FilterLink(this);
    }

    /**
     * {@link 'Workflow.Event.Filter.IColumnFilterQuery:isNull'}
     */
    @Override
    @SuppressWarnings("squid:S2637") // "@"NonNull" values should not be set to null"
    public FilterLink isNull() {
      // The open filter must be closed before the condition is added, the same as in every
      // terminal method.
      endColumnFilter();
      getQueryBuilder().isNull(getColumn());
      return createFilterLink();
    }

    /**
     * {@link 'Workflow.Event.Filter.IColumnFilterQuery:isNotNull'}
     */
    @Override
    public FilterLink isNotNull() {
      endColumnFilter();
      getQueryBuilder().isNotNull(getColumn());
      return createFilterLink();
    }

  }

  /**
   * isNull and isNotNull are available on every column filter type, including dates and states.
   */
  @PublicAPI
  public interface IColumnFilterQuery {

    /**
     * {@link 'Workflow.Event.Filter.IColumnFilterQuery:isNull'}
     */
    @PublicAPI
    @SuppressWarnings("squid:S2637") // "@"NonNull" values should not be set to null"
    WorkflowEventQuery.FilterLink isNull();

    /**
     * {@link 'Workflow.Event.Filter.IColumnFilterQuery:isNotNull'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotNull();

  }

  @PublicAPI
  public interface IPatternColumnFilterQuery extends IColumnFilterQuery {

    /**
     * {@link 'Workflow.Event.Filter.IPatternColumnFilterQuery:isLike'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isLike(String value);

    /**
     * {@link 'Workflow.Event.Filter.IPatternColumnFilterQuery:isLikeIgnoreCase'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isLikeIgnoreCase(String value);

    /**
     * {@link 'Workflow.Event.Filter.IPatternColumnFilterQuery:isNotLike'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotLike(String value);

    /**
     * {@link 'Workflow.Event.Filter.IPatternColumnFilterQuery:isNotLikeIgnoreCase'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotLikeIgnoreCase(String value);
  }

  /**
   * Adds LIKE matching. All four methods reject a null pattern with API.checkParameterNotNull
   * before the filter is closed, so a rejected call leaves the column filter still open.
   */
  private static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery {

    public PatternColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * {@link 'Workflow.Event.Filter.IPatternColumnFilterQuery:isLike'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isLike(String value) {
      // A null pattern is rejected here. Equality on the same column accepts null, but LIKE does
      // not.
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().like(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Workflow.Event.Filter.IPatternColumnFilterQuery:isLikeIgnoreCase'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isLikeIgnoreCase(String value) {
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().likeIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Workflow.Event.Filter.IPatternColumnFilterQuery:isNotLike'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isNotLike(String value) {
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().notLike(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Workflow.Event.Filter.IPatternColumnFilterQuery:isNotLike'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isNotLikeIgnoreCase(String value) {
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().notLikeIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

  }

  /**
   * The IN methods take long values, so int ids must be widened by the caller.
   */
  @PublicAPI
  public interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery {
    
    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isEqual(int value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isEqual(long value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotEqual(int value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotEqual(long value);
    
    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isGreaterThan(int value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isGreaterThan(long value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterOrEqualThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isGreaterOrEqualThan(int value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterOrEqualThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isGreaterOrEqualThan(long value);
    
    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isLowerThan(int value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isLowerThan(long value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerOrEqualThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isLowerOrEqualThan(int value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerOrEqualThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isLowerOrEqualThan(long value);

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isIn'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isIn(long... values);

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isIn'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isIn(List<Long> values);

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isNotIn'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotIn(long... values);

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isNotIn'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotIn(List<Long> values);
  }

  /**
   * Integer columns accept both int and long values. Each value is forwarded to the Number-based
   * delegate, so both widths build the same condition.
   */
  static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery {

    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
      // The comparisons and isIn/isNotIn are delegated here. This delegate is built from
      // parentQuery, not from this object, so its own constructor starts a second column filter
      // for the same column. The FilterLinks it returns are rooted at that delegate. isLike,
      // isNull and isNotNull run on this object itself.
      numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isEqual(int value) {
      // The int is boxed to Integer and goes to isEqual(Number), which has no null check; a
      // primitive can never be null there. The long overloads box to Long the same way.
      return numberFilter.isEqual(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isEqual(long value) {
      return numberFilter.isEqual(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isNotEqual(int value) {
      return numberFilter.isNotEqual(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isNotEqual(long value) {
      return numberFilter.isNotEqual(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isGreaterThan(int value) {
      return numberFilter.isGreaterThan(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isGreaterThan(long value) {
      return numberFilter.isGreaterThan(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterOrEqualThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isGreaterOrEqualThan(int value) {
      return numberFilter.isGreaterOrEqualThan(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterOrEqualThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isGreaterOrEqualThan(long value) {
      return numberFilter.isGreaterOrEqualThan(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isLowerThan(int value) {
      return numberFilter.isLowerThan(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isLowerThan(long value) {
      return numberFilter.isLowerThan(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerOrEqualThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isLowerOrEqualThan(int value) {
      return numberFilter.isLowerOrEqualThan(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerOrEqualThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isLowerOrEqualThan(long value) {
      return numberFilter.isLowerOrEqualThan(value);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isIn'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isIn(long... values) {
      API.checkParameterNotNull(values, "values");
      // Boxes the array and hands it to the List overload, so both forms build the same IN
      // condition. For example, isIn(3, 7) becomes the list [3L, 7L]. The list from
      // Stream.toList() is unmodifiable.
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isIn'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      // A List<Long> is not a List<Number> in Java generics, so the raw cast is needed to pass it
      // on. Every element is a Long, which is a Number, so the builder only ever sees Number
      // values.
      return numberFilter.isIn((List) values);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isNotIn'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isNotIn(long... values) {
      API.checkParameterNotNull(values, "values");
      // Same boxing as isIn(long...). For example, isNotIn(5) becomes the list [5L] for the NOT IN
      // condition.
      return isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isNotIn'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isNotIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      // Same raw cast as isIn: it widens List<Long> to the List<Number> that the delegate accepts.
      return numberFilter.isNotIn((List) values);
    }

  }

  /**
   * Equality takes a Number and may be null; the comparisons reject null.
   */
  @PublicAPI
  public interface INumberColumnFilterQuery extends IPatternColumnFilterQuery {
    
    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isEqual(Number value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotEqual(Number value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isGreaterThan(Number value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterOrEqualThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isGreaterOrEqualThan(Number value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isLowerThan(Number value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerOrEqualThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isLowerOrEqualThan(Number value);
  }

  /**
   * Equality and inequality pass the value on without a null check. The range comparisons and the
   * IN lists reject null.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery {

    private NumberColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isEqual(Number value) {
      // No null check here, unlike the range comparisons below. What the builder does with a null
      // value is its own rule.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isNotEqual(Number value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isGreaterThan(Number value) {
      // Range comparisons need a value to compare against, so null is rejected.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterOrEqualThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isGreaterOrEqualThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isLowerThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerOrEqualThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isLowerOrEqualThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isIn'}
     */
    WorkflowEventQuery.FilterLink isIn(List<Number> values) {
      // Only a null list is rejected. The elements and an empty list are passed to the builder as
      // given.
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isNotIn'}
     */
    WorkflowEventQuery.FilterLink isNotIn(List<Number> values) {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

  }

  /**
   * String columns: equality and inequality, with and without case, accept null. The range
   * comparisons reject null.
   */
  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery {

    public StringColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @Override
    public FilterLink isEqual(String value) {
      // No null check, so a null value reaches the builder.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqualIgnoreCase'}
     */
    @Override
    public FilterLink isEqualIgnoreCase(String value) {
      endColumnFilter();
      getQueryBuilder().equalIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @Override
    public FilterLink isNotEqual(String value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqualIgnoreCase'}
     */
    @Override
    public FilterLink isNotEqualIgnoreCase(String value) {
      endColumnFilter();
      getQueryBuilder().unequalIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterThan'}
     */
    @Override
    public FilterLink isGreaterThan(String value) {
      // Null is rejected for range comparisons, as for numbers and dates.
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterOrEqualThan'}
     */
    @Override
    public FilterLink isGreaterOrEqualThan(String value) {
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerThan'}
     */
    @Override
    public FilterLink isLowerThan(String value) {
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerOrEqualThan'}
     */
    @Override
    public FilterLink isLowerOrEqualThan(String value) {
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }
  }

  @PublicAPI
  public interface IStringColumnFilterQuery extends IPatternColumnFilterQuery {
    
    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isEqual(String value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqualIgnoreCase'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isEqualIgnoreCase(String value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotEqual(String value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqualIgnoreCase'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotEqualIgnoreCase(String value);
    
    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterThan'}
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    WorkflowEventQuery.FilterLink isGreaterThan(String value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterOrEqualThan'}
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    WorkflowEventQuery.FilterLink isGreaterOrEqualThan(String value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerThan'}
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    WorkflowEventQuery.FilterLink isLowerThan(String value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerOrEqualThan'}
     */
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    WorkflowEventQuery.FilterLink isLowerOrEqualThan(String value);
    
  }

  /**
   * {@link 'Query.Workflow.Event:Filter.IDateColumnFilterQuery'}
   */
  @PublicAPI
  public interface IDateColumnFilterQuery extends IColumnFilterQuery {
  
    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    WorkflowEventQuery.FilterLink isEqual(Date value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    WorkflowEventQuery.FilterLink isNotEqual(Date value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isGreaterThan(Date value);
    
    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterOrEqualThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isGreaterOrEqualThan(Date value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isLowerThan(Date value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerOrEqualThan'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isLowerOrEqualThan(Date value);

  }

  /**
   * Date columns accept null for equality and inequality. The ordering comparisons reject null
   * before the filter is closed.
   */
  static class DateColumnFilterQuery extends ColumnFilterQuery implements IDateColumnFilterQuery {

    DateColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isEqual(Date value) {
      // No null check here, unlike isGreaterThan and the other range methods.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isNotEqual(Date value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isGreaterThan(Date value) {
      // A null date is rejected before the filter is closed, so the filter stays open on failure.
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isGreaterOrEqualThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isGreaterOrEqualThan(Date value) {
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isLowerThan(Date value) {
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isLowerOrEqualThan'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isLowerOrEqualThan(Date value) {
      API.checkParameterNotNull(value, "value");

      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

  }

  /**
   * Filter for boolean columns.
   */
  @PublicAPI
  public interface IBoolFilterQuery {

    /**
     * Defaults delegate to is(boolean), so implementors only need to supply is().
     */
    @PublicAPI
    default WorkflowEventQuery.FilterLink isFalse() {
      return is(false);
    }

    @PublicAPI
    default WorkflowEventQuery.FilterLink isTrue() {
      // Same delegation as isFalse(), with true.
      return is(true);
    }

    @PublicAPI
    WorkflowEventQuery.FilterLink is(boolean value);

  }

  /**
   * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery'}
   */
  @PublicAPI
  public interface ITaskStateFilterQuery extends IColumnFilterQuery {
    
    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isEqual(TaskState value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotEqual(TaskState value);

  }

  /**
   * Task states are stored as integers; see isEqual for how the enum is mapped.
   */
  private static class TaskStateFilterQuery extends ColumnFilterQuery implements ITaskStateFilterQuery {

    private TaskStateFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isEqual(TaskState value) {
      endColumnFilter();
      // A TaskState is compared by its intValue(), because the column holds that integer and not
      // the enum. A null state is passed on as a null value instead of throwing here.
      getQueryBuilder().equal(getColumn(), (value == null) ? null : value.intValue());
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.ITaskStateFilterQuery:isNotEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isNotEqual(TaskState value) {
      endColumnFilter();
      // Same mapping as isEqual: a non-null state becomes its intValue(), and null stays null.
      getQueryBuilder().unequal(getColumn(), (value == null) ? null : value.intValue());
      return createFilterLink();
    }

  }

  /**
   * {@link 'Query.Workflow.Event:Filter.ICaseStateFilterQuery'}
   */
  @PublicAPI
  public interface ICaseStateFilterQuery extends IColumnFilterQuery {
    
    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isEqual(CaseState value);

    /**
     * {@link 'Query.Workflow.Event:Filter.IColumnFilterQuery:isNotEqual'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink isNotEqual(CaseState value);

  }

  /**
   * Case states are stored as integers; see isEqual for how the enum is mapped.
   */
  private static class CaseStateFilterQuery extends ColumnFilterQuery implements ICaseStateFilterQuery {

    private CaseStateFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.ICaseStateFilterQuery:isEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isEqual(CaseState value) {
      endColumnFilter();
      // A CaseState is compared by its intValue(), because the column holds that integer. A null
      // state is passed on as null.
      getQueryBuilder().equal(getColumn(), (value == null) ? null : value.intValue());
      return createFilterLink();
    }

    /**
     * {@link 'Query.Workflow.Event:Filter.ICaseStateFilterQuery:isNotEqual'}
     */
    @Override
    public WorkflowEventQuery.FilterLink isNotEqual(CaseState value) {
      endColumnFilter();
      // Same mapping as isEqual: a non-null state becomes its intValue(), and null stays null.
      getQueryBuilder().unequal(getColumn(), (value == null) ? null : value.intValue());
      return createFilterLink();
    }

  }

  /**
   * {@link 'Query.Workflow.Event:Filter'}
   */
  @PublicAPI
  public interface IFilterQuery extends IFilterableColumns, IFilterLink {
  }

  /**
   * {@link 'Query.Workflow.Event:Filter.IFilterLink'}
   */
  @PublicAPI
  public interface IFilterLink {
    
    /**
     * {@link 'Query.Workflow.Event:Filter.IFilterQuery:and'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterQuery and();

    /**
     * {@link 'Query.Workflow.Event:Filter.IFilterQuery:and'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink and(WorkflowEventQuery subQuery);

    /**
     * {@link 'Query.Workflow.Event:Filter.IFilterLink:andOverall'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterQuery andOverall();

    /**
     * {@link 'Query.Workflow.Event:Filter.IFilterLink:andOverall'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink andOverall(WorkflowEventQuery subQuery);

    /**
     * {@link 'Query.Workflow.Event:Filter.IFilterLink:or'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterQuery or();

    /**
     * {@link 'Query.Workflow.Event:Filter.IFilterLink:or'}
     */
    @PublicAPI
    WorkflowEventQuery.FilterLink or(WorkflowEventQuery subQuery);

  }

  @PublicAPI
  public interface IOrderByQueryColumns {

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery workflowEventId();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery securitySystemId();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery applicationId();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery caseId();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery taskId();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery eventTimestamp();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery userId();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery eventKind();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery additionalInfo1();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery additionalInfo2();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery additionalInfo3();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery additionalInfo4();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery additionalInfo5();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery caseState();

    @PublicAPI
    WorkflowEventQuery.OrderByColumnQuery taskState();

  }

  /**
   * Each column method appends an ascending order-by through OrderByColumnQuery. The columns sort
   * in the order they are called.
   */
  @PublicAPI
  public static class OrderByQuery extends WorkflowEventQuery implements IOrderByQueryColumns {

    /**
     * Package-private, so orderBy() and the direction methods are the only entry points.
     */
    OrderByQuery(WorkflowEventQuery parentQuery) {
      super(parentQuery);
    }

    @Override
    public OrderByColumnQuery workflowEventId() {
      // Adds this column as ascending now; a direction method called afterwards replaces that
      // entry.
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_WORKFLOW_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery securitySystemId() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public OrderByColumnQuery applicationId() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_APPLICATION_ID);
    }

    @Override
    public OrderByColumnQuery caseId() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_CASE_ID);
    }

    @Override
    public OrderByColumnQuery taskId() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_TASK_ID);
    }

    @Override
    public OrderByColumnQuery eventTimestamp() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_EVENT_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery userId() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_USER_ID);
    }

    @Override
    public OrderByColumnQuery eventKind() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_EVENT_KIND);
    }

    @Override
    public OrderByColumnQuery additionalInfo1() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_ADDITIONAL_INFO1);
    }

    @Override
    public OrderByColumnQuery additionalInfo2() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_ADDITIONAL_INFO2);
    }

    @Override
    public OrderByColumnQuery additionalInfo3() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_ADDITIONAL_INFO3);
    }

    @Override
    public OrderByColumnQuery additionalInfo4() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_ADDITIONAL_INFO4);
    }

    @Override
    public OrderByColumnQuery additionalInfo5() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_ADDITIONAL_INFO5);
    }

    @Override
    public OrderByColumnQuery caseState() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_CASE_STATE);
    }

    @Override
    public OrderByColumnQuery taskState() {
      return new OrderByColumnQuery(this, DbWorkflowEventData.COLUMN_TASK_STATE);
    }

  }

  /**
   * Holds the column so a direction method can rebuild this column's entry without the caller
   * naming it again.
   */
  @PublicAPI
  public static class OrderByColumnQuery extends OrderByQuery {

    /**
     * Note! Every time this column is set for an order by the previous order by statement for
     * this column must be removed from the list of order by functions.
     * This assumption works only if the column is only used in at most one order by
     * statement. Currently the column should not be used in multiple order by conditions of
     * the same query because it would not have any impact.
     */
    private final ColumnName column;

    /**
     * The parent is stored before the order-by is added, so the entry goes into the builder shared
     * with the parent chain.
     */
    OrderByColumnQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery);
      this.column = column;
      // Each new column is added as ascending right away, so orderBy().caseId() sorts ascending
      // even if no direction method is called. The direction methods below depend on this entry
      // being the last order-by in the builder.
      getQueryBuilder().orderByAsc(column);
    }

    /**
     * {@link 'Query.Workflow.Event:OrderByColumnQuery:ascending'}
     */
    @PublicAPI
    public OrderByQuery ascending() {
      // first remove the last order by function for this column from the list of order by functions
      // and then add it again with the expected order. Again note that this does only work if the column is only used once
      // in an order by statement
      getQueryBuilder().removeLastOrderBy().orderByAsc(column);
      // A new OrderByQuery is returned so the next column can only be appended after this one.
      // This keeps this column's entry last for as long as a direction method can still be called
      // on it.
      return new OrderByQuery(this);
    }

    /**
     * {@link 'Query.Workflow.Event:OrderByColumnQuery:ascendingNullFirst'}
     */
    @PublicAPI
    public OrderByQuery ascendingNullFirst() {
      // The FieldOrder is built before the remove-last call, so building it cannot affect which
      // entry is removed. Null placement is set only through this FieldOrder; the plain
      // ascending() and descending() leave null ordering to the builder.
      var order = FieldOrder.column(column).ascending().nullFirst().toFieldOrder();
      // first remove the last order by function for this column from the list of order by functions
      // and then add it again with the expected order. Again note that this does only work if the column is only used once
      // in an order by statement
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      // The direction is changed by replacing the entry, not by adding one, so the query never
      // holds two order-bys for this column.
      return new OrderByQuery(this);
    }

    /**
     * {@link 'Query.Workflow.Event:OrderByColumnQuery:ascendingNullLast'}
     */
    @PublicAPI
    public OrderByQuery ascendingNullLast() {
      var order = FieldOrder.column(column).ascending().nullLast().toFieldOrder();
      // first remove the last order by function for this column from the list of order by functions
      // and then add it again with the expected order. Again note that this does only work if the column is only used once
      // in an order by statement
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * {@link 'Query.Workflow.Event:OrderByColumnQuery:descending'}
     */
    @PublicAPI
    public OrderByQuery descending() {
      // first remove the last order by function for this column from the list of order by functions
      // and then add it again with the expected order. Again note that this does only work if the column is only used once
      // in an order by statement
      getQueryBuilder().removeLastOrderBy().orderByDesc(column);
      return new OrderByQuery(this);
    }

    /**
     * {@link 'Query.Workflow.Event:OrderByColumnQuery:descendingNullFirst'}
     */
    @PublicAPI
    public OrderByQuery descendingNullFirst() {
      var order = FieldOrder.column(column).descending().nullFirst().toFieldOrder();
      // first remove the last order by function for this column from the list of order by functions
      // and then add it again with the expected order. Again note that this does only work if the column is only used once
      // in an order by statement
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * {@link 'Query.Workflow.Event:OrderByColumnQuery:descendingNullLast'}
     */
    @PublicAPI
    public OrderByQuery descendingNullLast() {
      var order = FieldOrder.column(column).descending().nullLast().toFieldOrder();
      // first remove the last order by function for this column from the list of order by functions
      // and then add it again with the expected order. Again note that this does only work if the column is only used once
      // in an order by statement
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

  }

  @Override
  public String toString() {
    // The SQL text built by the superclass has a placeholder for the table. Only the exact text
    // "FROM ? " with the trailing space is replaced, so the printed statement names
    // IWA_WorkflowEvent. String.replace replaces every occurrence.
    return super.toString().replace("FROM ? ", "FROM IWA_WorkflowEvent ");
  }

}
