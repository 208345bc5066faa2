/*
 * Builds task database queries as a fluent chain: where(), orderBy(), groupBy() and aggregate()
 * return TaskQuery subclasses that take the calling query as parentQuery and add filters,
 * orderings, groupings or aggregate expressions through getQueryBuilder(). A column filter opens
 * with startColumnFilter in its constructor and closes with endColumnFilter just before its
 * condition is added. The terminal call then returns a FilterLink, from which and(), or() and
 * andOverall() continue the filter. Filters on responsible members and on any custom field are
 * built in a separate TaskQuery and attached to the caller as a task primary key IN subquery;
 * their negations wrap that positive subquery in not(). exec() resolves the executor, either the
 * one given to create(IQueryExecutor) or one from TaskQueryExecutorProvider, and toString()
 * renders the superclass SQL with the IWA_Task table filled in.
 */
package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.ivy.persistence.restricted.query.order.NullOrder;
import ch.veltavan.ivy.persistence.restricted.query.order.OrderDirection;
import ch.veltavan.ivy.persistence.restricted.query.order.ValueOrder;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.internal.custom.field.db.CustomFieldJoiner;
import ch.veltavan.ivy.workflow.internal.custom.field.db.CustomFieldTable;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskResponsibleData;
import ch.veltavan.ivy.workflow.internal.query.TaskQueryExecutor;
import ch.veltavan.ivy.workflow.internal.query.TaskQueryExecutorProvider;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.ivy.workflow.internal.query.join.CaseTaskJoiner;
import ch.veltavan.ivy.workflow.internal.query.join.TaskQueryJoiner;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.LongStream;

import org.apache.commons.lang3.Strings;

/**
 * Query root and, at the same time, the base class of every nested class in this file, so a
 * builder step at any point of a chain can still call where(), exec(), toString() and the other
 * TaskQuery methods. The nested interfaces describe what each step offers, and the nested classes
 * implement them against the query builder inherited from QueryImpl.
 */
@PublicAPI
public class TaskQuery extends QueryImpl<ITask> {

  /**
   * Supplies the columns that are not taken from DbTaskData constants: worker names, responsible
   * id, name and display name, localized name, description and language. Field initializers run
   * after the superclass constructor, so queryBuilder is already assigned here. exec is passed as
   * a method reference, so the executor is resolved only when the joiner calls it. Private fields
   * are not inherited, so inside the inner classes FilterQuery, GroupByQuery, OrderByQuery and
   * AggregationQuery the name joiner refers to the enclosing instance's field. That is why those
   * classes are inner and not static.
   */
  private final TaskQueryJoiner joiner = new TaskQueryJoiner(this.queryBuilder, this::exec);

  /**
   * Filter on a WorkflowPriority column. Equality compares the constant's intValue(), and a null
   * value is handed to the builder unchanged instead of failing on intValue(). The List overloads
   * convert their input to an array and go through the varargs methods.
   */
  private static class WorkflowPriorityFilterQuery extends ColumnFilterQuery implements IWorkflowPriorityFilterQuery {

