/*
 * Builds a database query over workflow events through a chain of small objects. where() and
 * orderBy() hand out a filter or ordering step, and each filter column method returns a typed
 * column filter. Each condition on that filter returns a link, whose and(), or() or andOverall()
 * leads back to the next column choice. Every step is a new WorkflowEventQueryImpl constructed
 * with the previous step as its parent query, and each writes its piece through getQueryBuilder().
 * A column filter calls startColumnFilter when it is created and endColumnFilter before it writes
 * its condition, so these two calls bracket each column condition. The query runs only through
 * executor(), which pairs it with an executor given at creation or one supplied by
 * WorkflowEventQueryExecutorProvider.
 */
package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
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
 * {@link WorkflowEventQuery} API implementation,<br>
 * which generates a dynamic SQL query based on the method chaining API
 */
public class WorkflowEventQueryImpl extends QueryImpl<IWorkflowEvent> implements WorkflowEventQuery
{

  /** Null Constructor, use factory for creating a new instance */
   protected WorkflowEventQueryImpl() {
      // Creates a query with no parent; within this class only the two create factories call it.
      super();
   }
   /**
    * Sub query constructor  
    * @param parentQuery the parent query is mandatory
    */
   public WorkflowEventQueryImpl(WorkflowEventQuery parentQuery) {
      // Every chain step passes the step it was created from as parentQuery here: filter steps,
      // column filters, links and ordering steps alike.
      super(parentQuery);
   }

  /**
   * Create a query for {@link IWorkflowEvent}s.<br>
   * To run the actual query the method {@link #executor()} needs to be called on the returned instance.
   *
   * @return a new query
   */
  public static WorkflowEventQuery create() {
    // Leaves the executor field unset, so executor() falls back to
    // WorkflowEventQueryExecutorProvider when it is called.
    return new WorkflowEventQueryImpl();
  }

  /**
   * Create a dynamic query for {@link IWorkflowEvent}s.
   *
   * @param executor the query executor for the result type
   * @return a new query with execution capabilities
   */
  public static WorkflowEventQuery create(IQueryExecutor<IWorkflowEvent> executor) {
    WorkflowEventQueryImpl query = new WorkflowEventQueryImpl();
    // The executor is stored on the root query itself, and executor() prefers it over the
    // provider.
    query.executor = executor;
    return query;
  }

  @Override
  public IFluentQueryExecutor<IWorkflowEvent> executor() {
    // Reads the field into a local, so the provider fallback never overwrites the stored executor;
    // when the field is unset, each call asks the provider again.
    IQueryExecutor<IWorkflowEvent> exec = this.executor;
    if (exec == null) {
      exec = new WorkflowEventQueryExecutorProvider().get();
      // Reached only when neither create(executor) nor the provider supplied an executor; the
      // message points callers to the factory that sets one.
      if (exec == null) {
        throw new IllegalStateException("query must be set up with the method "+
          "create(IQueryExecutor<IWorkflowEvent> executor) in order to be executuable");
      }
    }
    // Builds a fresh FluentQueryExecutor on each call, pairing the chosen executor with this query
    // as it stands now.
    return new FluentQueryExecutor<>(exec, this);
  }

  @Override
  public IOrderByQueryColumns orderBy() {
    // validate() is called first, so any check it makes on this query runs before the ordering
    // step is built on top of it.
    validate();
    return new OrderByQueryImpl(this);
  }

  @Override
  public WorkflowEventQuery.IFilterQuery where() {
    // The same validate() call guards the start of a filter chain, before the first
    // FilterQueryImpl exists.
    validate();
    return new FilterQueryImpl(this);
  }

  /**
   * Column-choice step of a filter, reached from where() or from the no-argument and(), or() and
   * andOverall() of a link. Each column method returns a filter typed to how that column is
   * compared: integers for the ids and eventKind, a date for eventTimestamp, strings for userId
   * and the additional info columns, and enum filters for the two states. Because it extends
   * FilterLinkImpl, this step is also a link itself.
   */
  private static class FilterQueryImpl extends FilterLinkImpl implements FilterQuery {

