/*
 * Defines the typed fluent builder for querying workflow events, in which each call's return type
 * limits what may follow. The query declares only executor(), orderBy() and where(); it has no
 * aggregation or grouping clause. Filtering goes from where() to a column, then to an operator
 * interface chosen by the column's type. Those operators return FilterLink, where the chain can
 * add a condition with and()/or() or be used as a finished WorkflowEventQuery. Instances come from
 * the static factories, which hand off to WorkflowEventQueryImpl.
 */
package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.TaskState;

import java.util.Date;
import java.util.List;

/**
 * This query API allows you to query your WorkflowEvents very easily.
 *
 * @see IWorkflowEvent
 */
@PublicAPI
public interface WorkflowEventQuery extends Query<IWorkflowEvent>
{

  /**
   * Creates a new WorkflowEventQuery without executor.
   * @return A new WorkflowEventQuery
   */
  @PublicAPI
  public static WorkflowEventQuery create()
  {
    // Delegates straight to WorkflowEventQueryImpl; the interface holds no state, so each call
    // yields a separate query.
    return WorkflowEventQueryImpl.create();
  }

  /**
   * Passes the given executor unchanged to the implementation; no null check happens at this
   * level.
   */
  public static WorkflowEventQuery create(IQueryExecutor<IWorkflowEvent> executor)
  {
    return WorkflowEventQueryImpl.create(executor);
  }

  /**
   * The fluent query executor that allows you to execute a query.
   *
   * @return a new fluent query executor for this query
   */
  @PublicAPI
  public IFluentQueryExecutor<IWorkflowEvent> executor();

  /**
   * Returns only the column chooser, so a sort column must be picked before the chain is a query
   * again.
   */
  @PublicAPI
  public IOrderByQueryColumns orderBy();

  @PublicAPI
  public IFilterQuery where();

  /**
   * OrderByQuery merges the root query with the column chooser, so a finished sort can go on to
   * more columns, to where() or to executor().
   */
  @PublicAPI
  public static interface OrderByQuery extends WorkflowEventQuery, IOrderByQueryColumns
  {
    // return type only
  }

  @PublicAPI
  public static interface IOrderByQueryColumns
  {

    @PublicAPI
    public OrderByColumnQuery workflowEventId();

    @PublicAPI
    public OrderByColumnQuery securitySystemId();

    @PublicAPI
    public OrderByColumnQuery applicationId();

    @PublicAPI
    public OrderByColumnQuery caseId();

    @PublicAPI
    public OrderByColumnQuery taskId();

    @PublicAPI
    public OrderByColumnQuery eventTimestamp();

    @PublicAPI
    public OrderByColumnQuery userId();

    @PublicAPI
    public OrderByColumnQuery eventKind();

    @PublicAPI
    public OrderByColumnQuery additionalInfo1();

    @PublicAPI
    public OrderByColumnQuery additionalInfo2();

    @PublicAPI
    public OrderByColumnQuery additionalInfo3();

    @PublicAPI
    public OrderByColumnQuery additionalInfo4();

    @PublicAPI
    public OrderByColumnQuery additionalInfo5();

    @PublicAPI
    public OrderByColumnQuery caseState();

    @PublicAPI
    public OrderByColumnQuery taskState();
  }

  /**
   * Since OrderByColumnQuery extends OrderByQuery, the direction call can be left out. For
   * example, orderBy().eventTimestamp().descending().workflowEventId() sorts by two columns, the
   * second in default direction.
   */
  @PublicAPI
  public static interface OrderByColumnQuery extends OrderByQuery
  {

    @PublicAPI
    public OrderByQuery ascending();

    @PublicAPI
    public OrderByQuery ascendingNullFirst();

    @PublicAPI
    public OrderByQuery ascendingNullLast();

    @PublicAPI
    public OrderByQuery descending();

    @PublicAPI
    public OrderByQuery descendingNullFirst();

    @PublicAPI
    public OrderByQuery descendingNullLast();
  }

  /**
   * where(), and(), or() and not(query) return this type. From it a caller can pick a column
   * through IFilterableColumns, or, since it is a FilterLink and so a WorkflowEventQuery, use it
   * as it stands.
   */
  @PublicAPI
  public static interface FilterQuery extends FilterLink, IFilterQuery
  {
    // return type only
  }