    private WorkflowPriorityFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(WorkflowPriority value) {
      endColumnFilter();
      // Example: a priority whose intValue() is 2 becomes equal(column, 2), while isEqual(null)
      // becomes equal(column, null). How a null comparison is rendered is left to the builder.
      getQueryBuilder().equal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(WorkflowPriority value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(WorkflowPriority... values) {
      // A null array is rejected before endColumnFilter runs and before anything is added to the
      // builder. An empty array is passed on as it is.
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<WorkflowPriority> values) {
      API.checkParameterNotNull(values, "values");
      // toArray with the array constructor copies the list in order, null elements included, so
      // both overloads share one code path.
      return isIn(values.toArray(WorkflowPriority[]::new));
    }

    @Override
    public FilterLink isNotIn(WorkflowPriority... values) {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<WorkflowPriority> values) {
      API.checkParameterNotNull(values, "values");
      return isNotIn(values.toArray(WorkflowPriority[]::new));
    }
  }

  /**
   * TaskState counterpart of WorkflowPriorityFilterQuery. Equality maps a state to its intValue(),
   * null stays null, and each List overload delegates to its varargs sibling after a null check on
   * the list itself.
   */
  private static class TaskStateFilterQuery extends ColumnFilterQuery implements ITaskStateFilterQuery {

    private TaskStateFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(TaskState value) {
      endColumnFilter();
      // A null state skips intValue() and reaches the builder as null, which is how a caller tests
      // the column against null through isEqual.
      getQueryBuilder().equal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(TaskState value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(TaskState... values) {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<TaskState> values) {
      API.checkParameterNotNull(values, "values");
      return isIn(values.toArray(TaskState[]::new));
    }

    @Override
    public FilterLink isNotIn(TaskState... values) {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<TaskState> values) {
      API.checkParameterNotNull(values, "values");
      return isNotIn(values.toArray(TaskState[]::new));
    }
  }
  
  /**
   * TaskBusinessState counterpart of the two enum filters above, with the same rules: intValue()
   * for equality, null passed through, and List overloads converted to arrays.
   */
  private static class TaskBusinessStateFilterQuery extends ColumnFilterQuery implements ITaskBusinessStateFilterQuery {

    private TaskBusinessStateFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(TaskBusinessState state) {
      endColumnFilter();
      // The parameter is named state here, but the mapping is the same as in the other enum
      // filters: a non-null state contributes its integer value.
      getQueryBuilder().equal(getColumn(), state == null ? null : state.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(TaskBusinessState state) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), state == null ? null : state.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(TaskBusinessState... values) {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<TaskBusinessState> values) {
      API.checkParameterNotNull(values, "values");
      return isIn(values.toArray(TaskBusinessState[]::new));
    }

    @Override
    public FilterLink isNotIn(TaskBusinessState... values) {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<TaskBusinessState> values) {
      API.checkParameterNotNull(values, "values");
      return isNotIn(values.toArray(TaskBusinessState[]::new));
    }
  }

  /**
   * Integer filter. It inherits the LIKE and null tests of PatternColumnFilterQuery and hands
   * every comparison and IN test to a NumberColumnFilterQuery on the same parent query and column.
   * Because of that delegation, the FilterLink returned by a comparison wraps numberFilter rather
   * than this object.
   */
  public static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery {

    /**
     * Delegate that does the actual comparisons. It is built in the constructor on the same
     * parentQuery and column as this filter.
     */
    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
      numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    /**
     * The int and long overloads box their argument to Integer or Long and reach the same
     * Number-based method. For example, isEqual(5) passes Integer 5 and isEqual(5L) passes Long 5.
     */
    @Override
    public FilterLink isEqual(int value) {
      return numberFilter.isEqual(value);
    }

    @Override
    public FilterLink isEqual(long value) {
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
      // Example: isGreaterThan(10) arrives in NumberColumnFilterQuery.isGreaterThan as Integer 10,
      // which passes its non-null check because boxing never yields null.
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
      // Each primitive is boxed into a Long list and the List overload is reused. For example,
      // isIn(3, 7) becomes [3L, 7L], and an empty array gives an empty list.
      API.checkParameterNotNull(values, "values");
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      // The double cast turns List<Long> into List<Number>. Generics are erased at run time, so no
      // copy is made, and each Long element is a valid Number for the delegate.
      return numberFilter.isIn((List<Number>) (Object) values);
    }

    @Override
    public FilterLink isNotIn(long... values) {
      API.checkParameterNotNull(values, "values");
      // Same boxing as isIn(long...): isNotIn(1, 2) becomes the list [1L, 2L] before it reaches
      // the delegate.
      return isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isNotIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isNotIn((List<Number>) (Object) values);
    }
  }

  /**
   * Starts a query with no parent and no executor. create() is the public way to obtain one.
   */
  protected TaskQuery() {
    super();
  }

  /**
   * Builder steps pass the query that created them as parentQuery. The responsible and
   * any-custom-field filters instead pass a fresh TaskQuery.create() and keep the caller in a
   * field of their own.
   */
  public TaskQuery(Query<ITask> parentQuery) {
    super(parentQuery);
  }

  @PublicAPI
  public static TaskQuery create() {
    return new TaskQuery();
  }

  /**
   * Stores the executor in the inherited field, so exec() returns it without asking the provider.
   * exec() casts it, so it must be a TaskQueryExecutor; any other IQueryExecutor fails there with
   * ClassCastException.
   */
  public static TaskQuery create(IQueryExecutor<ITask> executor) {
    var query = new TaskQuery();
    query.executor = executor;
    return query;
  }

  @PublicAPI
  public IFluentQueryExecutor<ITask> executor() {
    return new FluentQueryExecutor<>(exec(), this);
  }

  /**
   * Resolution order: first the executor set by create(IQueryExecutor), then the provider's. The
   * provider's result is not stored in the field, so every call without an explicit executor asks
   * the provider again. The lazy suppliers in the member filters and the joiner call this method,
   * so they see whichever executor is reachable when they run.
   */
  public TaskQueryExecutor exec() {
    if (executor != null) {
      return (TaskQueryExecutor) executor;
    }

    var exec = new TaskQueryExecutorProvider().get();
    // A null from the provider means there is nothing to run the query with; the message names the
    // factory method that supplies one.
    if (exec == null) {
      throw new IllegalStateException("query must be set up with the method create(IQueryExecutor<ITask> executor) in order to be executuable");
    }
    return (TaskQueryExecutor) exec;
  }

  /**
   * Entry point for aggregates. validate() runs first, and the returned AggregationQuery adds
   * aggregate expressions with fixed result aliases to this query's builder.
   */
  @PublicAPI
  public IAggregationQuery aggregate() {
    validate();
    return new AggregationQuery(this);
  }

  /**
   * Entry point for grouping. validate() runs before the GroupByQuery is created, as in the other
   * entry points, and its column methods return the same object so columns can be chained.
   */
  @PublicAPI
  public IGroupByQueryColumns groupBy() {
    validate();
    return new GroupByQuery(this);
  }

  /**
   * Entry point for ordering. Picking a column on the returned OrderByQuery already adds an
   * ascending order for that column, and the direction methods later replace that entry.
   */
  @PublicAPI
  public IOrderByQueryColumns orderBy() {
    validate();
    return new OrderByQuery(this);
  }

  /**
   * Adds a filter to this query.
   */
  @PublicAPI
  public IFilterQuery where() {
    // Checked by validate() like the other entry points. The returned FilterQuery extends
    // FilterLink, so it offers both column choices and the link operators.
    validate();
    return new FilterQuery(this);
  }

  /**
   * Representation of all columns where you can filter.
   */
  @PublicAPI
  public interface IFilterableColumns {

    @PublicAPI
    FilterLink cases(CaseQuery caseQuery);

    @PublicAPI
    FilterLink haveTriggeredCases(CaseQuery caseQuery);

    @PublicAPI
    FilterLink isInvolved(ISecurityMember member);

    @PublicAPI
    FilterLink isInvolved(String memberName);

    /**
     * The deprecated two-argument member methods take an application name. FilterQuery passes it
     * to the filter instead of the lazy security-system supplier used by the one-argument forms.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isInvolved(String memberName, String applicationName);

    @PublicAPI
    FilterLink userIsInvolved(String userName);

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink userIsInvolved(String userName, String applicationName);

    @PublicAPI
    FilterLink userOrHisRolesAreInvolved(String userName);

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink userOrHisRolesAreInvolved(String userName, String applicationName);

    @PublicAPI
    FilterLink roleIsInvolved(String roleName);

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink roleIsInvolved(String roleName, String applicationName);

    @PublicAPI
    FilterLink currentUserIsInvolved();

    @PublicAPI
    FilterLink currentUserOrHisRolesAreInvolved();

    @PublicAPI
    FilterLink roleIsInvolved(IRole role);

    @PublicAPI
    FilterLink userIsInvolved(IUser user);

    @PublicAPI
    FilterLink userOrHisRolesAreInvolved(IUser user);

    @PublicAPI
    FilterLink canWorkOn(ISecurityMember member);

    @PublicAPI
    FilterLink canWorkOn(String memberName);

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink canWorkOn(String memberName, String applicationName);

    @PublicAPI
    FilterLink currentUserCanWorkOn();

    @PublicAPI
    FilterLink hasWorkedOn(ISecurityMember member);

    @PublicAPI
    FilterLink hasWorkedOn(String memberName);

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink hasWorkedOn(String memberName, String applicationName);

    @PublicAPI
    FilterLink currentUserHasWorkedOn();

    @PublicAPI
    IBoolFilterQuery responsibleAvailable();

    /**
     * Deprecated alias written as a default method, so an implementation only needs
     * responsibleAvailable().
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    default IBoolFilterQuery activatorAvailable() {
      return responsibleAvailable();
    }
    
    @PublicAPI
    ICustomFieldFilterQuery customField();

    /**
     * Returns FilterQuery rather than FilterLink, so the caller can continue either with a column
     * choice or with a link operator.
     */
    @PublicAPI
    FilterQuery not(TaskQuery otherQuery);

    /**
     * From here on, the methods choose a column and return a filter typed by that column's values:
     * integer, UUID, string, date, boolean, clob, enum or plain number.
     */
    @PublicAPI
    IIntegerColumnFilterQuery taskId();

    @PublicAPI
    IUUIDColumnFilterQuery uuid();

    @PublicAPI
    IIntegerColumnFilterQuery caseId();

    @PublicAPI
    IIntegerColumnFilterQuery businessCaseId();

    @PublicAPI
    IIntegerColumnFilterQuery processModelId();

    @PublicAPI
    IIntegerColumnFilterQuery securitySystemId();

    @PublicAPI
    IIntegerColumnFilterQuery applicationId();

    @PublicAPI
    IIntegerColumnFilterQuery startTaskSwitchEventId();

    @PublicAPI
    IIntegerColumnFilterQuery endTaskSwitchEventId();

    @PublicAPI
    IIntegerColumnFilterQuery taskStartId();

    @PublicAPI
    IIntegerColumnFilterQuery taskEndId();

    @PublicAPI
    IStringColumnFilterQuery workerId();

    @PublicAPI
    IStringColumnFilterQuery workerUserName();

    @PublicAPI
    IStringColumnFilterQuery workerUserDisplayName();

    @PublicAPI
    IIntegerColumnFilterQuery workerSessionId();

    /**
     * UUID-typed access to the current responsible id. The deprecated activatorId offers string
     * operations on the same responsible id column.
     */
    @PublicAPI
    IUUIDColumnFilterQuery responsibleId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    IStringColumnFilterQuery activatorId();

    @PublicAPI
    IStringColumnFilterQuery responsibleName();

    /**
     * Deprecated aliases written as default methods forward to their responsible counterpart. The
     * other deprecated methods are implemented separately in FilterQuery.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    default IStringColumnFilterQuery activatorName() {
      return responsibleName();
    }

    @PublicAPI
    IStringColumnFilterQuery responsibleDisplayName();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    default IStringColumnFilterQuery activatorDisplayName() {
      return responsibleDisplayName();
    }

    /**
     * The original-responsible columns appear here only as deprecated activator methods;
     * FilterQuery serves them from the ORIGINAL responsible kind.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    IStringColumnFilterQuery originalActivatorId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    IStringColumnFilterQuery originalActivatorName();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    IStringColumnFilterQuery originalActivatorDisplayName();

    @PublicAPI
    IUUIDColumnFilterQuery expiryResponsibleId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    IStringColumnFilterQuery expiryActivatorId();

    @PublicAPI
    IStringColumnFilterQuery expiryResponsibleName();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    default IStringColumnFilterQuery expiryActivatorName() {
      return expiryResponsibleName();
    }

    @PublicAPI
    IStringColumnFilterQuery expiryResponsibleDisplayName();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    default IStringColumnFilterQuery expiryActivatorDisplayName() {
      return expiryResponsibleDisplayName();
    }

    /**
     * Expiry priority uses the same WorkflowPriority filter as priority() and originalPriority(),
     * so it takes constants rather than raw integers.
     */
    @PublicAPI
    IWorkflowPriorityFilterQuery expiryPriority();

    @PublicAPI
    IDateColumnFilterQuery expiryTimestamp();

    @PublicAPI
    IStringColumnFilterQuery expiryTaskStartElementPid();

    @PublicAPI
    IBooleanColumnFilterQuery isExpired();

    @PublicAPI
    IIntegerColumnFilterQuery expiredCreatorTaskId();

    @PublicAPI
    IIntegerColumnFilterQuery timeoutedCreatorIntrmdtEventId();

    @PublicAPI
    IDateColumnFilterQuery delayTimestamp();

    @PublicAPI
    ITaskStateFilterQuery state();
    
    @PublicAPI
    ITaskBusinessStateFilterQuery businessState();

    @PublicAPI
    IStringColumnFilterQuery requestPath();

    @PublicAPI
    IStringColumnFilterQuery name();

    /**
     * Description offers only LIKE and null tests, because IClobColumnFilterQuery adds nothing to
     * the pattern filter.
     */
    @PublicAPI
    IClobColumnFilterQuery description();

    @PublicAPI
    IWorkflowPriorityFilterQuery priority();

    @PublicAPI
    IWorkflowPriorityFilterQuery originalPriority();

    @PublicAPI
    IDateColumnFilterQuery startTimestamp();

    @PublicAPI
    IDateColumnFilterQuery endTimestamp();

    @PublicAPI
    IDateColumnFilterQuery modifiedTimestamp();

    @PublicAPI
    IStringColumnFilterQuery businessCalendar();

    /**
     * Number filters, not integer ones: they accept any Number but have no IN tests on their
     * interface.
     */
    @PublicAPI
    INumberColumnFilterQuery workingTime();

    @PublicAPI
    INumberColumnFilterQuery businessRuntime();

    @PublicAPI
    IDateColumnFilterQuery failedTimeoutTimestamp();

    @PublicAPI
    IIntegerColumnFilterQuery numberOfFailures();

    @PublicAPI
    IIntegerColumnFilterQuery numberOfResumes();

    @PublicAPI
    IStringColumnFilterQuery category();

    @PublicAPI
    IBooleanColumnFilterQuery isUpdatedOnStart();

    @PublicAPI
    IBooleanColumnFilterQuery isOffline();

    @PublicAPI
    IIntegerColumnFilterQuery languageId();
  }

  /**
   * Column chooser returned by where() and by the no-argument link operators. As a FilterLink it
   * also carries and(), or() and andOverall(). It is an inner class so its column methods can use
   * the enclosing query's joiner. The relation filters here close any open column filter, add one
   * filter object and return a new FilterLink on this query.
   */
  @PublicAPI
  public class FilterQuery extends FilterLink implements IFilterQuery {

    private FilterQuery(Query<ITask> parentQuery) {
      super(parentQuery);
    }

    /**
     * This method adds cases to the query where the given case query must match. This can be used to retrieve the tasks
     * including the cases from ivy.
     */
    @PublicAPI
    @Override
    public FilterLink cases(CaseQuery caseQuery) {
      API.checkParameterNotNull(caseQuery, "caseQuery");
      endColumnFilter();
      // CaseTaskJoiner adds the task-to-case and task-to-business-case join to this query's
      // builder, using caseQuery for the case side; a null caseQuery has already been rejected
      // above.
      var query = CaseTaskJoiner.joinTaskWithCaseAndBusinessCase(getQueryBuilder(), caseQuery);
      query.toBuilder();
      return new FilterLink(this);
    }

    /**
     * This filter applies to tasks which have created cases matching the given case query.
     */
    @PublicAPI
    @Override
    public FilterLink haveTriggeredCases(CaseQuery caseQuery) {
      API.checkParameterNotNull(caseQuery, "caseQuery");
      endColumnFilter();
      // Join relation: the task id equals the case's creator task id. For example, task 12 matches
      // when a case whose creator task id is 12 satisfies caseQuery.
      var relation = new BinaryRelation(
              DbTaskData.COLUMN_TASK_ID,
              RelationalOperator.EQUAL,
              DbCaseData.COLUMN_CREATOR_TASK_ID);
      // IWA_Case is inner-joined onto IWA_Task with caseQuery converted to a persistent query as
      // the joined side's condition, so tasks without a matching created case drop out.
      queryBuilder.innerJoin("IWA_Case", relation, caseQuery.toPersistentQuery(), "IWA_Task");
      return new FilterLink(this);
    }

    /**
     * This filter does only apply to any of the tasks the specified member of the query is involved in.
     *
     * @param member the security member, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink isInvolved(ISecurityMember member) {
      API.checkParameterNotNull(member, "member");
      // Users are routed to the token-based user filter, and every other member is cast to IRole.
      // A member that is neither fails with ClassCastException.
      if (member.isUser()) {
        return userIsInvolved((IUser) member);
      }
      return roleIsInvolved((IRole) member);
    }

    /**
     * This filter applies to all cases/tasks the current user is involved in.
     *
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink currentUserIsInvolved() {
      // A null session becomes an IllegalStateException before the builder is touched, so a failed
      // call adds nothing to the query.
      var session = ISession.current();
      if (session == null) {
        throw new IllegalStateException("No current session available.");
      }
      endColumnFilter();
      // The factory builds the involvement filter from the session object itself rather than from
      // a user name.
      getQueryBuilder().filter(TaskFilterFactory.createForTask().isInvolvedFilter(session));
      return new FilterLink(this);
    }

    /**
     * This filter applies to all cases/tasks the current user or his roles are involved in.
     *
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink currentUserOrHisRolesAreInvolved() {
      var session = ISession.current();
      if (session == null) {
        throw new IllegalStateException("No current session available.");
      }
      endColumnFilter();
      getQueryBuilder().filter(TaskFilterFactory.createForTask().userOrHisRolesInvolvedFilter(session));
      return new FilterLink(this);
    }

    /**
     * This filter applies to all cases/tasks the specified member is involved in.
     *
     * @param memberName the member name, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink isInvolved(String memberName) {
      API.checkParameterNotNull(memberName, "memberName");
      endColumnFilter();
      // The application name is null here, and the security system id comes from a supplier. The
      // lambda calls exec() only when the filter invokes it, so building the filter needs no
      // executor. The name is used exactly as given: "#clerk" stays "#clerk", and a name without
      // '#' is treated as whatever member carries that name.
      var filter = new TaskFilterFactory.IsMemberInvolvedTaskFilter(memberName, null,
              () -> exec().getSecuritySystemId());
      getQueryBuilder().filter(filter);
      return new FilterLink(this);
    }

    /**
     * This filter applies to all cases/tasks the specified member is involved in.
     *
     * @param memberName the member name, must not be {@code null}
     * @param applicationName the application name for this member, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink isInvolved(String memberName, String applicationName) {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");
      endColumnFilter();
      // Here the application name is given and the supplier is null, so exec() is not referenced
      // by this filter.
      var filter = new TaskFilterFactory.IsMemberInvolvedTaskFilter(memberName, applicationName, null);
      getQueryBuilder().filter(filter);
      return new FilterLink(this);
    }

    /**
     * This filter applies to all cases/tasks the user is involved in. A '#' is prepended to the user name if it is
     * missing.
     *
     * @param userName the user name, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink userIsInvolved(String userName) {
      API.checkParameterNotNull(userName, "userName");
      // Example: "clerk" becomes "#clerk", while "#clerk" passes through unchanged. Apart from
      // that one character the name is not altered.
      final var memberName = userName.startsWith("#") ? userName : ("#" + userName);
      return isInvolved(memberName);
    }

    /**
     * This filter applies to all cases/tasks the user is involved in. A '#' is prepended to the user name if it is
     * missing.
     *
     * @param userName the user name, must not be {@code null}
     * @param applicationName the application name for this user, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink userIsInvolved(String userName, String applicationName) {
      API.checkParameterNotNull(userName, "userName");
      API.checkParameterNotNull(applicationName, "applicationName");
      // Same '#' rule as the one-argument overload, followed by the application-scoped isInvolved.
      final var memberName = userName.startsWith("#") ? userName : ("#" + userName);
      return isInvolved(memberName, applicationName);
    }

    /**
     * This filter applies to all cases/tasks the user or at least one of his/her roles are involved in. A '#' is
     * prepended to the user name if it is missing.
     *
     * @param userName the user name, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink userOrHisRolesAreInvolved(String userName) {
      API.checkParameterNotNull(userName, "userName");
      // Same '#' rule as userIsInvolved. The filter below receives the same lazy security-system
      // supplier as isInvolved(String).
      final var memberName = userName.startsWith("#") ? userName : ("#" + userName);

      var filter = new TaskFilterFactory.IsUserOrHisRolesInvolvedTaskFilter(memberName, null,
              () -> exec().getSecuritySystemId());
      getQueryBuilder().filter(filter);

      endColumnFilter();
      return new FilterLink(this);
    }

    /**
     * This filter applies to all cases/tasks the user or at least one of his/her roles are involved in. A '#' is
     * prepended to the user name if it is missing.
     *
     * @param userName the user name, must not be {@code null}
     * @param applicationName the application name for this user, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink userOrHisRolesAreInvolved(String userName, String applicationName) {
      API.checkParameterNotNull(userName, "userName");
      API.checkParameterNotNull(applicationName, "applicationName");
      final var memberName = userName.startsWith("#") ? userName : ("#" + userName);

      // Application-scoped variant: the supplier is null and the application name goes into the
      // filter.
      var filter = new TaskFilterFactory.IsUserOrHisRolesInvolvedTaskFilter(memberName, applicationName, null);
      getQueryBuilder().filter(filter);

      endColumnFilter();
      return new FilterLink(this);
    }

    /**
     * This filter applies to all cases/tasks the role is involved in.
     *
     * @param roleName the role name, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink roleIsInvolved(String roleName) {
      API.checkParameterNotNull(roleName, "roleName");
      // No '#' is added for roles, so the role name reaches isInvolved exactly as passed.
      return isInvolved(roleName);
    }

    /**
     * This filter applies to all cases/tasks the role is involved in.
     *
     * @param roleName the role name, must not be {@code null}
     * @param applicationName the application name for this member, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink roleIsInvolved(String roleName, String applicationName) {
      API.checkParameterNotNull(roleName, "roleName");
      API.checkParameterNotNull(applicationName, "applicationName");
      return isInvolved(roleName, applicationName);
    }

    /**
     * This filter applies to all cases/tasks the role is involved in.
     *
     * @param role the role, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink roleIsInvolved(IRole role) {
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      // Role objects go straight to the factory instead of through the name-based
      // IsMemberInvolvedTaskFilter.
      var filter = TaskFilterFactory.createForTask().isInvolvedFilter(role);
      getQueryBuilder().filter(filter);
      return new FilterLink(this);
    }

    /**
     * This filter applies to all cases/tasks the user is involved in.
     *
     * @param user the user, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink userIsInvolved(IUser user) {
      API.checkParameterNotNull(user, "user");
      endColumnFilter();

      // The user's token, not its name, identifies the user to the factory filter.
      var filter = TaskFilterFactory.createForTask().isInvolvedFilter(user.getUserToken());
      getQueryBuilder().filter(filter);
      return new FilterLink(this);
    }

    /**
     * This filter applies to all cases/tasks the user or at least one of his roles is involved in.
     *
     * @param user the user, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink userOrHisRolesAreInvolved(IUser user) {
      API.checkParameterNotNull(user, "user");
      endColumnFilter();
      // Same token-based identification as userIsInvolved(IUser), but the factory method also
      // matches the user's roles.
      getQueryBuilder().filter(TaskFilterFactory.createForTask().userOrHisRolesInvolvedFilter(user.getUserToken()));
      return new FilterLink(this);
    }

    /**
     * This filter applies to tasks where the given member can work on.
     *
     * @param member the member, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink canWorkOn(ISecurityMember member) {
      API.checkParameterNotNull(member, "member");
      endColumnFilter();
      // Same split as isInvolved(ISecurityMember): users are identified by their token, and every
      // other member is cast to IRole.
      if (member.isUser()) {
        getQueryBuilder().filter(TaskFilterFactory.createForTask().canWorkOnFilter(((IUser) member).getUserToken()));
      } else {
        getQueryBuilder().filter(TaskFilterFactory.createForTask().canWorkOnFilter((IRole) member));
      }
      return new FilterLink(this);
    }

    /**
     * This filter applies to tasks where the given member can work on.
     *
     * @param memberName the member name, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink canWorkOn(String memberName) {
      API.checkParameterNotNull(memberName, "memberName");
      endColumnFilter();
      // Like isInvolved(String), the name is passed as given and the security system id comes
      // lazily from exec(). No '#' is added here, so a caller passing a user name supplies the
      // prefix.
      var filter = new TaskFilterFactory.CanWorkOnFilter(memberName, null, () -> exec().getSecuritySystemId());
      getQueryBuilder().filter(filter);
      return new FilterLink(this);
    }

    /**
     * This filter applies to tasks where the given member can work on.
     *
     * @param memberName the member name, must not be {@code null}
     * @param applicationName the application name for this member, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink canWorkOn(String memberName, String applicationName) {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");
      endColumnFilter();
      // Application-scoped form: the name and the application go into the filter and no supplier
      // is set.
      var filter = new TaskFilterFactory.CanWorkOnFilter(memberName, applicationName, null);
      getQueryBuilder().filter(filter);
      return new FilterLink(this);
    }

    /**
     * This filter applies to tasks where the current user can work on. If the user is a member of a role which can work
     * on this task, the task will be returned.
     *
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink currentUserCanWorkOn() {
      var session = ISession.current();
      if (session == null) {
        throw new IllegalStateException("No current session available.");
      }
      API.checkParameterNotNull(session, "session");
      endColumnFilter();
      // The filter is built from the session, after the session has been checked for null.
      getQueryBuilder().filter(TaskFilterFactory.createForTask().canWorkOnFilter(session));
      return new FilterLink(this);
    }

    /**
     * This filter applies tasks where the given member has worked on.
     *
     * @param member the member, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink hasWorkedOn(ISecurityMember member) {
      API.checkParameterNotNull(member, "member");
      endColumnFilter();
      if (member.isUser()) {
        // Users are matched by token and other members as roles, as in canWorkOn(ISecurityMember).
        getQueryBuilder().filter(TaskFilterFactory.createForTask().hasWorkedOnFilter(((IUser) member).getUserToken()));
      } else {
        var filter = TaskFilterFactory.createForTask().hasWorkedOnFilter((IRole) member);
        getQueryBuilder().filter(filter);
      }
      return new FilterLink(this);
    }

    /**
     * This filter applies on tasks where the given member has worked on.
     *
     * @param memberName the member name, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink hasWorkedOn(String memberName) {
      API.checkParameterNotNull(memberName, "memberName");
      endColumnFilter();
      // The lazy security-system supplier works as in canWorkOn(String); the name is not prefixed.
      var filter = new TaskFilterFactory.HasWorkedOnFilter(memberName, null, () -> exec().getSecuritySystemId());
      if (memberName.startsWith("#")) {
        getQueryBuilder().filter(filter);
      } else {
        getQueryBuilder().filter(filter);
      }
      return new FilterLink(this);
    }

    /**
     * This filter applies on tasks where the given member has worked on.
     *
     * @param memberName the member name, must not be {@code null}
     * @param applicationName the application name for this member, must not be {@code null}
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink hasWorkedOn(String memberName, String applicationName) {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");
      endColumnFilter();
      // Application-scoped form with a null supplier, matching the other two-argument member
      // methods.
      var filter = new TaskFilterFactory.HasWorkedOnFilter(memberName, applicationName, null);
      getQueryBuilder().filter(filter);
      return new FilterLink(this);
    }

    /**
     * This filter applies on tasks where the current user has worked on. If the user is member of a role which has
     * worked on a task, the task is listed in the result.
     *
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink currentUserHasWorkedOn() {
      var session = ISession.current();
      if (session == null) {
        throw new IllegalStateException("No current session available.");
      }
      endColumnFilter();
      getQueryBuilder().filter(TaskFilterFactory.createForTask().hasWorkedOnFilter(session));
      return new FilterLink(this);
    }

    @Override
    public IBoolFilterQuery responsibleAvailable() {
      // The returned object's is(boolean) decides whether tasks with or without an available
      // responsible are kept. isTrue() and isFalse() route to it through the IBoolFilterQuery
      // defaults.
      return new BoolFilterQueryResponsibleAvailable(this);
    }

    @PublicAPI
    @Override
    public ICustomFieldFilterQuery customField() {
      // Named custom fields picked on the returned object are joined into this query, while the
      // any-field variants build a separate subquery.
      return new CustomFieldFilterQuery(this);
    }

    @Override
    public FilterQuery not(TaskQuery otherQuery) {
      // Closes any open column filter, then adds NOT of the complete filter taken from otherQuery
      // by getFilterForSubExpression. For example, with q =
      // TaskQuery.create().where().category().isEqual("A"), where().not(q) keeps tasks for which
      // q's filter does not hold. Returning this FilterQuery lets the caller keep choosing columns
      // or links.
      endColumnFilter();
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    @Override
    public IIntegerColumnFilterQuery taskId() {
      // Column getters like this one create a typed filter bound to a DbTaskData column or to a
      // joiner column. The filter's constructor opens the column filter, and the terminal method
      // the caller picks closes it.
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_TASK_ID);
    }

    @Override
    public IUUIDColumnFilterQuery uuid() {
      return new UUIDColumnFilterQuery(this, DbTaskData.COLUMN_UUID);
    }

    @Override
    public IIntegerColumnFilterQuery caseId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_CASE_ID);
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery businessCaseId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_BUSINESS_CASE_ID);
    }

    @Override
    public IIntegerColumnFilterQuery processModelId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_PROCESS_MODEL_ID);
    }

    @Override
    public IIntegerColumnFilterQuery securitySystemId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public IIntegerColumnFilterQuery applicationId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_APPLICATION_ID);
    }

    @Override
    public IIntegerColumnFilterQuery startTaskSwitchEventId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_START_TASK_SWITCH_EVENT_ID);
    }

    @Override
    public IIntegerColumnFilterQuery endTaskSwitchEventId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_END_TASK_SWITCH_EVENT_ID);
    }

    @Override
    public IIntegerColumnFilterQuery taskStartId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_TASK_START_ID);
    }

    @Override
    public IIntegerColumnFilterQuery taskEndId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_TASK_END_ID);
    }

    @Override
    public IStringColumnFilterQuery workerId() {
      return new StringColumnFilterQuery(this, DbTaskData.COLUMN_WORKER_ID);
    }

    @Override
    public IStringColumnFilterQuery workerUserName() {
      // The worker name and display name columns come from the joiner rather than from DbTaskData.
      return new StringColumnFilterQuery(this, joiner.colWorkerName());
    }

    @Override
    public IStringColumnFilterQuery workerUserDisplayName() {
      return new StringColumnFilterQuery(this, joiner.colWorkerDisplayName());
    }

    @Override
    public IIntegerColumnFilterQuery workerSessionId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_WORKER_SESSION_ID);
    }

    @Override
    public IUUIDColumnFilterQuery responsibleId() {
      // Responsible columns are filtered through a subquery. The lambda adds the join for the
      // CURRENT responsible to the subquery's builder, and the result is attached to this query as
      // task primary key IN subquery.
      return new ResponsibleUUIDColumnFilterQuery(this,
              DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
              c -> TaskQueryJoiner.joinResponsibleId(c, ResponsibleKind.CURRENT));
    }

    @Override
    public IStringColumnFilterQuery activatorId() {
      // String operations on the same responsible id column that responsibleId() uses. The method
      // reference passed as negator selects this same column on a fresh filter, so the negated
      // string tests can be written as NOT of the positive test.
      return new ResponsibleStringColumnFilterQuery(this,
              DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
              c -> TaskQueryJoiner.joinResponsibleId(c, ResponsibleKind.CURRENT),
              TaskQuery.IFilterableColumns::activatorId);
    }

    @Override
    public IStringColumnFilterQuery responsibleName() {
      // MEMBER_NAME is the security member name column, made available in the subquery by
      // joinResponsibleMemberName for the CURRENT responsible.
      return new ResponsibleStringColumnFilterQuery(this,
              SecurityMemberTableJoiner.MEMBER_NAME,
              c -> TaskQueryJoiner.joinResponsibleMemberName(c, ResponsibleKind.CURRENT),
              TaskQuery.IFilterableColumns::responsibleName);
    }

    @Override
    public IStringColumnFilterQuery responsibleDisplayName() {
      // Display name variant: same subquery construction, with the DISPLAY_NAME column and its
      // join.
      return new ResponsibleStringColumnFilterQuery(this,
              SecurityMemberTableJoiner.DISPLAY_NAME,
              c -> TaskQueryJoiner.joinResponsibleDisplayName(c, ResponsibleKind.CURRENT),
              TaskQuery.IFilterableColumns::responsibleDisplayName);
    }

    @Override
    public IStringColumnFilterQuery originalActivatorId() {
      // ORIGINAL kind: the same columns as for the current responsible, but joined for the
      // original responsible.
      return new ResponsibleStringColumnFilterQuery(this,
              DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
              c -> TaskQueryJoiner.joinResponsibleId(c, ResponsibleKind.ORIGINAL),
              TaskQuery.IFilterableColumns::originalActivatorId);
    }

    @Override
    public IStringColumnFilterQuery originalActivatorName() {
      return new ResponsibleStringColumnFilterQuery(this,
              SecurityMemberTableJoiner.MEMBER_NAME,
              c -> TaskQueryJoiner.joinResponsibleMemberName(c, ResponsibleKind.ORIGINAL),
              TaskQuery.IFilterableColumns::originalActivatorName);
    }

    @Override
    public IStringColumnFilterQuery originalActivatorDisplayName() {
      return new ResponsibleStringColumnFilterQuery(this,
              SecurityMemberTableJoiner.DISPLAY_NAME,
              c -> TaskQueryJoiner.joinResponsibleDisplayName(c, ResponsibleKind.ORIGINAL),
              TaskQuery.IFilterableColumns::originalActivatorDisplayName);
    }

    @Override
    public IUUIDColumnFilterQuery expiryResponsibleId() {
      // EXPIRY kind: the responsible that applies after expiry, filtered as a UUID in its own
      // subquery.
      return new ResponsibleUUIDColumnFilterQuery(this,
              DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
              c -> TaskQueryJoiner.joinResponsibleId(c, ResponsibleKind.EXPIRY));
    }

    @Override
    public IStringColumnFilterQuery expiryActivatorId() {
      return new ResponsibleStringColumnFilterQuery(this,
              DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
              c -> TaskQueryJoiner.joinResponsibleId(c, ResponsibleKind.EXPIRY),
              TaskQuery.IFilterableColumns::expiryActivatorId);
    }

    @Override
    public IStringColumnFilterQuery expiryResponsibleName() {
      return new ResponsibleStringColumnFilterQuery(this,
              SecurityMemberTableJoiner.MEMBER_NAME,
              c -> TaskQueryJoiner.joinResponsibleMemberName(c, ResponsibleKind.EXPIRY),
              TaskQuery.IFilterableColumns::expiryResponsibleName);
    }

    @Override
    public IStringColumnFilterQuery expiryResponsibleDisplayName() {
      // A lambda instead of a method reference; it selects the same column on the fresh filter and
      // has the same effect as the references above.
      return new ResponsibleStringColumnFilterQuery(this,
              SecurityMemberTableJoiner.DISPLAY_NAME,
              c -> TaskQueryJoiner.joinResponsibleDisplayName(c, ResponsibleKind.EXPIRY),
              filter -> filter.expiryResponsibleDisplayName());
    }

    @Override
    public IWorkflowPriorityFilterQuery expiryPriority() {
      // Expiry priority is filtered by WorkflowPriority constants, which are mapped to their
      // integer values for equality.
      return new WorkflowPriorityFilterQuery(this, DbTaskData.COLUMN_EXPIRY_PRIORITY);
    }

    @Override
    public IDateColumnFilterQuery expiryTimestamp() {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_EXPIRY_TIMESTAMP);
    }

    @Override
    public IStringColumnFilterQuery expiryTaskStartElementPid() {
      return new StringColumnFilterQuery(this, DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID);
    }

    @Override
    public IBooleanColumnFilterQuery isExpired() {
      return new BooleanColumnFilterQuery(this, DbTaskData.COLUMN_IS_EXPIRED);
    }

    @Override
    public IIntegerColumnFilterQuery expiredCreatorTaskId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_EXPIRED_CREATOR_TASK_ID);
    }

    @Override
    public IIntegerColumnFilterQuery timeoutedCreatorIntrmdtEventId() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID);
    }

    @Override
    public IDateColumnFilterQuery delayTimestamp() {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_DELAY_TIMESTAMP);
    }

    @Override
    public ITaskStateFilterQuery state() {
      // Task states are compared through TaskState constants, not raw integers.
      return new TaskStateFilterQuery(this, DbTaskData.COLUMN_STATE);
    }
    
    @Override
    public ITaskBusinessStateFilterQuery businessState() {
      return new TaskBusinessStateFilterQuery(this, DbTaskData.COLUMN_BUSINESS_STATE);
    }

    @Override
    public IStringColumnFilterQuery requestPath() {
      return new StringColumnFilterQuery(this, DbTaskData.COLUMN_REQUEST_PATH);
    }

    @Override
    public IStringColumnFilterQuery name() {
      // The name column comes from the joiner, not from DbTaskData.
      return new StringColumnFilterQuery(this, joiner.colName());
    }

    @Override
    public IClobColumnFilterQuery description() {
      // The description column also comes from the joiner. As a clob column it offers only pattern
      // and null tests.
      return new ClobColumnFilterQuery(this, joiner.colDescription());
    }

    @Override
    public IWorkflowPriorityFilterQuery priority() {
      return new WorkflowPriorityFilterQuery(this, DbTaskData.COLUMN_PRIORITY);
    }

    @Override
    public IWorkflowPriorityFilterQuery originalPriority() {
      return new WorkflowPriorityFilterQuery(this, DbTaskData.COLUMN_ORIGINAL_PRIORITY);
    }

    @Override
    public IDateColumnFilterQuery startTimestamp() {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_START_TIMESTAMP);
    }

    @Override
    public IDateColumnFilterQuery endTimestamp() {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_END_TIMESTAMP);
    }

    @Override
    public IDateColumnFilterQuery modifiedTimestamp() {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_MODIFIED_TIMESTAMP);
    }

    @Override
    public IStringColumnFilterQuery businessCalendar() {
      return new StringColumnFilterQuery(this, DbTaskData.COLUMN_BUSINESS_CALENDAR);
    }

    @Override
    public INumberColumnFilterQuery workingTime() {
      // Working time and business runtime use the general Number filter, which has comparisons but
      // no IN tests.
      return new NumberColumnFilterQuery(this, DbTaskData.COLUMN_WORKING_TIME);
    }

    @Override
    public INumberColumnFilterQuery businessRuntime() {
      return new NumberColumnFilterQuery(this, DbTaskData.COLUMN_BUSINESS_RUNTIME);
    }

    @Override
    public IDateColumnFilterQuery failedTimeoutTimestamp() {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP);
    }

    @Override
    public IIntegerColumnFilterQuery numberOfFailures() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_NUMBER_OF_FAILURES);
    }

    @Override
    public IIntegerColumnFilterQuery numberOfResumes() {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_NUMBER_OF_RESUMES);
    }

    @Override
    public IStringColumnFilterQuery category() {
      return new StringColumnFilterQuery(this, DbTaskData.COLUMN_CATEGORY);
    }

    @Override
    public IBooleanColumnFilterQuery isUpdatedOnStart() {
      return new BooleanColumnFilterQuery(this, DbTaskData.COLUMN_IS_UPDATED_ON_START);
    }

    @Override
    public IBooleanColumnFilterQuery isOffline() {
      return new BooleanColumnFilterQuery(this, DbTaskData.COLUMN_IS_OFFLINE);
    }

    @Override
    public IIntegerColumnFilterQuery languageId() {
      // The language column is supplied by the joiner like name and description, and is then
      // filtered as an integer.
      return new IntegerColumnFilterQuery(this, joiner.colLanguage());
    }
  }

  /**
   * Base class of the single-column filters. The constructor opens a column filter for column. Its
   * terminal methods call endColumnFilter(), add their condition to the builder and then return
   * createFilterLink().
   */
  private static class ColumnFilterQuery extends TaskQuery implements IColumnFilterQuery{

    private final ColumnName column;

    private ColumnFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery);
      // startColumnFilter runs before any terminal method can be called, and endColumnFilter in
      // the terminal method is its counterpart. Adding a condition between the two would put it
      // inside the open column filter.
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn() {
      return column;
    }

    /**
     * Hook for the link that terminal methods return. The default wraps this filter; the
     * responsible and any-custom-field filters override it so they can attach their subquery to
     * the outer query first.
     */
    protected FilterLink createFilterLink() {
      return new FilterLink(this);
    }

    @Override
    public FilterLink isNull() {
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
   * Custom-field chooser. Named fields are joined into this query's builder and then filtered as
   * ordinary columns, while the any-field variants use separate subqueries.
   */
  private static class CustomFieldFilterQuery extends TaskQuery implements ICustomFieldFilterQuery {
    public CustomFieldFilterQuery(Query<ITask> parentQuery) {
      super(parentQuery);
    }

    @Override
    public IStringColumnFilterQuery stringField(String fieldName) {
      // The task string custom field table is joined for fieldName when the field is picked,
      // before a condition is chosen, and the returned value column is what the string filter
      // tests.
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_STRING, fieldName);
      return new StringColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public IStringColumnFilterQuery anyStringField() {
      // No field name is given, so the filter tests the string value column in a subquery; a task
      // matches through any one of its string fields.
      return new AnyCustomStringFieldColumnFilterQuery(this);
    }

    @Override
    public IStringColumnFilterQuery textField(String fieldName) {
      // Text fields use the TASK_TEXT table but the same string filter operations as string
      // fields.
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TEXT, fieldName);
      return new StringColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public INumberColumnFilterQuery numberField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      // Number fields are joined the same way and filtered with the general Number filter.
      return new NumberColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public INumberColumnFilterQuery anyNumberField() {
      return new AnyCustomNumberFieldColumnFilterQuery(this);
    }

    @Override
    public IDateColumnFilterQuery timestampField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      // Timestamp fields are joined from TASK_TIMESTAMP and filtered as dates.
      return new DateColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public IDateColumnFilterQuery anyTimestampField() {
      return new AnyCustomTimestampFieldColumnFilterQuery(this);
    }
  }

  /**
   * LIKE filters shared by the string, number, integer and clob filters. Each method rejects a
   * null value before the column filter is closed.
   */
  static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery {

    public PatternColumnFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String value) {
      // The value is passed to the builder unchanged, so any wildcard characters must already be
      // part of it.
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
   * Adds no methods: a clob column here offers only LIKE and null tests, with no equality or
   * ordering.
   */
  static class ClobColumnFilterQuery extends PatternColumnFilterQuery implements IClobColumnFilterQuery {

    public ClobColumnFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }
  }

  /**
   * UUID filter on a responsible column, evaluated in its own TaskQuery. super receives
   * TaskQuery.create(), so conditions land in a fresh builder; createFilterLink later adds the
   * responsible join there and links the result to parentQuery as task primary key IN subquery.
   * The responsible join therefore stays out of the caller's query.
   */
  static class ResponsibleUUIDColumnFilterQuery extends UUIDColumnFilterQuery implements IUUIDColumnFilterQuery {

    /**
     * The caller's query, which receives the IN condition. It is distinct from the fresh query
     * passed to super.
     */
    private final TaskQuery parentQuery;
    /**
     * Adds the responsible join of one kind to a builder. It is applied to the subquery only and
     * is a different object from TaskQuery's joiner field, despite the shared name.
     */
    private final Consumer<PersistentQuery.Builder> joiner;

    public ResponsibleUUIDColumnFilterQuery(TaskQuery parentQuery, ColumnName column, Consumer<PersistentQuery.Builder> joiner) {
      super(TaskQuery.create(), column);
      this.parentQuery = parentQuery;
      this.joiner = joiner;
    }

    @Override
    protected FilterLink createFilterLink() {
      // Order matters here: the join is added to the subquery before toPersistentQuery() captures
      // it, and the parent's column filter is closed before the IN condition is added. Example:
      // responsibleId().isEqual(u) records responsible id = u in the subquery, and the parent then
      // gets task primary key IN the tasks whose CURRENT responsible has id u.
      joiner.accept(getQueryBuilder());
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbTaskData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLink(parentQuery);
    }

    /**
     * Negation is built as NOT (task in the subquery of isIn(values) with this column and join)
     * rather than as NOT IN on a joined column. A task is dropped exactly when that positive subquery lists it
     * and kept otherwise, including a task that has no responsible row at all.
     */
    @Override
    public FilterLink isNotIn(String... values) {
      parentQuery.endColumnFilter();
      // The cast is needed because column is private in UUIDColumnFilterQuery, and private fields
      // are not inherited. The new filter's parent is a fresh where(), so its isIn lands in that
      // separate query. That query is then negated inside a new where() on parentQuery, which also
      // runs validate() on parentQuery.
      return parentQuery.where().not(new ResponsibleUUIDColumnFilterQuery((TaskQuery) TaskQuery.create().where(),
              ((UUIDColumnFilterQuery) this).column, joiner).isIn(values));
    }

    @Override
    public FilterLink isNotIn(List<String> values) {
      // List form of the same construction: the positive isIn on a separate query, negated on
      // parentQuery.
      parentQuery.endColumnFilter();
      return parentQuery.where().not(new ResponsibleUUIDColumnFilterQuery((TaskQuery) TaskQuery.create().where(),
              ((UUIDColumnFilterQuery) this).column, joiner).isIn(values));
    }
  }

  /**
   * String counterpart of ResponsibleUUIDColumnFilterQuery. Positive tests become task IN subquery
   * through createFilterLink. The four negated tests are rebuilt as NOT of the positive test,
   * using negator to pick the same column on a fresh filter.
   */
  static class ResponsibleStringColumnFilterQuery extends StringColumnFilterQuery implements IStringColumnFilterQuery {

    /**
     * The caller's query, which receives either the IN condition or the NOT of the positive
     * subquery.
     */
    private final TaskQuery parentQuery;
    private final Consumer<PersistentQuery.Builder> joiner;
    /**
     * Selects this filter's column on a fresh IFilterQuery, for example
     * IFilterableColumns::responsibleName. It must pick the same column as this filter, or the
     * negation would test a different column.
     */
    private final Function<IFilterQuery, IStringColumnFilterQuery> negator;

    public ResponsibleStringColumnFilterQuery(
            TaskQuery parentQuery,
            ColumnName column,
            Consumer<PersistentQuery.Builder> joiner,
            Function<IFilterQuery, IStringColumnFilterQuery> negator) {
      super(TaskQuery.create(), column);
      this.parentQuery = parentQuery;
      this.joiner = joiner;
      this.negator = negator;
    }

    @Override
    protected FilterLink createFilterLink() {
      // Same ordering as in the UUID variant: the join goes in before toPersistentQuery()
      // snapshots the subquery, and the parent's column filter is closed before the IN condition
      // is added.
      joiner.accept(getQueryBuilder());
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbTaskData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLink(parentQuery);
    }

    @Override
    public FilterLink isNotEqual(String value) {
      // Example: responsibleName().isNotEqual("Team") builds, on a fresh where(), the positive
      // test name = "Team" wrapped as task IN subquery. NOT of that is then added to parentQuery,
      // so a task with no current responsible row is kept, because it is not in the positive
      // subquery.
      parentQuery.endColumnFilter();
      var where = TaskQuery.create().where();
      var subQuery = negator.apply(where).isEqual(value);
      parentQuery.where().not(subQuery);
      return new FilterLink(parentQuery);
    }

    @Override
    public FilterLink isNotEqualIgnoreCase(String value) {
      // Same construction as isNotEqual, with isEqualIgnoreCase as the positive test.
      parentQuery.endColumnFilter();
      var where = TaskQuery.create().where();
      var subQuery = negator.apply(where).isEqualIgnoreCase(value);
      parentQuery.where().not(subQuery);
      return new FilterLink(parentQuery);
    }

    @Override
    public FilterLink isNotLike(String value) {
      // The positive test is isLike with the same value, so the pattern is negated as a whole at
      // task level.
      parentQuery.endColumnFilter();
      var where = TaskQuery.create().where();
      var subQuery = negator.apply(where).isLike(value);
      parentQuery.where().not(subQuery);
      return new FilterLink(parentQuery);
    }

    @Override
    public FilterLink isNotLikeIgnoreCase(String value) {
      // Case-insensitive pattern negation, built the same way from isLikeIgnoreCase.
      parentQuery.endColumnFilter();
      var where = TaskQuery.create().where();
      var subQuery = negator.apply(where).isLikeIgnoreCase(value);
      parentQuery.where().not(subQuery);
      return new FilterLink(parentQuery);
    }
  }

  /**
   * General string filter. Equality tests pass null to the builder, while the ordering comparisons
   * reject null through checkParameterNotNull.
   */
  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery {

    public StringColumnFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(String value) {
      endColumnFilter();
      // The value goes to the builder as given, null included.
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
   * Matches a task when one of its string custom field values satisfies the condition. The
   * condition is recorded on the generic value column in a fresh TaskQuery, and createFilterLink
   * joins the string field table into that query before attaching it to parentQuery as task IN
   * subquery. Example: anyStringField().isEqual("urgent") keeps a task whose fields hold "x" and
   * "urgent".
   */
  static class AnyCustomStringFieldColumnFilterQuery extends StringColumnFilterQuery {

    private final TaskQuery parentQuery;

    public AnyCustomStringFieldColumnFilterQuery(TaskQuery parentQuery) {
      // getValueColumn names the value column without joining; the join is added later, in
      // createFilterLink.
      super(TaskQuery.create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.TASK_STRING));
      this.parentQuery = parentQuery;
    }

    @Override
    protected FilterLink createFilterLink() {
      // The returned column is not used because the constructor already fixed it; this call is
      // made for the join it adds to the subquery.
      new CustomFieldJoiner(getQueryBuilder())
              .joinAnyAndReturnValueColumn(CustomFieldTable.TASK_STRING);
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbTaskData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLink(parentQuery);
    }
  }

  /**
   * Number counterpart of AnyCustomStringFieldColumnFilterQuery: a task matches when one of its
   * number field values meets the condition.
   */
  static class AnyCustomNumberFieldColumnFilterQuery extends NumberColumnFilterQuery {

    private final TaskQuery parentQuery;

    public AnyCustomNumberFieldColumnFilterQuery(TaskQuery parentQuery) {
      super(TaskQuery.create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.TASK_NUMBER));
      this.parentQuery = parentQuery;
    }

    @Override
    protected FilterLink createFilterLink() {
      // The join for the number field table is added to the subquery before toPersistentQuery()
      // captures it.
      new CustomFieldJoiner(getQueryBuilder())
              .joinAnyAndReturnValueColumn(CustomFieldTable.TASK_NUMBER);
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbTaskData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLink(parentQuery);
    }
  }

  /**
   * Timestamp counterpart: a task matches when one of its timestamp field values meets the
   * condition.
   */
  static class AnyCustomTimestampFieldColumnFilterQuery extends DateColumnFilterQuery {

    private final TaskQuery parentQuery;

    public AnyCustomTimestampFieldColumnFilterQuery(TaskQuery parentQuery) {
      super(TaskQuery.create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.TASK_TIMESTAMP));
      this.parentQuery = parentQuery;
    }

    @Override
    protected FilterLink createFilterLink() {
      new CustomFieldJoiner(getQueryBuilder())
              .joinAnyAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP);
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbTaskData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLink(parentQuery);
    }
  }

  /**
   * Filter on a UUID column given as strings. It does not extend ColumnFilterQuery; it keeps its
   * own column field and follows the same rule of opening in the constructor and closing before
   * the condition. Values are not null-checked here.
   */
  private static class UUIDColumnFilterQuery extends TaskQuery implements IUUIDColumnFilterQuery {

    private final ColumnName column;

    private UUIDColumnFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery);
      startColumnFilter(column);
      this.column = column;
    }

    /**
     * Package-private default hook. ResponsibleUUIDColumnFilterQuery overrides it and widens it to
     * protected.
     */
    FilterLink createFilterLink() {
      return new FilterLink(this);
    }

    @Override
    public FilterLink isEqual(String value) {
      endColumnFilter();
      getQueryBuilder().equal(column, value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNull() {
      endColumnFilter();
      getQueryBuilder().isNull(column);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotNull() {
      endColumnFilter();
      getQueryBuilder().isNotNull(column);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<String> values) {
      endColumnFilter();
      // List values go through inStringList and array values through in, so the two overloads use
      // different builder methods.
      getQueryBuilder().inStringList(column, values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(String... values) {
      endColumnFilter();
      getQueryBuilder().in(column, values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<String> values) {
      endColumnFilter();
      // The negated list form likewise uses notInStringList, while the array form below uses
      // notIn.
      getQueryBuilder().notInStringList(column, values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(String... values) {
      endColumnFilter();
      getQueryBuilder().notIn(column, values);
      return createFilterLink();
    }
  }

  /**
   * Numeric filter that also inherits the LIKE methods of PatternColumnFilterQuery. Equality
   * accepts null, while the ordering comparisons reject it.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery {

    private NumberColumnFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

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
     * Package-private and not part of INumberColumnFilterQuery. Within this file,
     * IntegerColumnFilterQuery is its caller, passing its Long lists after the cast.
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
   * Timestamp filter. Equality passes null through, and the range comparisons require a date.
   */
  private static class DateColumnFilterQuery extends TaskQuery.ColumnFilterQuery implements IDateColumnFilterQuery {

    private DateColumnFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(Date value) {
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
   * isTrue and isFalse are defaults over is(boolean), so an implementation provides only is.
   */
  @PublicAPI
  public interface IBoolFilterQuery {

    @PublicAPI
    default FilterLink isFalse() {
      return is(false);
    }

    @PublicAPI
    default FilterLink isTrue() {
      return is(true);
    }

    @PublicAPI
    FilterLink is(boolean value);
  }

  /**
   * Boolean column equality. A null Boolean is passed to the builder as it is.
   */
  private static class BooleanColumnFilterQuery extends TaskQuery.ColumnFilterQuery implements IBooleanColumnFilterQuery {

    private BooleanColumnFilterQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(Boolean value) {
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(Boolean value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value);
      return createFilterLink();
    }
  }

  /**
   * Link between filters. The no-argument operators add the operator to the builder and return a
   * FilterQuery for the next filter. The TaskQuery overloads merge another query's whole filter as
   * one operand and return this same link.
   */
  @PublicAPI
  public static class FilterLink extends TaskQuery implements IFilterLink {

    @PublicAPI
    public FilterLink(Query<ITask> parentQuery) {
      super(parentQuery);
    }

    /**
     * This operator creates a filter link that the current filter and the following filters
     * have to hold.
     *
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterQuery and() {
      // The operator is added first, then startAndOrOperation receives its name. The returned
      // FilterQuery is where the right-hand filter must be chosen.
      getQueryBuilder().and();
      startAndOrOperation("and()");
      return new FilterQuery(this);
    }

    /**
     * This operator create a filter link that the current filter expression
     * and the expression generated by the sub query have to hold.
     *
     * @param subQuery the second part of the logical expression
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink and(TaskQuery subQuery) {
      // getFilterForSubExpression takes subQuery's complete filter as one operand. Example:
      // where().category().isEqual("A").and(TaskQuery.create().where().name().isEqual("B")) keeps
      // tasks with category A and name B.
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    /**
     * The result tasks have to match all filters that follow
     * and additionally at least any filter of the previous filters.
     *
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterQuery andOverall() {
      // Example: A.or() B .andOverall() C keeps tasks that match C and at least one of A and B.
      getQueryBuilder().andOverall();
      startAndOrOperation("andOverall()");
      return new FilterQuery(this);
    }

    /**
     * The result tasks have to match the filters generated by the sub query
     * and additionally at least any filter of the previous filters.
     *
     * @param subQuery with the result overall that has to match.
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink andOverall(TaskQuery subQuery) {
      // Same overall semantics as andOverall(), with subQuery's whole filter as the part that must
      // hold.
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    /**
     * Groups the current filter and the following filters with a logical disjunction.
     *
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterQuery or() {
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQuery(this);
    }

    /**
     * Joins the filter expression and the filter expression generated by the sub query
     * with a logical disjunction.
     *
     * @param subQuery the second part of the logical disjunction <code>OR</code>
     * @return a filter link
     */
    @PublicAPI
    @Override
    public FilterLink or(TaskQuery subQuery) {
      // Example: where().name().isEqual("A").or(TaskQuery.create().where().name().isEqual("B"))
      // keeps tasks named A or B.
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }
  }

  /**
   * Adds group-by columns, each with a result alias, and returns this object so several columns
   * can be chained. Custom fields go through CustomFieldGroupBy. It is an inner class so it can
   * reach the enclosing query's joiner.
   */
  @PublicAPI
  public class GroupByQuery extends TaskQuery implements IGroupByQueryColumns {

    GroupByQuery(Query<ITask> parentQuery) {
      super(parentQuery);
    }

    @PublicAPI
    @Override
    public GroupByQuery taskId() {
      // The second argument is the result alias; grouping by the task id yields a column named
      // TaskId.
      getQueryBuilder().groupBy(DbTaskData.COLUMN_TASK_ID, "TaskId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery caseId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_CASE_ID, "CaseId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery businessCaseId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_BUSINESS_CASE_ID, "BusinessCaseId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery processModelId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_PROCESS_MODEL_ID, "ProcessModelId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery securitySystemId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_SECURITY_SYSTEM_ID, "SecuritySystemId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery applicationId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_APPLICATION_ID, "ApplicationId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery startTaskSwitchEventId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_START_TASK_SWITCH_EVENT_ID, "StartTaskSwitchEventId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery endTaskSwitchEventId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_END_TASK_SWITCH_EVENT_ID, "EndTaskSwitchEventId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery taskStartId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_TASK_START_ID, "TaskStartId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery taskEndId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_TASK_END_ID, "TaskEndId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery workerId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_WORKER_ID, "WorkerId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery workerUserName() {
      // Worker names come from the joiner, with aliases WorkerUserName and WorkerUserDisplayName.
      getQueryBuilder().groupBy(joiner.colWorkerName(), "WorkerUserName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery workerUserDisplayName() {
      getQueryBuilder().groupBy(joiner.colWorkerDisplayName(), "WorkerUserDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery workerSessionId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_WORKER_SESSION_ID, "WorkerSessionId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery responsibleId() {
      // Groups on the joiner's responsible id column; activatorId below uses the same column under
      // the alias ActivatorId.
      getQueryBuilder().groupBy(joiner.colResponsibleId(), "ResponsibleId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery activatorId() {
      getQueryBuilder().groupBy(joiner.colResponsibleId(), "ActivatorId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery responsibleName() {
      // The responsible and security member tables are joined first for the CURRENT kind, so
      // MEMBER_NAME has a source in this query.
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.CURRENT);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.MEMBER_NAME, "ResponsibleName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery activatorName() {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.CURRENT);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.MEMBER_NAME, "ActivatorName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery responsibleDisplayName() {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.CURRENT);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.DISPLAY_NAME, "ResponsbileDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery activatorDisplayName() {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.CURRENT);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.DISPLAY_NAME, "ActivatorDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery originalActivatorId() {
      getQueryBuilder().groupBy(joiner.colOriginalResponsibleId(), "OriginalActivatorId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery originalActivatorName() {
      // ORIGINAL kind: the join targets the original responsible before grouping on its member
      // name.
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.ORIGINAL);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.MEMBER_NAME, "OriginalActivatorName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery originalActivatorDisplayName() {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.ORIGINAL);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.DISPLAY_NAME, "OriginalActivatorDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery expiryResponsibleId() {
      getQueryBuilder().groupBy(joiner.colExpiryResponsibleId(), "ExpiryResponsibleId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery expiryActivatorId() {
      getQueryBuilder().groupBy(joiner.colExpiryResponsibleId(), "ExpiryActivatorId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery expiryResponsibleName() {
      // EXPIRY kind: the join targets the expiry responsible before grouping on its member name.
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.EXPIRY);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.MEMBER_NAME, "ExpiryResponsibleName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery expiryActivatorName() {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.EXPIRY);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.MEMBER_NAME, "ExpiryActivatorName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery expiryResponsibleDisplayName() {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.EXPIRY);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.DISPLAY_NAME, "ExpiryResponsibleDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery expiryActivatorDisplayName() {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.EXPIRY);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.DISPLAY_NAME, "ExpiryActivatorDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery expiryPriority() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_EXPIRY_PRIORITY, "ExpiryPriority");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery expiryTimestamp() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_EXPIRY_TIMESTAMP, "ExpiryTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery expiryTaskStartElementPid() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID, "ExpiryTaskStartElementPid");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery isExpired() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_IS_EXPIRED, "IsExpired");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery expiredCreatorTaskId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_EXPIRED_CREATOR_TASK_ID, "ExpiredCreatorTaskId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery timeoutedCreatorIntrmdtEventId() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID, "TimeoutedCreatorIntrmdtEventId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery delayTimestamp() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_DELAY_TIMESTAMP, "DelayTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery state() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_STATE, "State");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery businessState() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_BUSINESS_STATE, "BusinessState");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery requestPath() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_REQUEST_PATH, "RequestPath");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery name() {
      // Name and description columns come from the joiner, as in filtering and ordering.
      getQueryBuilder().groupBy(joiner.colName(), "Name");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery description() {
      getQueryBuilder().groupBy(joiner.colDescription(), "Description");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery priority() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_PRIORITY, "Priority");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery originalPriority() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_ORIGINAL_PRIORITY, "OriginalPriority");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery startTimestamp() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_START_TIMESTAMP, "StartTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery endTimestamp() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_END_TIMESTAMP, "EndTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery businessCalendar() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_BUSINESS_CALENDAR, "BusinessCalendar");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery workingTime() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_WORKING_TIME, "WorkingTime");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery businessRuntime() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_BUSINESS_RUNTIME, "BusinessRuntime");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery failedTimeoutTimestamp() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP, "FailedTimeoutTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery numberOfFailures() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_NUMBER_OF_FAILURES, "NumberOfFailures");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery numberOfResumes() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_NUMBER_OF_RESUMES, "NumberOfResumes");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery category() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_CATEGORY, "Category");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery isUpdatedOnStart() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_IS_UPDATED_ON_START, "IsUpdatedOnStart");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery isOffline() {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_IS_OFFLINE, "IsOffline");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery languageId() {
      // The language column is also taken from the joiner.
      getQueryBuilder().groupBy(joiner.colLanguage(), "LanguageId");
      return this;
    }

    @PublicAPI
    @Override
    public ICustomFieldGroupBy customField() {
      // Returns a chooser that joins one named custom field and then hands back a new
      // GroupByQuery.
      return new CustomFieldGroupBy(this);
    }
  }

  /**
   * Joins the named custom field, groups on its value with the field name as alias, and returns a
   * new GroupByQuery on this query so grouping can continue. Example: stringField("region") groups
   * under the alias region.
   */
  private static class CustomFieldGroupBy extends TaskQuery implements ICustomFieldGroupBy {
    private CustomFieldGroupBy(Query<ITask> parentQuery) {
      super(parentQuery);
    }

    @Override
    public GroupByQuery stringField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_STRING, fieldName);
      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQuery(this);
    }

    @Override
    public GroupByQuery numberField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQuery(this);
    }

    @Override
    public GroupByQuery timestampField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQuery(this);
    }
  }

  /**
   * Column chooser for ordering. Each getter that names a column returns an OrderByColumnQuery
   * whose constructor already adds an ascending order for that column, so a direction method
   * called afterwards replaces that entry.
   */
  @PublicAPI
  public class OrderByQuery extends TaskQuery implements IOrderByQueryColumns {

    OrderByQuery(Query<ITask> parentQuery) {
      super(parentQuery);
    }

    @Override
    public OrderByColumnQuery taskId() {
      // Ascending order on the task id is added as soon as this getter runs.
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_TASK_ID);
    }

    @Override
    public OrderByColumnQuery caseId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_CASE_ID);
    }

    @Override
    public OrderByColumnQuery businessCaseId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_BUSINESS_CASE_ID);
    }

    @Override
    public OrderByColumnQuery processModelId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_PROCESS_MODEL_ID);
    }

    @Override
    public OrderByColumnQuery securitySystemId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public OrderByColumnQuery applicationId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_APPLICATION_ID);
    }

    @Override
    public OrderByColumnQuery startTaskSwitchEventId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_START_TASK_SWITCH_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery endTaskSwitchEventId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_END_TASK_SWITCH_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery taskStartId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_TASK_START_ID);
    }