    private FilterQueryImpl(WorkflowEventQuery parentQuery) {
      super(parentQuery);
    }

    @Override
    public FilterQuery not(WorkflowEventQuery otherQuery) {
      // endColumnFilter comes before the negated subquery is appended, as in every condition
      // method here. Returning this step, not a link, lets the caller pick a column right after
      // the negation.
      endColumnFilter();
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    @Override
    public IIntegerColumnFilterQuery workflowEventId() {
      return new IntegerColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_WORKFLOW_EVENT_ID);
    }

    @Override
    public IIntegerColumnFilterQuery securitySystemId() {
      return new IntegerColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public IIntegerColumnFilterQuery applicationId() {
      return new IntegerColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_APPLICATION_ID);
    }

    @Override
    public IIntegerColumnFilterQuery caseId() {
      return new IntegerColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_CASE_ID);
    }

    @Override
    public IIntegerColumnFilterQuery taskId() {
      return new IntegerColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_TASK_ID);
    }

    @Override
    public IDateColumnFilterQuery eventTimestamp() {
      // The event time goes through DateColumnFilterQuery, which, unlike the string and integer
      // filters, offers no LIKE methods.
      return new DateColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_EVENT_TIMESTAMP);
    }

    @Override
    public IStringColumnFilterQuery userId() {
      return new StringColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_USER_ID);
    }

    @Override
    public IIntegerColumnFilterQuery eventKind() {
      // eventKind is filtered as an integer column, so kinds are matched by their stored number.
      return new IntegerColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_EVENT_KIND);
    }

    @Override
    public IStringColumnFilterQuery additionalInfo1() {
      return new StringColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_ADDITIONAL_INFO1);
    }

    @Override
    public IStringColumnFilterQuery additionalInfo2() {
      return new StringColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_ADDITIONAL_INFO2);
    }

    @Override
    public IStringColumnFilterQuery additionalInfo3() {
      return new StringColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_ADDITIONAL_INFO3);
    }

    @Override
    public IStringColumnFilterQuery additionalInfo4() {
      return new StringColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_ADDITIONAL_INFO4);
    }

    @Override
    public IStringColumnFilterQuery additionalInfo5() {
      return new StringColumnFilterQuery(this,
        DbWorkflowEventData.COLUMN_ADDITIONAL_INFO5);
    }

    @Override
    public ICaseStateFilterQuery caseState() {
      // Case states go through CaseStateFilterQuery, which writes a CaseState as its intValue()
      // and not as the enum object.
      return new CaseStateFilterQuery(this,
        DbWorkflowEventData.COLUMN_CASE_STATE);
    }

    @Override
    public ITaskStateFilterQuery taskState() {
      return new TaskStateFilterQuery(this,
        DbWorkflowEventData.COLUMN_TASK_STATE);
    }
  }

  /**
   * Base of all column filters: it keeps the column, opens the column filter in its constructor
   * and offers the null checks. Each condition in the subclasses follows three steps:
   * endColumnFilter(), one getQueryBuilder() call with the column, then createFilterLink(), so the
   * caller can go on with and() or or().
   */
  private static class ColumnFilterQuery extends WorkflowEventQueryImpl implements IColumnFilterQuery {

    private final ColumnName column;

    private ColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery);
      // startColumnFilter runs as soon as the filter object exists; the endColumnFilter call that
      // begins each condition method is its counterpart.
      this.startColumnFilter(column);
      this.column = column;
    }

  	protected ColumnName getColumn() {
      return column;
    }

  	/**
  	 * The new link takes this filter as its parent query, so the next conjunction chains onto the
  	 * filter that wrote the last condition.
  	 */
  	protected FilterLink createFilterLink() {
  		return new FilterLinkImpl(this);
  	}

    @Override
    public FilterLink isNull() {
      // isNull and isNotNull take no value, so unlike the range comparisons they need no parameter
      // check.
      endColumnFilter();
      getQueryBuilder().isNull(getColumn());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotNull() {
      endColumnFilter();
      getQueryBuilder().isNotNull(getColumn());
      return createFilterLink();
    }
  }

  /**
   * Filters the task-state column; a TaskState is written as its intValue(), so the column is
   * compared as a number.
   */
  private static class TaskStateFilterQuery extends ColumnFilterQuery
  	implements ITaskStateFilterQuery {

    private TaskStateFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(TaskState value) {
      endColumnFilter();
      // A null state is passed on as null instead of calling intValue() on it, which would throw a
      // NullPointerException.
      getQueryBuilder().equal(getColumn(), value==null? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(TaskState value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value==null? null : value.intValue());
      return createFilterLink();
    }
  }

  /**
   * Counterpart of TaskStateFilterQuery for case states, with the same int conversion and null
   * handling.
   */
  private static class CaseStateFilterQuery extends ColumnFilterQuery
  	implements ICaseStateFilterQuery {

    private CaseStateFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(CaseState value) {
      endColumnFilter();
      // As with task states, null stays null and any other state becomes its intValue().
      getQueryBuilder().equal(getColumn(), value==null? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(CaseState value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value==null? null : value.intValue());
      return createFilterLink();
    }
  }

  /**
   * Adds LIKE matching to a column filter. Both the string and the integer filters extend it, so
   * an integer column also accepts isLike and the other pattern methods.
   */
  private static class PatternColumnFilterQuery extends ColumnFilterQuery
  	implements IPatternColumnFilterQuery {

    public PatternColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String value) {
      // The pattern must not be null. It is checked before endColumnFilter and the builder call,
      // the order used by every checked method in this class.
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

  /**
   * String column filter. Equality and inequality accept null and hand it to the builder
   * unchanged, while the four range comparisons check for null first.
   */
  static class StringColumnFilterQuery extends PatternColumnFilterQuery
    implements IStringColumnFilterQuery {

    public StringColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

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
      // The range comparisons on strings work on the column's string values; a null bound is
      // checked before anything is written.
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
   * Generic numeric filter, created only as the delegate inside IntegerColumnFilterQuery. Every
   * method takes a boxed Number, so int and long arguments arrive as Integer or Long.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery
    implements INumberColumnFilterQuery {

    private NumberColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * Like the string filter, equality here does not reject null; only the range comparisons and
     * the list methods check their argument.
     */
    @Override
    public FilterLink isEqual(Number value) {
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
     * isIn and isNotIn are package-private and override nothing. They take the list already boxed
     * by IntegerColumnFilterQuery and require it to be non-null.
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

  /**
   * Integer column filter. The LIKE methods run on this object itself, while every numeric
   * comparison is forwarded to a separate NumberColumnFilterQuery on the same column, and the
   * returned link comes from that delegate.
   */
  static class IntegerColumnFilterQuery extends PatternColumnFilterQuery
    implements IIntegerColumnFilterQuery {

    /**
     * Built with the same parent query and column as this filter, so its constructor also calls
     * startColumnFilter for that column.
     */
    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
      numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(int value) {
      // The int is boxed to Integer, which selects isEqual(Number); for example isEqual(5) passes
      // Integer 5 to the builder.
      return numberFilter.isEqual(value);
    }

    @Override
    public FilterLink isEqual(long value) {
      // The long overload boxes to Long instead, so isEqual(5L) passes Long 5 to the builder.
      return numberFilter.isEqual(value);
    }

    @Override
    public FilterLink isNotEqual(int value) {
      return numberFilter.isNotEqual(value);
    }

    @Override
    public FilterLink isNotEqual(long value) {
      return numberFilter.isNotEqual(value);
    }

    @Override
    public FilterLink isGreaterThan(int value) {
      return numberFilter.isGreaterThan(value);
    }

    @Override
    public FilterLink isGreaterThan(long value) {
      return numberFilter.isGreaterThan(value);
    }

    @Override
    public FilterLink isGreaterOrEqualThan(int value) {
      return numberFilter.isGreaterOrEqualThan(value);
    }

    @Override
    public FilterLink isGreaterOrEqualThan(long value) {
      return numberFilter.isGreaterOrEqualThan(value);
    }

    @Override
    public FilterLink isLowerThan(int value) {
      return numberFilter.isLowerThan(value);
    }

    @Override
    public FilterLink isLowerThan(long value) {
      return numberFilter.isLowerThan(value);
    }

    @Override
    public FilterLink isLowerOrEqualThan(int value) {
      return numberFilter.isLowerOrEqualThan(value);
    }

    @Override
    public FilterLink isLowerOrEqualThan(long value) {
      return numberFilter.isLowerOrEqualThan(value);
    }

    @Override
    public FilterLink isIn(long... values) {
      API.checkParameterNotNull(values, "values");
      // Boxes the array into a List<Long> and reuses the list overload; for example isIn(3, 7)
      // becomes [3L, 7L]. An empty array gives an empty list, which is passed on as it is.
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      // The raw List cast lets the List<Long> go where List<Number> is expected; the elements stay
      // Long objects.
      return numberFilter.isIn((List)values);
    }

    @Override
    public FilterLink isNotIn(long... values) {
      API.checkParameterNotNull(values, "values");
      // Same boxing as isIn, so isNotIn(3, 7) passes [3L, 7L] to the list overload.
      return isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isNotIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isNotIn((List)values);
    }
  }

  /**
   * Date column filter; it extends ColumnFilterQuery directly, so it has the null checks but no
   * LIKE methods.
   */
  static class DateColumnFilterQuery extends ColumnFilterQuery
    implements IDateColumnFilterQuery {

    DateColumnFilterQuery(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(Date value) {
      // A null date is not rejected here and is passed to the builder's equal as it is.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(Date value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterThan(Date value) {
      // Range comparisons need a date, so null is checked before the column filter is ended.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterOrEqualThan(Date value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerThan(Date value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerOrEqualThan(Date value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }
  }

	/**
	 * Link step returned after each condition. Each conjunction comes in two forms. Without an
	 * argument it writes the operator, calls startAndOrOperation with a label and returns a fresh
	 * column-choice step. With a subquery it writes the operator together with that subquery's
	 * filter and returns this link.
	 */
	public static class FilterLinkImpl extends WorkflowEventQueryImpl implements WorkflowEventQuery.FilterLink {

  	public FilterLinkImpl(WorkflowEventQuery parentQuery) {
			super(parentQuery);
		}

		@Override
		public FilterQuery and() {
			getQueryBuilder().and();
			// startAndOrOperation follows the builder call, and the new FilterQueryImpl takes this
			// link as its parent, so the next column condition continues the same chain.
			startAndOrOperation("and()");
			return new FilterQueryImpl(this);
		}

  	@Override
		public FilterLink and(WorkflowEventQuery subQuery) {
			// No column choice follows a subquery, so startAndOrOperation is not called and this
			// link is returned for further conjunctions.
			getQueryBuilder().and(getFilterForSubExpression(subQuery));
			return this;
		}

		@Override
		public FilterQuery andOverall() {
			// Same order as and(): the builder call first, then startAndOrOperation, then a new
			// column-choice step.
			getQueryBuilder().andOverall();
			startAndOrOperation("overallAnd()");
			return new FilterQueryImpl(this);
		}

  	@Override
		public FilterLink andOverall(WorkflowEventQuery subQuery) {
			getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
			return this;
		}

		@Override
		public FilterQuery or() {
			getQueryBuilder().or();
			startAndOrOperation("or()");
			return new FilterQueryImpl(this);
		}

    @Override
		public FilterLink or(WorkflowEventQuery subQuery) {
			getQueryBuilder().or(getFilterForSubExpression(subQuery));
			return this;
		}
	}

  /**
   * Column-choice step for ordering. Each column method creates an OrderByColumnQueryImpl, which
   * writes an ascending entry for that column at once and then lets the direction be changed.
   */
  private static class OrderByQueryImpl extends WorkflowEventQueryImpl implements OrderByQuery {

    OrderByQueryImpl(WorkflowEventQuery parentQuery) {
      super(parentQuery);
    }

    @Override
    public OrderByColumnQuery workflowEventId() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_WORKFLOW_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery securitySystemId() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public OrderByColumnQuery applicationId() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_APPLICATION_ID);
    }

    @Override
    public OrderByColumnQuery caseId() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_CASE_ID);
    }

    @Override
    public OrderByColumnQuery taskId() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_TASK_ID);
    }

    @Override
    public OrderByColumnQuery eventTimestamp() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_EVENT_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery userId() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_USER_ID);
    }

    @Override
    public OrderByColumnQuery eventKind() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_EVENT_KIND);
    }

    @Override
    public OrderByColumnQuery additionalInfo1() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_ADDITIONAL_INFO1);
    }

    @Override
    public OrderByColumnQuery additionalInfo2() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_ADDITIONAL_INFO2);
    }

    @Override
    public OrderByColumnQuery additionalInfo3() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_ADDITIONAL_INFO3);
    }

    @Override
    public OrderByColumnQuery additionalInfo4() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_ADDITIONAL_INFO4);
    }

    @Override
    public OrderByColumnQuery additionalInfo5() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_ADDITIONAL_INFO5);
    }

    @Override
    public WorkflowEventQuery.OrderByColumnQuery caseState() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_CASE_STATE);
    }

    @Override
    public WorkflowEventQuery.OrderByColumnQuery taskState() {
      return new OrderByColumnQueryImpl(this,
        DbWorkflowEventData.COLUMN_TASK_STATE);
    }
  }

  /**
   * Ordering step for one column. It extends OrderByQueryImpl, so a further column can follow
   * directly without a direction being chosen.
   */
  static class OrderByColumnQueryImpl extends OrderByQueryImpl implements OrderByColumnQuery {

    private final ColumnName column;

    OrderByColumnQueryImpl(WorkflowEventQuery parentQuery, ColumnName column) {
      super(parentQuery);
      this.column = column;
      // The ascending order is written in the constructor, so orderBy().caseId() sorts ascending
      // even when no direction method follows.
      getQueryBuilder().orderByAsc(column);
    }

    @Override
    public OrderByQuery ascending() {
      // removeLastOrderBy runs before the new entry, so the ascending entry written by the
      // constructor is not kept next to the chosen one. Each direction method returns a new
      // OrderByQueryImpl for the next column.
      getQueryBuilder().
        removeLastOrderBy().
        orderByAsc(column);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullFirst() {
      // Null placement needs a FieldOrder built from the column, the direction and the null rule.
      // It goes to orderBy in place of the constructor's entry.
      FieldOrder order = FieldOrder.column(column).ascending().nullFirst().toFieldOrder();
      getQueryBuilder().
        removeLastOrderBy().
        orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullLast() {
      FieldOrder order = FieldOrder.column(column).ascending().nullLast().toFieldOrder();
      getQueryBuilder().
        removeLastOrderBy().
        orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descending() {
      // Same replacement as ascending(), but orderByDesc writes the new entry.
      getQueryBuilder().
        removeLastOrderBy().
        orderByDesc(column);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullFirst() {
      FieldOrder order = FieldOrder.column(column).descending().nullFirst().toFieldOrder();
      getQueryBuilder().
        removeLastOrderBy().
        orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullLast() {
      FieldOrder order = FieldOrder.column(column).descending().nullLast().toFieldOrder();
      getQueryBuilder().
        removeLastOrderBy().
        orderBy(order);
      return new OrderByQueryImpl(this);
    }
  }

  @Override
  public String toString() {
    // Puts the table name IWA_WorkflowEvent in place of the "FROM ? " text from the base class, so
    // the printed query names its table. String.replace changes every occurrence and leaves the
    // text unchanged if there is none.
    return super.toString().
      replace("FROM ? ", "FROM IWA_WorkflowEvent ");
  }
}