  @PublicAPI
  public static interface FilterLink extends WorkflowEventQuery, IFilterLink
  {
    // return type only
  }

  /**
   * The no-argument forms lead to a column choice. The forms taking a WorkflowEventQuery return
   * FilterLink at once, using the prepared query in place of a single column condition.
   */
  @PublicAPI
  public static interface IFilterLink
  {

    @PublicAPI
    public FilterQuery and();

    @PublicAPI
    public FilterLink and(WorkflowEventQuery query);

    @PublicAPI
    public FilterQuery andOverall();

    @PublicAPI
    public FilterLink andOverall(WorkflowEventQuery query);

    @PublicAPI
    public FilterQuery or();

    @PublicAPI
    public FilterLink or(WorkflowEventQuery query);
  }

  @PublicAPI
  public static interface IFilterQuery extends IFilterableColumns, IFilterLink
  {
    // return type only
  }

  /**
   * Each column returns an operator interface that matches its type. The five ID columns and
   * eventKind are integer columns, userId and additionalInfo1 to additionalInfo5 are strings,
   * eventTimestamp is a date, and caseState and taskState take their enums.
   */
  @PublicAPI
  public static interface IFilterableColumns
  {

    /**
     * Negates a prepared Query.
     * @param query The query that should be negated.
     * @return The next query element.
     */
    @PublicAPI
    public FilterQuery not(WorkflowEventQuery query);

    @PublicAPI
    public IIntegerColumnFilterQuery workflowEventId();

    @PublicAPI
    public IIntegerColumnFilterQuery securitySystemId();

    @PublicAPI
    public IIntegerColumnFilterQuery applicationId();

    @PublicAPI
    public IIntegerColumnFilterQuery caseId();

    @PublicAPI
    public IIntegerColumnFilterQuery taskId();

    @PublicAPI
    public IDateColumnFilterQuery eventTimestamp();

    @PublicAPI
    public IStringColumnFilterQuery userId();

    /**
     * eventKind is filtered as an integer, so it accepts isIn over several kind numbers as well as
     * pattern matching through isLike.
     */
    @PublicAPI
    public IIntegerColumnFilterQuery eventKind();

    @PublicAPI
    public IStringColumnFilterQuery additionalInfo1();

    @PublicAPI
    public IStringColumnFilterQuery additionalInfo2();

    @PublicAPI
    public IStringColumnFilterQuery additionalInfo3();

    @PublicAPI
    public IStringColumnFilterQuery additionalInfo4();

    @PublicAPI
    public IStringColumnFilterQuery additionalInfo5();

    @PublicAPI
    public ICaseStateFilterQuery caseState();

    @PublicAPI
    public ITaskStateFilterQuery taskState();
  }

  @PublicAPI
  public static interface IBoolFilterQuery
  {

    /**
     * isFalse and isTrue forward to is(boolean), so implementations provide only that method.
     */
    @PublicAPI
    public default FilterLink isFalse()
    {
      return is(false);
    }

    @PublicAPI
    public default FilterLink isTrue()
    {
      return is(true);
    }

    @PublicAPI
    public FilterLink is(boolean value);
  }

  @PublicAPI
  public static interface IColumnFilterQuery
  {

    @PublicAPI
    public FilterLink isNull();

    @PublicAPI
    public FilterLink isNotNull();
  }

  @PublicAPI
  public static interface IPatternColumnFilterQuery extends IColumnFilterQuery
  {

    @PublicAPI
    public FilterLink isLike(String value);

    @PublicAPI
    public FilterLink isLikeIgnoreCase(String value);

    @PublicAPI
    public FilterLink isNotLike(String value);

    @PublicAPI
    public FilterLink isNotLikeIgnoreCase(String value);
  }