    @Override
    public OrderByColumnQuery taskEndId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_TASK_END_ID);
    }

    @Override
    public OrderByColumnQuery workerId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_WORKER_ID);
    }

    @Override
    public OrderByColumnQuery workerUserName() {
      // Worker name columns come from the joiner, as in filtering and grouping.
      return new OrderByColumnQuery(this, joiner.colWorkerName());
    }

    @Override
    public OrderByColumnQuery workerUserDisplayName() {
      return new OrderByColumnQuery(this, joiner.colWorkerDisplayName());
    }

    @Override
    public OrderByColumnQuery workerSessionId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_WORKER_SESSION_ID);
    }

    // the activator columns pass no column, so no ordering is added for them
    @Override
    public OrderByColumnQuery activatorId() {
      return new OrderByColumnQuery(this, null);
    }

    @Override
    public OrderByColumnQuery activatorName() {
      return new OrderByColumnQuery(this, null);
    }

    @Override
    public OrderByColumnQuery activatorDisplayName() {
      return new OrderByColumnQuery(this, null);
    }

    @Override
    public OrderByColumnQuery originalActivatorId() {
      return new OrderByColumnQuery(this, null);
    }

    @Override
    public OrderByColumnQuery originalActivatorName() {
      return new OrderByColumnQuery(this, null);
    }

    @Override
    public OrderByColumnQuery originalActivatorDisplayName() {
      return new OrderByColumnQuery(this, null);
    }

    @Override
    public OrderByColumnQuery expiryActivatorId() {
      return new OrderByColumnQuery(this, null);
    }

    @Override
    public OrderByColumnQuery expiryActivatorName() {
      return new OrderByColumnQuery(this, null);
    }

    @Override
    public OrderByColumnQuery expiryActivatorDisplayName() {
      return new OrderByColumnQuery(this, null);
    }

    @Override
    public EnumValueOrderByColumnQuery<WorkflowPriority> expiryPriority() {
      // Enum-valued columns return EnumValueOrderByColumnQuery, which can also order by an
      // explicit sequence of constants.
      return new EnumValueOrderByColumnQuery<>(this, DbTaskData.COLUMN_EXPIRY_PRIORITY);
    }

    @Override
    public OrderByColumnQuery expiryTimestamp() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_EXPIRY_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery expiryTaskStartElementPid() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID);
    }

    @Override
    public OrderByColumnQuery isExpired() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_IS_EXPIRED);
    }

    @Override
    public OrderByColumnQuery expiredCreatorTaskId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_EXPIRED_CREATOR_TASK_ID);
    }

    @Override
    public OrderByColumnQuery timeoutedCreatorIntrmdtEventId() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery delayTimestamp() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_DELAY_TIMESTAMP);
    }

    @Override
    public EnumValueOrderByColumnQuery<TaskState> state() {
      return new EnumValueOrderByColumnQuery<>(this, DbTaskData.COLUMN_STATE);
    }

    @Override
    public EnumValueOrderByColumnQuery<TaskBusinessState> businessState() {
      return new EnumValueOrderByColumnQuery<>(this, DbTaskData.COLUMN_BUSINESS_STATE);
    }

    @Override
    public OrderByColumnQuery requestPath() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_REQUEST_PATH);
    }

    @Override
    public OrderByColumnQuery name() {
      // The name column comes from the joiner.
      return new OrderByColumnQuery(this, joiner.colName());
    }

    /**
     * @deprecated can not order by description because its a clob field
     */
    @Deprecated
    @Override
    public OrderByColumnQuery description() {
      // The deprecation is logged on each call, and the ordering on the description column is
      // still added afterwards.
      DeprecationLogger.deprecatedMethod(OrderByQuery.class, "description()")
        .message("Can not order by description because its a CLOB field")
        .log();
      return new OrderByColumnQuery(this, joiner.colDescription());
    }

    @Override
    public EnumValueOrderByColumnQuery<WorkflowPriority> priority() {
      return new EnumValueOrderByColumnQuery<>(this, DbTaskData.COLUMN_PRIORITY);
    }

    @Override
    public EnumValueOrderByColumnQuery<WorkflowPriority> originalPriority() {
      return new EnumValueOrderByColumnQuery<>(this, DbTaskData.COLUMN_ORIGINAL_PRIORITY);
    }

    @Override
    public OrderByColumnQuery startTimestamp() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_START_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery endTimestamp() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_END_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery modifiedTimestamp() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_MODIFIED_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery businessCalendar() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_BUSINESS_CALENDAR);
    }

    @Override
    public OrderByColumnQuery workingTime() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_WORKING_TIME);
    }

    @Override
    public OrderByColumnQuery businessRuntime() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_BUSINESS_RUNTIME);
    }

    @Override
    public OrderByColumnQuery failedTimeoutTimestamp() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery numberOfFailures() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_NUMBER_OF_FAILURES);
    }

    @Override
    public OrderByColumnQuery numberOfResumes() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_NUMBER_OF_RESUMES);
    }

    @Override
    public OrderByColumnQuery category() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_CATEGORY);
    }

    @Override
    public OrderByColumnQuery isUpdatedOnStart() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_IS_UPDATED_ON_START);
    }

    @Override
    public OrderByColumnQuery isOffline() {
      return new OrderByColumnQuery(this, DbTaskData.COLUMN_IS_OFFLINE);
    }

    @Override
    public OrderByColumnQuery languageId() {
      // Language ordering uses the joiner's column.
      return new OrderByColumnQuery(this, joiner.colLanguage());
    }

    @Override
    public ICustomFieldOrderBy customField() {
      return new CustomFieldOrderBy(this);
    }
  }

  /**
   * String and number fields return column queries that accept a value order, while timestamp
   * fields return a plain column query. The field's join is added when the field is picked.
   */
  private static class CustomFieldOrderBy extends TaskQuery implements ICustomFieldOrderBy {

    public CustomFieldOrderBy(Query<ITask> parentQuery) {
      super(parentQuery);
    }

    @Override
    public StringValueOrderByColumnQuery stringField(String fieldName) {
      // The join is added first, and the returned value column is then ordered ascending by the
      // column query's constructor.
      var customFieldValueColumn = joinStringField(fieldName);
      return new StringValueOrderByColumnQuery(this, customFieldValueColumn);
    }

    private ColumnName joinStringField(String fieldName) {
      return new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_STRING, fieldName);
    }

    @Override
    public LongValueOrderByColumnQuery numberField(String fieldName) {
      var customFieldValueColumn = joinNumberField(fieldName);
      return new LongValueOrderByColumnQuery(this, customFieldValueColumn);
    }

    private ColumnName joinNumberField(String fieldName) {
      return new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
    }

    @Override
    public OrderByColumnQuery timestampField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      return new OrderByColumnQuery(this, customFieldValueColumn);
    }
  }

  /**
   * One ordered column. Choosing the column adds an ascending entry, and the direction methods
   * swap that entry for one with the chosen direction, null placement and value order.
   */
  @PublicAPI
  public class OrderByColumnQuery extends OrderByQuery {

    /**
     * Null for the activator columns. In that case neither constructor nor orderBy adds or removes
     * anything.
     */
    private final ColumnName column;
    /**
     * ValueOrder.EMPTY unless this object was built by a values(...) call. It is carried into the
     * FieldOrder that orderBy creates.
     */
    private final ValueOrder valueOrder;

    private OrderByColumnQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery);
      this.column = column;
      this.valueOrder = ValueOrder.EMPTY;

      // Adds the default ascending entry, so picking a column alone orders by it. The direction
      // methods rely on this being the last order-by entry, since they remove the last one.
      if (column != null) {
        getQueryBuilder().orderByAsc(column);
      }
    }

    /**
     * Used by values(...). It copies the column, stores the explicit value order and replaces the
     * ascending entry just added by the originating column query. Example:
     * orderBy().priority().values(a, b) first adds priority ASC, then swaps it for priority ASC
     * with value order a, b; a later descending() swaps again and keeps the value order.
     */
    private OrderByColumnQuery(OrderByColumnQuery parentQuery, ValueOrder valueOrder) {
      super(parentQuery);
      this.column = parentQuery.column;
      this.valueOrder = valueOrder;
      orderBy(OrderDirection.ASCENDING, NullOrder.DEFAULT);
    }

    /**
     * Add ascending ordering for this column
     *
     * @return orderBy query
     */
    @PublicAPI
    public OrderByQuery ascending() {
      return orderBy(OrderDirection.ASCENDING, NullOrder.DEFAULT);
    }

    /**
     * Add ascending ordering for this column. Null values are sorted first.
     *
     * @return orderBy query
     */
    @PublicAPI
    public OrderByQuery ascendingNullFirst() {
      return orderBy(OrderDirection.ASCENDING, NullOrder.NULL_FIRST);
    }

    /**
     * Add ascending ordering for this column. Null values are sorted last.
     *
     * @return orderBy query
     */
    @PublicAPI
    public OrderByQuery ascendingNullLast() {
      return orderBy(OrderDirection.ASCENDING, NullOrder.NULL_LAST);
    }

    /**
     * Add descending ordering for this column.
     *
     * @return orderBy query
     */
    @PublicAPI
    public OrderByQuery descending() {
      return orderBy(OrderDirection.DESCENDING, NullOrder.DEFAULT);
    }

    /**
     * Add descending ordering for this column. Null values are sorted first.
     *
     * @return orderBy query
     */
    @PublicAPI
    public OrderByQuery descendingNullFirst() {
      return orderBy(OrderDirection.DESCENDING, NullOrder.NULL_FIRST);
    }

    /**
     * Add descending ordering for this column. Null values are sorted last.
     *
     * @return orderBy query
     */
    @PublicAPI
    public OrderByQuery descendingNullLast() {
      return orderBy(OrderDirection.DESCENDING, NullOrder.NULL_LAST);
    }

    /**
     * The entry removed is the last one, which is this column's when the direction call directly
     * follows the column choice. Example: orderBy().name().descending() adds name ASC, then
     * removes it and adds name DESC with DEFAULT null order. Calling a direction method again on
     * the same object replaces the entry again instead of adding a second one.
     */
    private OrderByQuery orderBy(OrderDirection direction, NullOrder nullOrder) {
      if (column != null) {
        var order =
            FieldOrder.column(column)
            .direction(direction)
            .nulls(nullOrder)
            .values(valueOrder)
            .toFieldOrder();
        getQueryBuilder()
          .removeLastOrderBy()
          .orderBy(order);
      }
      // A new OrderByQuery is returned so the next column can be picked. It is built even when
      // column is null.
      return new OrderByQuery(this);
    }
  }

  /**
   * values(...) turns the given constants into a ValueOrder and returns a column query ordered by
   * that sequence, replacing the plain ascending entry for this column.
   */
  @PublicAPI
  public class EnumValueOrderByColumnQuery<T extends IPersistentEnumeration> extends  OrderByColumnQuery {

    private EnumValueOrderByColumnQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @PublicAPI
    public OrderByColumnQuery values(List<T> valueOrder) {
      // The List form uses ofEnumerations, while the varargs form below uses of. Both lead to the
      // replacing constructor of OrderByColumnQuery.
      return new OrderByColumnQuery(this, ValueOrder.ofEnumerations(valueOrder));
    }

    @PublicAPI
    public OrderByColumnQuery values(T... valueOrder) {
      return new OrderByColumnQuery(this, ValueOrder.of(valueOrder));
    }
  }

  /**
   * String custom fields can be ordered by an explicit sequence of values, built by ofStrings for
   * lists or of for arrays.
   */
  @PublicAPI
  public class StringValueOrderByColumnQuery extends  OrderByColumnQuery {

    private StringValueOrderByColumnQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @PublicAPI
    public OrderByColumnQuery values(List<String> valueOrder) {
      return new OrderByColumnQuery(this, ValueOrder.ofStrings(valueOrder));
    }

    @PublicAPI
    public OrderByColumnQuery values(String... valueOrder) {
      return new OrderByColumnQuery(this, ValueOrder.of(valueOrder));
    }
  }

  /**
   * Number custom fields can be ordered by an explicit sequence of long values, built by ofLongs
   * for lists or of for arrays.
   */
  @PublicAPI
  public class LongValueOrderByColumnQuery extends  OrderByColumnQuery {

    private LongValueOrderByColumnQuery(Query<ITask> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @PublicAPI
    public OrderByColumnQuery values(List<Long> valueOrder) {
      return new OrderByColumnQuery(this, ValueOrder.ofLongs(valueOrder));
    }

    @PublicAPI
    public OrderByColumnQuery values(long... valueOrder) {
      return new OrderByColumnQuery(this, ValueOrder.of(valueOrder));
    }
  }

  /**
   * Its aggregate methods add one expression each, with a fixed result alias, and return this for
   * chaining. It is an inner class so worker and responsible name columns can come from the
   * enclosing query's joiner.
   */
  @PublicAPI
  public class AggregationQuery extends TaskQuery implements IAggregationQuery {

    AggregationQuery(Query<ITask> parentQuery) {
      super(parentQuery);
    }

    @PublicAPI
    @Override
    public AggregationQuery countRows() {
      // countRows takes no column; its result appears under the alias Count.
      getQueryBuilder().addCount("Count");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minTaskId() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_TASK_ID, "MinTaskId");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxTaskId() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_TASK_ID, "MaxTaskId");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minWorkerUserName() {
      // The worker name column comes from the joiner, as in filtering.
      getQueryBuilder().addMin(joiner.colWorkerName(), "MinWorkerUserName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxWorkerUserName() {
      getQueryBuilder().addMax(joiner.colWorkerName(), "MaxWorkerUserName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minWorkerUserDisplayName() {
      getQueryBuilder().addMin(joiner.colWorkerDisplayName(), "MinWorkerUserDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxWorkerUserDisplayName() {
      getQueryBuilder().addMax(joiner.colWorkerDisplayName(), "MaxWorkerUserDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery sumWorkerSessionId() {
      getQueryBuilder().addSum(DbTaskData.COLUMN_WORKER_SESSION_ID, "SumWorkerSessionId");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgWorkerSessionId() {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_WORKER_SESSION_ID, "AvgWorkerSessionId");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minWorkerSessionId() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_WORKER_SESSION_ID, "MinWorkerSessionId");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxWorkerSessionId() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_WORKER_SESSION_ID, "MaxWorkerSessionId");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minOriginalActivatorName() {
      // The joiner supplies the original responsible name column for this aggregate.
      getQueryBuilder().addMin(joiner.colOriginalResponsibleName(), "MinOriginalActivatorName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxOriginalActivatorName() {
      getQueryBuilder().addMax(joiner.colOriginalResponsibleName(), "MaxOriginalActivatorName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minOriginalActivatorDisplayName() {
      getQueryBuilder().addMin(joiner.colOriginalResponsibleDisplayName(), "MinOriginalActivatorDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxOriginalActivatorDisplayName() {
      getQueryBuilder().addMax(joiner.colOriginalResponsibleDisplayName(), "MaxOriginalActivatorDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minExpiryActivatorName() {
      // The joiner supplies the expiry responsible name column for this aggregate.
      getQueryBuilder().addMin(joiner.colExpiryResponsibleName(), "MinExpiryActivatorName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxExpiryActivatorName() {
      getQueryBuilder().addMax(joiner.colExpiryResponsibleName(), "MaxExpiryActivatorName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minExpiryActivatorDisplayName() {
      getQueryBuilder().addMin(joiner.colExpiryResponsibleDisplayName(), "MinExpiryActivatorDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxExpiryActivatorDisplayName() {
      getQueryBuilder().addMax(joiner.colExpiryResponsibleDisplayName(), "MaxExpiryActivatorDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgExpiryTimestamp() {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_EXPIRY_TIMESTAMP, "AvgExpiryTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minExpiryTimestamp() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_EXPIRY_TIMESTAMP, "MinExpiryTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxExpiryTimestamp() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_EXPIRY_TIMESTAMP, "MaxExpiryTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minExpiryTaskStartElementPid() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID, "MinExpiryTaskStartElementPid");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxExpiryTaskStartElementPid() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID, "MaxExpiryTaskStartElementPid");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgDelayTimestamp() {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_DELAY_TIMESTAMP, "AvgDelayTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minDelayTimestamp() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_DELAY_TIMESTAMP, "MinDelayTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxDelayTimestamp() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_DELAY_TIMESTAMP, "MaxDelayTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minRequestPath() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_REQUEST_PATH, "MinRequestPath");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxRequestPath() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_REQUEST_PATH, "MaxRequestPath");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minName() {
      // Name aggregates use the joiner's name column.
      getQueryBuilder().addMin(joiner.colName(), "MinName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxName() {
      getQueryBuilder().addMax(joiner.colName(), "MaxName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgStartTimestamp() {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_START_TIMESTAMP, "AvgStartTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minStartTimestamp() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_START_TIMESTAMP, "MinStartTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxStartTimestamp() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_START_TIMESTAMP, "MaxStartTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgEndTimestamp() {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_END_TIMESTAMP, "AvgEndTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minEndTimestamp() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_END_TIMESTAMP, "MinEndTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxEndTimestamp() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_END_TIMESTAMP, "MaxEndTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minModifiedTimestamp() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_MODIFIED_TIMESTAMP, "MinModifiedTimestamp");
      return this;
    }

    @Override
    public AggregationQuery maxModifiedTimestamp() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_MODIFIED_TIMESTAMP, "MaxModifiedTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minBusinessCalendar() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_BUSINESS_CALENDAR, "MinBusinessCalendar");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxBusinessCalendar() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_BUSINESS_CALENDAR, "MaxBusinessCalendar");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery sumWorkingTime() {
      getQueryBuilder().addSum(DbTaskData.COLUMN_WORKING_TIME, "SumWorkingTime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgWorkingTime() {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_WORKING_TIME, "AvgWorkingTime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minWorkingTime() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_WORKING_TIME, "MinWorkingTime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxWorkingTime() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_WORKING_TIME, "MaxWorkingTime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery sumBusinessRuntime() {
      getQueryBuilder().addSum(DbTaskData.COLUMN_BUSINESS_RUNTIME, "SumBusinessRuntime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgBusinessRuntime() {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_BUSINESS_RUNTIME, "AvgBusinessRuntime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minBusinessRuntime() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_BUSINESS_RUNTIME, "MinBusinessRuntime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxBusinessRuntime() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_BUSINESS_RUNTIME, "MaxBusinessRuntime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgFailedTimeoutTimestamp() {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP, "AvgFailedTimeoutTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minFailedTimeoutTimestamp() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP, "MinFailedTimeoutTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxFailedTimeoutTimestamp() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP, "MaxFailedTimeoutTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery sumNumberOfFailures() {
      getQueryBuilder().addSum(DbTaskData.COLUMN_NUMBER_OF_FAILURES, "SumNumberOfFailures");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgNumberOfFailures() {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_NUMBER_OF_FAILURES, "AvgNumberOfFailures");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minNumberOfFailures() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_NUMBER_OF_FAILURES, "MinNumberOfFailures");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxNumberOfFailures() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_NUMBER_OF_FAILURES, "MaxNumberOfFailures");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery sumNumberOfResumes() {
      getQueryBuilder().addSum(DbTaskData.COLUMN_NUMBER_OF_RESUMES, "SumNumberOfResumes");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgNumberOfResumes() {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_NUMBER_OF_RESUMES, "AvgNumberOfResumes");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minNumberOfResumes() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_NUMBER_OF_RESUMES, "MinNumberOfResumes");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxNumberOfResumes() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_NUMBER_OF_RESUMES, "MaxNumberOfResumes");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minCategory() {
      getQueryBuilder().addMin(DbTaskData.COLUMN_CATEGORY, "MinCategory");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxCategory() {
      getQueryBuilder().addMax(DbTaskData.COLUMN_CATEGORY, "MaxCategory");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minActivatorName() {
      // The joiner's current responsible name column backs the deprecated activator aggregates.
      getQueryBuilder().addMin(joiner.colResponsibleName(), "MinActivatorName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxActivatorName() {
      getQueryBuilder().addMax(joiner.colResponsibleName(), "MaxActivatorName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minActivatorDisplayName() {
      getQueryBuilder().addMin(joiner.colResponsibleDisplayName(), "MinActivatorDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxActivatorDisplayName() {
      getQueryBuilder().addMax(joiner.colResponsibleDisplayName(), "MaxActivatorDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public ICustomFieldAggregationQuery customField() {
      return new CustomFieldAggregationQuery(this);
    }
  }

  /**
   * Joins the named field and adds one aggregate whose alias is the function name followed by the
   * field name. For example, minNumberField("amount") gives the alias Minamount. Each method
   * returns a new AggregationQuery so more aggregates can follow.
   */
  private static class CustomFieldAggregationQuery extends TaskQuery implements ICustomFieldAggregationQuery {
    private CustomFieldAggregationQuery(Query<ITask> parentQuery) {
      super(parentQuery);
    }

    @Override
    public AggregationQuery minStringField(String fieldName) {
      // The string field table is joined for fieldName before its value column is aggregated.
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_STRING, fieldName);
      getQueryBuilder().addMin(customFieldValueColumn, "Min" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery maxStringField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_STRING, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery minNumberField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      getQueryBuilder().addMin(customFieldValueColumn, "Min" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery maxNumberField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery avgNumberField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      getQueryBuilder().addAvg(customFieldValueColumn, "Avg" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery sumNumberField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      getQueryBuilder().addSum(customFieldValueColumn, "Sum" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery minTimestampField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      getQueryBuilder().addMin(customFieldValueColumn, "Min" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery maxTimestampField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery avgTimestampField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      getQueryBuilder().addAvg(customFieldValueColumn, "Avg" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery sumTimestampField(String fieldName) {
      var customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      getQueryBuilder().addSum(customFieldValueColumn, "Sum" + fieldName);
      return new AggregationQuery(this);
    }
  }

  /**
   * Unsupported for query instances.
   */
  @PublicAPI
  @Deprecated
  public <T> T toType(Class<T> clazz) {
    // Throws for every clazz, so a query object cannot be converted through this method.
    throw new UnsupportedOperationException("toType calls are not allowed in query instances.");
  }

  /**
   * The result of this method is the SQL of the super implementation, where the table placeholder
   * after FROM is replaced by IWA_Task.
   */
  @Override
  public String toString() {
    // Strings.CS matches case-sensitively and replaces every occurrence, so only the exact text
    // "FROM ? " with single spaces is rewritten. For example, "SELECT * FROM ? WHERE x" becomes
    // "SELECT * FROM IWA_Task WHERE x".
    String sql = super.toString();
    return Strings.CS.replace(sql, "FROM ? ", "FROM IWA_Task ");
  }

  /**
   * Priority filter contract. Equality takes one constant or null, the IN tests take arrays or
   * lists, and the null tests come from IColumnFilterQuery.
   */
  @PublicAPI
  public interface IWorkflowPriorityFilterQuery extends IColumnFilterQuery {

    @PublicAPI
    FilterLink isEqual(WorkflowPriority value);

    @PublicAPI
    FilterLink isNotEqual(WorkflowPriority value);

    @PublicAPI
    FilterLink isIn(WorkflowPriority... values);

    @PublicAPI
    FilterLink isIn(List<WorkflowPriority> values);

    @PublicAPI
    FilterLink isNotIn(WorkflowPriority... values);

    @PublicAPI
    FilterLink isNotIn(List<WorkflowPriority> values);
  }

  /**
   * Does not extend IColumnFilterQuery; it declares isNull and isNotNull itself. Values are
   * strings, which the implementations pass to the builder unchanged.
   */
  @PublicAPI
  public interface IUUIDColumnFilterQuery {

    @PublicAPI
    FilterLink isEqual(String value);

    @PublicAPI
    FilterLink isNull();

    @PublicAPI
    FilterLink isNotNull();

    @PublicAPI
    FilterLink isIn(String... values);

    @PublicAPI
    FilterLink isIn(List<String> values);

    @PublicAPI
    FilterLink isNotIn(String... values);

    @PublicAPI
    FilterLink isNotIn(List<String> values);
  }

  /**
   * Task state filter contract, with the same shape as the priority contract.
   */
  @PublicAPI
  public interface ITaskStateFilterQuery extends IColumnFilterQuery {

    @PublicAPI
    FilterLink isEqual(TaskState value);

    @PublicAPI
    FilterLink isNotEqual(TaskState value);

    @PublicAPI
    FilterLink isIn(TaskState... values);

    @PublicAPI
    FilterLink isIn(List<TaskState> values);

    @PublicAPI
    FilterLink isNotIn(TaskState... values);

    @PublicAPI
    FilterLink isNotIn(List<TaskState> values);
  }

  /**
   * Business state filter contract, with the same shape as the priority contract.
   */
  @PublicAPI
  public interface ITaskBusinessStateFilterQuery extends IColumnFilterQuery {

    @PublicAPI
    FilterLink isEqual(TaskBusinessState value);

    @PublicAPI
    FilterLink isNotEqual(TaskBusinessState value);

    @PublicAPI
    FilterLink isIn(TaskBusinessState... values);

    @PublicAPI
    FilterLink isIn(List<TaskBusinessState> values);

    @PublicAPI
    FilterLink isNotIn(TaskBusinessState... values);

    @PublicAPI
    FilterLink isNotIn(List<TaskBusinessState> values);
  }

  /**
   * Adds equality and ordering comparisons to the LIKE tests. The ordering comparisons are
   * deprecated here.
   */
  @PublicAPI
  public interface IStringColumnFilterQuery extends IPatternColumnFilterQuery {

    @PublicAPI
    FilterLink isEqual(String value);

    @PublicAPI
    FilterLink isNotEqual(String value);

    @PublicAPI
    FilterLink isEqualIgnoreCase(String value);

    @PublicAPI
    FilterLink isNotEqualIgnoreCase(String value);

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isGreaterThan(String value);

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isGreaterOrEqualThan(String value);

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isLowerThan(String value);

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isLowerOrEqualThan(String value);
  }

  /**
   * LIKE tests shared by the string, number, integer and clob contracts.
   */
  @PublicAPI
  public interface IPatternColumnFilterQuery extends IColumnFilterQuery {

    @PublicAPI
    FilterLink isLike(String value);

    @PublicAPI
    FilterLink isLikeIgnoreCase(String value);

    @PublicAPI
    FilterLink isNotLike(String value);

    @PublicAPI
    FilterLink isNotLikeIgnoreCase(String value);
  }

  /**
   * Return types differ by column. Enum-valued columns give EnumValueOrderByColumnQuery for
   * explicit value orders, and the deprecated activator entries give a column query that adds no
   * ordering in OrderByQuery.
   */
  @PublicAPI
  public interface IOrderByQueryColumns {

    @PublicAPI
    OrderByColumnQuery taskId();

    @PublicAPI
    OrderByColumnQuery caseId();

    @PublicAPI
    OrderByColumnQuery businessCaseId();

    @PublicAPI
    OrderByColumnQuery processModelId();

    @PublicAPI
    OrderByColumnQuery securitySystemId();

    @PublicAPI
    OrderByColumnQuery applicationId();

    @PublicAPI
    OrderByColumnQuery startTaskSwitchEventId();

    @PublicAPI
    OrderByColumnQuery endTaskSwitchEventId();

    @PublicAPI
    OrderByColumnQuery taskStartId();

    @PublicAPI
    OrderByColumnQuery taskEndId();

    @PublicAPI
    OrderByColumnQuery workerId();

    @PublicAPI
    OrderByColumnQuery workerUserName();

    @PublicAPI
    OrderByColumnQuery workerUserDisplayName();

    @PublicAPI
    OrderByColumnQuery workerSessionId();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    OrderByColumnQuery activatorId();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    OrderByColumnQuery activatorName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    OrderByColumnQuery activatorDisplayName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    OrderByColumnQuery originalActivatorId();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    OrderByColumnQuery originalActivatorName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    OrderByColumnQuery originalActivatorDisplayName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    OrderByColumnQuery expiryActivatorId();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    OrderByColumnQuery expiryActivatorName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    OrderByColumnQuery expiryActivatorDisplayName();

    @PublicAPI
    EnumValueOrderByColumnQuery<WorkflowPriority> expiryPriority();

    @PublicAPI
    OrderByColumnQuery expiryTimestamp();

    @PublicAPI
    OrderByColumnQuery expiryTaskStartElementPid();

    @PublicAPI
    OrderByColumnQuery isExpired();

    @PublicAPI
    OrderByColumnQuery expiredCreatorTaskId();

    @PublicAPI
    OrderByColumnQuery timeoutedCreatorIntrmdtEventId();

    @PublicAPI
    OrderByColumnQuery delayTimestamp();

    @PublicAPI
    EnumValueOrderByColumnQuery<TaskState> state();
    
    @PublicAPI
    EnumValueOrderByColumnQuery<TaskBusinessState> businessState();

    @PublicAPI
    OrderByColumnQuery requestPath();

    @PublicAPI
    OrderByColumnQuery name();

    @Deprecated
    @PublicAPI
    OrderByColumnQuery description();

    @PublicAPI
    EnumValueOrderByColumnQuery<WorkflowPriority> priority();

    @PublicAPI
    EnumValueOrderByColumnQuery<WorkflowPriority> originalPriority();

    @PublicAPI
    OrderByColumnQuery startTimestamp();

    @PublicAPI
    OrderByColumnQuery endTimestamp();

    @PublicAPI
    OrderByColumnQuery modifiedTimestamp();

    @PublicAPI
    OrderByColumnQuery businessCalendar();

    @PublicAPI
    OrderByColumnQuery workingTime();

    @PublicAPI
    OrderByColumnQuery businessRuntime();

    @PublicAPI
    OrderByColumnQuery failedTimeoutTimestamp();

    @PublicAPI
    OrderByColumnQuery numberOfFailures();

    @PublicAPI
    OrderByColumnQuery numberOfResumes();

    @PublicAPI
    OrderByColumnQuery category();

    @PublicAPI
    OrderByColumnQuery isUpdatedOnStart();

    @PublicAPI
    OrderByColumnQuery isOffline();

    @PublicAPI
    OrderByColumnQuery languageId();

    @PublicAPI
    ICustomFieldOrderBy customField();
  }

  /**
   * Comparisons on any Number. There are no IN tests here; those are declared on
   * IIntegerColumnFilterQuery.
   */
  @PublicAPI
  public interface INumberColumnFilterQuery extends IPatternColumnFilterQuery {

    @PublicAPI
    FilterLink isEqual(Number value);

    @PublicAPI
    FilterLink isNotEqual(Number value);

    @PublicAPI
    FilterLink isGreaterThan(Number value);

    @PublicAPI
    FilterLink isGreaterOrEqualThan(Number value);

    @PublicAPI
    FilterLink isLowerThan(Number value);

    @PublicAPI
    FilterLink isLowerOrEqualThan(Number value);
  }

  /**
   * Each comparison comes in int and long form, and the IN tests take long arrays or Long lists.
   */
  @PublicAPI
  public interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery {

    @PublicAPI
    FilterLink isEqual(int value);

    @PublicAPI
    FilterLink isEqual(long value);

    @PublicAPI
    FilterLink isNotEqual(int value);

    @PublicAPI
    FilterLink isNotEqual(long value);

    @PublicAPI
    FilterLink isGreaterThan(int value);

    @PublicAPI
    FilterLink isGreaterThan(long value);

    @PublicAPI
    FilterLink isGreaterOrEqualThan(int value);

    @PublicAPI
    FilterLink isGreaterOrEqualThan(long value);

    @PublicAPI
    FilterLink isLowerThan(int value);

    @PublicAPI
    FilterLink isLowerThan(long value);

    @PublicAPI
    FilterLink isLowerOrEqualThan(int value);

    @PublicAPI
    FilterLink isLowerOrEqualThan(long value);

    @PublicAPI
    FilterLink isIn(long... values);

    @PublicAPI
    FilterLink isIn(List<Long> values);

    @PublicAPI
    FilterLink isNotIn(long... values);

    @PublicAPI
    FilterLink isNotIn(List<Long> values);
  }

  /**
   * Each method returns the GroupByQuery, so further grouping columns can be chained.
   */
  @PublicAPI
  public interface IGroupByQueryColumns {

    /**
     * Do not group by 'Task ID' column.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery taskId();

    @PublicAPI
    GroupByQuery caseId();

    @PublicAPI
    GroupByQuery businessCaseId();

    @PublicAPI
    GroupByQuery processModelId();

    @PublicAPI
    GroupByQuery securitySystemId();

    @PublicAPI
    GroupByQuery applicationId();

    @PublicAPI
    GroupByQuery startTaskSwitchEventId();

    @PublicAPI
    GroupByQuery endTaskSwitchEventId();

    @PublicAPI
    GroupByQuery taskStartId();

    @PublicAPI
    GroupByQuery taskEndId();

    @PublicAPI
    GroupByQuery workerId();

    @PublicAPI
    GroupByQuery workerUserName();

    @PublicAPI
    GroupByQuery workerUserDisplayName();

    @PublicAPI
    GroupByQuery workerSessionId();

    @PublicAPI
    GroupByQuery responsibleId();

    /**
     * @deprecated Use {@link #responsibleId()} instead.
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery activatorId();

    @PublicAPI
    GroupByQuery responsibleName();

    /**
     * @deprecated Use {@link #responsibleName()} instead.
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery activatorName();

    @PublicAPI
    GroupByQuery responsibleDisplayName();

    /**
     * @deprecated Use {@link #responsibleDisplayName()} instead.
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery activatorDisplayName();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery originalActivatorId();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery originalActivatorName();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery originalActivatorDisplayName();

    @PublicAPI
    GroupByQuery expiryResponsibleId();

    /**
     * @deprecated Use {@link #expiryResponsibleId()} instead.
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery expiryActivatorId();

    @PublicAPI
    GroupByQuery expiryResponsibleName();

    /**
     * @deprecated Use {@link #expiryResponsibleName()} instead.
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery expiryActivatorName();

    @PublicAPI
    GroupByQuery expiryResponsibleDisplayName();

    /**
     * @deprecated Use {@link #expiryResponsibleDisplayName()} instead.
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery expiryActivatorDisplayName();

    @PublicAPI
    GroupByQuery expiryPriority();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery expiryTimestamp();

    @PublicAPI
    GroupByQuery expiryTaskStartElementPid();

    @PublicAPI
    GroupByQuery isExpired();

    @PublicAPI
    GroupByQuery expiredCreatorTaskId();

    @PublicAPI
    GroupByQuery timeoutedCreatorIntrmdtEventId();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery delayTimestamp();

    @PublicAPI
    GroupByQuery state();
    
    @PublicAPI
    GroupByQuery businessState();

    @PublicAPI
    GroupByQuery requestPath();

    @PublicAPI
    GroupByQuery name();

    @PublicAPI
    GroupByQuery description();

    @PublicAPI
    GroupByQuery priority();

    @PublicAPI
    GroupByQuery originalPriority();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery startTimestamp();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery endTimestamp();

    @PublicAPI
    GroupByQuery businessCalendar();

    @PublicAPI
    GroupByQuery workingTime();

    @PublicAPI
    GroupByQuery businessRuntime();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    GroupByQuery failedTimeoutTimestamp();

    @PublicAPI
    GroupByQuery numberOfFailures();

    @PublicAPI
    GroupByQuery numberOfResumes();

    @PublicAPI
    GroupByQuery category();

    @PublicAPI
    GroupByQuery isUpdatedOnStart();

    @PublicAPI
    GroupByQuery isOffline();

    @PublicAPI
    GroupByQuery languageId();

    @PublicAPI
    ICustomFieldGroupBy customField();
  }

  /**
   * Combines the column choices with the link operators; it is the type that where() returns.
   */
  @PublicAPI
  public interface IFilterQuery extends IFilterableColumns, IFilterLink {}

  /**
   * The no-argument operators continue with a FilterQuery for the next filter, while the TaskQuery
   * overloads take a whole subquery and return a link.
   */
  @PublicAPI
  public interface IFilterLink {

    @PublicAPI
    FilterQuery and();

    @PublicAPI
    FilterLink and(TaskQuery subQuery);

    @PublicAPI
    FilterQuery andOverall();

    @PublicAPI
    FilterLink andOverall(TaskQuery subQuery);

    @PublicAPI
    FilterQuery or();

    @PublicAPI
    FilterLink or(TaskQuery subQuery);
  }

  /**
   * Range comparisons take a Date, and the equality forms are deprecated here.
   */
  @PublicAPI
  public interface IDateColumnFilterQuery extends IColumnFilterQuery {

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    FilterLink isEqual(Date value);

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    FilterLink isNotEqual(Date value);

    @PublicAPI
    FilterLink isGreaterThan(Date value);

    @PublicAPI
    FilterLink isGreaterOrEqualThan(Date value);

    @PublicAPI
    FilterLink isLowerThan(Date value);

    @PublicAPI
    FilterLink isLowerOrEqualThan(Date value);
  }

  /**
   * Number and string fields allow an explicit value order, while timestamp fields do not.
   */
  @PublicAPI
  public interface ICustomFieldOrderBy {

    @PublicAPI
    StringValueOrderByColumnQuery stringField(String fieldName);

    @PublicAPI
    LongValueOrderByColumnQuery numberField(String fieldName);

    @PublicAPI
    OrderByColumnQuery timestampField(String fieldName);
  }

  /**
   * Each method joins one named field and returns a GroupByQuery for further grouping.
   */
  @PublicAPI
  public interface ICustomFieldGroupBy {

    @PublicAPI
    GroupByQuery stringField(String fieldName);

    @PublicAPI
    GroupByQuery numberField(String fieldName);

    @PublicAPI
    GroupByQuery timestampField(String fieldName);
  }

  /**
   * Named-field filters join the field into the query, while the any-field filters test all fields
   * of one type through a subquery.
   */
  @PublicAPI
  public interface ICustomFieldFilterQuery {

    @PublicAPI
    IStringColumnFilterQuery stringField(String fieldName);

    @PublicAPI
    IStringColumnFilterQuery anyStringField();

    @PublicAPI
    IStringColumnFilterQuery textField(String fieldName);

    @PublicAPI
    INumberColumnFilterQuery numberField(String fieldName);

    @PublicAPI
    INumberColumnFilterQuery anyNumberField();

    @PublicAPI
    IDateColumnFilterQuery timestampField(String fieldName);

    @PublicAPI
    IDateColumnFilterQuery anyTimestampField();
  }

  /**
   * Aggregates over one named custom field. CustomFieldAggregationQuery builds each alias from the
   * function name and the field name.
   */
  @PublicAPI interface ICustomFieldAggregationQuery {

    @Deprecated(forRemoval = true, since = "13.1")
    AggregationQuery minStringField(String fieldName);

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery maxStringField(String fieldName);

    @PublicAPI
    AggregationQuery minNumberField(String fieldName);

    @PublicAPI
    AggregationQuery maxNumberField(String fieldName);

    @PublicAPI
    AggregationQuery avgNumberField(String fieldName);

    @PublicAPI
    AggregationQuery sumNumberField(String fieldName);

    AggregationQuery minTimestampField(String fieldName);

    @PublicAPI
    AggregationQuery maxTimestampField(String fieldName);

    /**
     * @deprecated use {@link #minTimestampField(String)} instead.
     */
    @PublicAPI
    @Deprecated(forRemoval = true, since = "13.1")
    AggregationQuery avgTimestampField(String fieldName);

    /**
     * @deprecated use {@link #minTimestampField(String)} instead.
     */
    @PublicAPI
    @Deprecated(forRemoval = true, since = "13.1")
    AggregationQuery sumTimestampField(String fieldName);
  }

  /**
   * Null tests shared by the typed column filters; ColumnFilterQuery implements them.
   */
  @PublicAPI
  public interface IColumnFilterQuery {

    @PublicAPI
    FilterLink isNull();

    @PublicAPI
    FilterLink isNotNull();
  }

  /**
   * Adds nothing to the pattern contract, so clob columns support LIKE and null tests only.
   */
  @PublicAPI
  public interface IClobColumnFilterQuery extends IPatternColumnFilterQuery {}

  /**
   * Equality on a Boolean column, with null allowed as a value.
   */
  @PublicAPI
  public interface IBooleanColumnFilterQuery extends IColumnFilterQuery {

    @PublicAPI
    FilterLink isEqual(Boolean value);

    @PublicAPI
    FilterLink isNotEqual(Boolean value);
  }

  /**
   * Each method adds one aggregate expression and returns the AggregationQuery so more can be
   * chained.
   */
  @PublicAPI
  public interface IAggregationQuery {

    @PublicAPI
    AggregationQuery countRows();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minTaskId();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxTaskId();

    @PublicAPI
    @Deprecated(forRemoval = true, since = "13.1.0")
    AggregationQuery minWorkerUserName();

    @PublicAPI
    @Deprecated(forRemoval = true, since = "13.1.0")
    AggregationQuery maxWorkerUserName();

    @PublicAPI
    @Deprecated(forRemoval = true, since = "13.1.0")
    AggregationQuery minWorkerUserDisplayName();

    @PublicAPI
    @Deprecated(forRemoval = true, since = "13.1.0")
    AggregationQuery maxWorkerUserDisplayName();

    @PublicAPI
    @Deprecated(forRemoval = true, since = "13.1.0")
    AggregationQuery sumWorkerSessionId();

    @PublicAPI
    @Deprecated(forRemoval = true, since = "13.1.0")
    AggregationQuery avgWorkerSessionId();

    @PublicAPI
    @Deprecated(forRemoval = true, since = "13.1.0")
    AggregationQuery minWorkerSessionId();

    @PublicAPI
    @Deprecated(forRemoval = true, since = "13.1.0")
    AggregationQuery maxWorkerSessionId();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery minOriginalActivatorName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery maxOriginalActivatorName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery minOriginalActivatorDisplayName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery maxOriginalActivatorDisplayName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery minExpiryActivatorName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery maxExpiryActivatorName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery minExpiryActivatorDisplayName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery maxExpiryActivatorDisplayName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery avgExpiryTimestamp();

    @PublicAPI
    AggregationQuery minExpiryTimestamp();

    @PublicAPI
    AggregationQuery maxExpiryTimestamp();

    @Deprecated
    @PublicAPI
    AggregationQuery minExpiryTaskStartElementPid();

    @Deprecated
    @PublicAPI
    AggregationQuery maxExpiryTaskStartElementPid();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery avgDelayTimestamp();

    @PublicAPI
    AggregationQuery minDelayTimestamp();

    @PublicAPI
    AggregationQuery maxDelayTimestamp();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery minRequestPath();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery maxRequestPath();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery minName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery maxName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery avgStartTimestamp();

    @PublicAPI
    AggregationQuery minStartTimestamp();

    @PublicAPI
    AggregationQuery maxStartTimestamp();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery avgEndTimestamp();

    @PublicAPI
    AggregationQuery minEndTimestamp();

    @PublicAPI
    AggregationQuery maxEndTimestamp();

    @PublicAPI
    AggregationQuery minModifiedTimestamp();

    @PublicAPI
    AggregationQuery maxModifiedTimestamp();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery minBusinessCalendar();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery maxBusinessCalendar();

    @PublicAPI
    AggregationQuery sumWorkingTime();

    @PublicAPI
    AggregationQuery avgWorkingTime();

    @PublicAPI
    AggregationQuery minWorkingTime();

    @PublicAPI
    AggregationQuery maxWorkingTime();

    @PublicAPI
    AggregationQuery sumBusinessRuntime();

    @PublicAPI
    AggregationQuery avgBusinessRuntime();

    @PublicAPI
    AggregationQuery minBusinessRuntime();

    @PublicAPI
    AggregationQuery maxBusinessRuntime();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery avgFailedTimeoutTimestamp();

    @PublicAPI
    AggregationQuery minFailedTimeoutTimestamp();

    @PublicAPI
    AggregationQuery maxFailedTimeoutTimestamp();

    @PublicAPI
    AggregationQuery sumNumberOfFailures();

    @PublicAPI
    AggregationQuery avgNumberOfFailures();

    @PublicAPI
    AggregationQuery minNumberOfFailures();

    @PublicAPI
    AggregationQuery maxNumberOfFailures();

    @PublicAPI
    AggregationQuery sumNumberOfResumes();

    @PublicAPI
    AggregationQuery avgNumberOfResumes();

    @PublicAPI
    AggregationQuery minNumberOfResumes();

    @PublicAPI
    AggregationQuery maxNumberOfResumes();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery minCategory();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery maxCategory();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery minActivatorName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery maxActivatorName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery minActivatorDisplayName();

    @Deprecated(forRemoval = true, since = "13.1")
    @PublicAPI
    AggregationQuery maxActivatorDisplayName();

    @PublicAPI
    ICustomFieldAggregationQuery customField();
  }
}