  /**
   * Extending IPatternColumnFilterQuery gives integer columns isLike and isNotLike as well. Java
   * picks between the int and long overloads by the argument's static type: isGreaterThan(10)
   * binds to int and isGreaterThan(10L) to long.
   */
  @PublicAPI
  public static interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery
  {

    @PublicAPI
    public FilterLink isEqual(int value);

    @PublicAPI
    public FilterLink isEqual(long value);

    @PublicAPI
    public FilterLink isNotEqual(int value);

    @PublicAPI
    public FilterLink isNotEqual(long value);

    @PublicAPI
    public FilterLink isGreaterThan(int value);

    @PublicAPI
    public FilterLink isGreaterThan(long value);

    @PublicAPI
    public FilterLink isGreaterOrEqualThan(int value);

    @PublicAPI
    public FilterLink isGreaterOrEqualThan(long value);

    @PublicAPI
    public FilterLink isLowerThan(int value);

    @PublicAPI
    public FilterLink isLowerThan(long value);

    @PublicAPI
    public FilterLink isLowerOrEqualThan(int value);

    @PublicAPI
    public FilterLink isLowerOrEqualThan(long value);

    @PublicAPI
    public FilterLink isIn(long... value);

    @PublicAPI
    public FilterLink isIn(List<Long> value);

    @PublicAPI
    public FilterLink isNotIn(long... value);

    @PublicAPI
    public FilterLink isNotIn(List<Long> value);
  }

  @PublicAPI
  public static interface INumberColumnFilterQuery extends IPatternColumnFilterQuery
  {

    @PublicAPI
    public FilterLink isEqual(Number value);

    @PublicAPI
    public FilterLink isNotEqual(Number value);

    @PublicAPI
    public FilterLink isGreaterThan(Number value);

    @PublicAPI
    public FilterLink isGreaterOrEqualThan(Number value);

    @PublicAPI
    public FilterLink isLowerThan(Number value);

    @PublicAPI
    public FilterLink isLowerOrEqualThan(Number value);
  }

  /**
   * Dates extend IColumnFilterQuery rather than the pattern interface, so isLike does not apply.
   * Exact Date equality is marked for removal, which leaves the null checks and four range
   * comparisons, e.g.
   * eventTimestamp().isGreaterOrEqualThan(start).and().eventTimestamp().isLowerThan(end) for a
   * start-inclusive, end-exclusive window.
   */
  @PublicAPI
  public static interface IDateColumnFilterQuery extends IColumnFilterQuery
  {

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    public FilterLink isEqual(Date value);

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    public FilterLink isNotEqual(Date value);

    @PublicAPI
    public FilterLink isGreaterThan(Date value);

    @PublicAPI
    public FilterLink isGreaterOrEqualThan(Date value);

    @PublicAPI
    public FilterLink isLowerThan(Date value);

    @PublicAPI
    public FilterLink isLowerOrEqualThan(Date value);
  }

  @PublicAPI
  public static interface IStringColumnFilterQuery extends IPatternColumnFilterQuery
  {

    @PublicAPI
    public FilterLink isEqual(String value);

    @PublicAPI
    public FilterLink isEqualIgnoreCase(String value);

    @PublicAPI
    public FilterLink isNotEqual(String value);

    @PublicAPI
    public FilterLink isNotEqualIgnoreCase(String value);

    /**
     * String ordering comparisons are marked for removal; equality, case-insensitive equality and
     * pattern matching stay.
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    public FilterLink isGreaterThan(String value);

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    public FilterLink isGreaterOrEqualThan(String value);

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    public FilterLink isLowerThan(String value);

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    public FilterLink isLowerOrEqualThan(String value);

  }
  /**
   * Enum columns offer only equality, inequality and the inherited null checks. With no isIn,
   * matching several states needs or() between conditions, e.g.
   * caseState().isEqual(s1).or().caseState().isEqual(s2).
   */
  @PublicAPI
  public static interface ICaseStateFilterQuery extends IColumnFilterQuery
  {
    @PublicAPI
    public FilterLink isEqual(CaseState value);

    @PublicAPI
    public FilterLink isNotEqual(CaseState value);
  }

  /**
   * Mirrors the case state filter, but for TaskState values.
   */
  @PublicAPI
  public static interface ITaskStateFilterQuery extends IColumnFilterQuery
  {
    @PublicAPI
    public FilterLink isEqual(TaskState value);

    @PublicAPI
    public FilterLink isNotEqual(TaskState value);
  }
}
