package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.query.impl.TaskQueryImpl;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;

import java.util.List;

/**
 * <p>
 * Creates queries against Tasks (a synchronous communication request of a {@link ICase} that participants can work
 * on).
 * </p>
 * <p>
 * See the full capabilities of {@link Query} and of its top level interface {@link IQuery} against specific attributes of
 * {@link ITask}
 * </p>
 * 
 * @see WorkflowQuery
 * @see IWorkflowContext#taskQuery()
 * @see IUser
 * @see IRole
 * @see ITask
 * @see ITaskQueryResult
 */
@PublicAPI
public interface TaskQuery extends Query<ITask>
{
  /**
   * Creates a new empty query
   * 
   * @return a new empty {@link TaskQuery}
   */
  @PublicAPI
  static TaskQuery create()
  {
    return TaskQueryImpl.create();
  }
  
  static TaskQuery create(IQueryExecutor<ITask> executor)
  {
    return TaskQueryImpl.create(executor);
  }

  /**
   * Get the executor of this query
   * @return this as executor
   */
  @PublicAPI
  IFluentQueryExecutor<ITask> executor();
  
  @PublicAPI
  IAggregationQuery aggregate();
  
  @PublicAPI
  IGroupByQueryColumns groupBy();
  
  @PublicAPI
  IOrderByQueryColumns orderBy();
  
  @PublicAPI
  IFilterQuery where();
  
  @PublicAPI
  public static interface IUUIDColumnFilterQuery
  {
    /**
     * <p>
     * The task UUID should match the UUID string
     * </p>
     * <p>
     * This matching can be case sensitive
     * </p>
     */
    @PublicAPI
    FilterLink isEqual(String businessId);
    
    @PublicAPI
    FilterLink isNull();
    
    @PublicAPI
    FilterLink isNotNull();

    /**
     * <p>
     * the task UUID should match one of the UUID string in the given values. This kind of
     * condition is called IN subquery.
     * </p>
     * <p>
     * This matching can be case sensitive
     * </p>
     */
    @PublicAPI
    FilterLink isIn(String... securityIds);

    /**
     * see {@link #isIn(String...)}
     */
    @PublicAPI
    FilterLink isIn(List<String> businessIds);

    /**
     * <p>
     * The task UUID should not match any one of the UUID string in the given values.
     * This kind of condition is called NOT IN
     * subquery.
     * </p>
     * <p>
     * This matching can be case sensitive
     * </p>
     */
    @PublicAPI
    FilterLink isNotIn(String... securityIds);

    /**
     * see {@link #isNotIn(String...)}
     */
    @PublicAPI
    FilterLink isNotIn(List<String> businessIds);
  }
  
  @PublicAPI
  public static interface INumberColumnFilterQuery
          extends
            IPatternColumnFilterQuery
  {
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
  
  @PublicAPI
  public static interface ITaskBusinessStateFilterQuery
          extends
            IColumnFilterQuery
  {
    @PublicAPI
    FilterLink isEqual(TaskBusinessState businessState);
    
    @PublicAPI
    FilterLink isNotEqual(TaskBusinessState businessState);
    
    @PublicAPI
    FilterLink isIn(TaskBusinessState... businessStates);

    @PublicAPI
    FilterLink isIn(List<TaskBusinessState> businessStates);

    @PublicAPI
    FilterLink isNotIn(TaskBusinessState... businessStates);

    @PublicAPI
    FilterLink isNotIn(List<TaskBusinessState> businessStates);
  }
  
  @PublicAPI
  public static interface IStringColumnFilterQuery
          extends
            IPatternColumnFilterQuery
  {
    @PublicAPI
    FilterLink isEqual(String value);
    
    @PublicAPI
    FilterLink isEqualIgnoreCase(String value);
    
    @PublicAPI
    FilterLink isNotEqual(String value);
    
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

  @PublicAPI
  public static interface IPatternColumnFilterQuery
          extends
            IColumnFilterQuery
  {
    @PublicAPI
    FilterLink isLike(String pattern);

    @PublicAPI
    FilterLink isLikeIgnoreCase(String pattern);

    @PublicAPI
    FilterLink isNotLike(String pattern);

    @PublicAPI
    FilterLink isNotLikeIgnoreCase(String pattern);
  }
  
  @PublicAPI
  public static interface IGroupByQueryColumns
  {
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery taskId();

    @PublicAPI
    GroupByQuery caseId();

    @PublicAPI
    GroupByQuery businessCaseId();
    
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
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery activatorId();
    
    @PublicAPI
    GroupByQuery responsibleName();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery activatorName();
    
    @PublicAPI
    GroupByQuery responsibleDisplayName();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery activatorDisplayName();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery originalActivatorId();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery originalActivatorName();

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery originalActivatorDisplayName();

    @PublicAPI
    GroupByQuery expiryResponsibleId();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery expiryActivatorId();
    
    @PublicAPI
    GroupByQuery expiryResponsibleName();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery expiryActivatorName();
    
    @PublicAPI
    GroupByQuery expiryResponsibleDisplayName();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery expiryActivatorDisplayName();
    
    @PublicAPI
    GroupByQuery expiryPriority();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery expiryTimestamp();
    
    @PublicAPI
    GroupByQuery expiryTaskStartElementPid();
        
    @PublicAPI
    GroupByQuery isExpired();
    
    @PublicAPI
	  GroupByQuery expiredCreatorTaskId();
    
    @PublicAPI
	  GroupByQuery timeoutedCreatorIntrmdtEventId();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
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
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery startTimestamp();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery endTimestamp();
    
    @PublicAPI
    GroupByQuery businessCalendar();
    
    @PublicAPI
    GroupByQuery workingTime();
    
    @PublicAPI
    GroupByQuery businessRuntime();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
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
	  public GroupByQuery isOffline();


    @PublicAPI
	  public GroupByQuery languageId();
    
    /**
     * Indicates that the query results should be grouped by a custom field
     * 
     * @return the next operation on this query
     */
    @PublicAPI
    ICustomFieldGroupBy customField();
    
  }
  
  @PublicAPI
  public static interface IFilterableColumns
  {
    /**
     * <p>
     * This would connect the TaskQuery with the CaseQuery using "Case 1:n Task" relation
     * </p>
     * 
     * @param queryForEmbeddedCaseQuery
     * @return FilterLink
     */
    @PublicAPI
    FilterLink cases(CaseQuery queryForEmbeddedCaseQuery);

    /**
     * <p>
     * This would connect the TaskQuery with the CaseQuery using "StartTask 1:1 Case" relation
     * </p>
     * 
     * @param queryForEmbeddedCaseQuery
     * @return FilterLink
     */
    @PublicAPI
    FilterLink haveTriggeredCases(CaseQuery queryForEmbeddedCaseQuery);
    
    /**
     * <p>
     * This task should be involved in the given security member As a responsible.
     * </p>
     * <p>
     * That is, the passed Security Member is a user and he is the worker of the task OR if the member is a role, it is
     * the responsible role of the task OR a sub role of it.
     * </p>
     *
     * @param member
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink isInvolved(ISecurityMember member);
    
    /**
     * <p>
     * This task should be involved in user or role in the current security context.
     * </p>
     * <p>
     * That is, the passed Security Member is a user and it the worker of the task OR if the member is a role, it is the
     * responsible role of the task OR a sub role of it.
     * </p>
     *
     * @param name
     *          user or role name
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink isInvolved(String name);
    
    /**
     * @see #isInvolved(ISecurityMember)
     * @see #isInvolved(String, String)
     * @param name
     * @param securitySystem
     * @return the selector link to build other filters having "and" junction
     * @deprecated Since v13.1.0 This method is deprecated and will be removed in the future. Use {@link #isInvolved(String)} instead.
     * Migration guide: Remove the securitySystem parameter from the method call.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isInvolved(String name, String securitySystem);
    
    /**
     * <p>
     * This task should be involved in user in the current security context.
     * </p>
     * <p>
     * That is, the passed Security Member is a user and it is is the worker of the task as responsible.
     * </p>
     * @param name
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink userIsInvolved(String name);
    
    /**
     * @see #userIsInvolved(String)
     * @see #userIsInvolved(String, String)
     * @param name
     * @param securitySystem
     * @return the selector link to build other filters having "and" junction
     * @deprecated Since v13.1.0 This method is deprecated and will be removed in the future. Use {@link #userIsInvolved(String)} instead.
     * Migration guide: Remove the securitySystem parameter from the method call.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink userIsInvolved(String name, String securitySystem);
    
    /**
     * <p>
     * This task should be involved in user in the current security context. Or in one of the roles of the user.
     * </p>
     * <p>
     * That is, the passed Security Member is a user and it is is the worker of the task as responsible.
     * </p>
     * @param name
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink userOrHisRolesAreInvolved(String name);
    
    /**
     * @see #userOrHisRolesAreInvolved(String)
     * @see #userOrHisRolesAreInvolved(String, String)
     * @param name
     * @param securitySystem
     * @return the selector link to build other filters having "and" junction
     * @deprecated Since v13.1.0 This method is deprecated and will be removed in the future. Use {@link #userOrHisRolesAreInvolved(String)} instead.
     * Migration guide: Remove the securitySystem parameter from the method call.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink userOrHisRolesAreInvolved(String name, String securitySystem);
    
    /**
     * <p>
     * This task should be involved in the role in the current security context.
     * </p>
     * <p>
     * That is, the passed Security Member is a role and responsible role of the task OR a sub role of it.
     * </p>
     * @param name
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink roleIsInvolved(String name);
    
    /**
     * @see #roleIsInvolved(String)
     * @see #roleIsInvolved(String, String)
     * @param name
     * @param securitySystem
     * @return the selector link to build other filters having "and" junction
     * @deprecated Since v13.1.0 This method is deprecated and will be removed in the future. Use {@link #roleIsInvolved(String)} instead.
     * Migration guide: Remove the securitySystem parameter from the method call.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink roleIsInvolved(String name, String securitySystem);
    
    /**
     * <p>
     * This task should be involved as a responsible in the current security member, in a current securit context.
     * </p>
     * <p>
     * This would do the same as the {@link #isInvolved(ISecurityMember)} but passing the current security
     * member without the need to obtain it from the current Ivy Security Context.
     * </p>
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink currentUserIsInvolved();
    
    /**
     * <p>
     * This task should be involved in user or his roles in the current security context.
     * </p>
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink currentUserOrHisRolesAreInvolved();
    
    /**
     * <p>
     * This task should be involved using the provided role instead of the responsible of the task. This would include
     * the subroles of the provided role.
     * </p>
     * @param role
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink roleIsInvolved(IRole role);
    
    /**
     * <p>
     * This task should be involved using the provided user instead of the responsible of the task.
     * </p>
     * @param user
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink userIsInvolved(IUser user);
    
    /**
     * <p>
     * This query should include the tasks where directly the provided user and all its roles and subroles can work on.
     * </p>
     * @param user
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink userOrHisRolesAreInvolved(IUser user);
    
    /**
     * <p>
     * The tasks that this member can work on immediately without the need to delegate them
     * </p>
     * @param member
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink canWorkOn(ISecurityMember member);
    
    /**
     * <p>
     * The tasks that a user or role in the current security context can work on immediately without the need to delegate them
     * </p>
     * @param name
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink canWorkOn(String name);
    
    /**
     * @see #canWorkOn(String)
     * @param name
     * @param securitySystem
     * 
     * @return the selector link to build other filters having "and" junction
     * @deprecated Since v13.1.0 This method is deprecated and will be removed in the future. Use {@link #canWorkOn(String)} instead.
     * Migration guide: Remove the securitySystem parameter from the method call.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink canWorkOn(String name, String securitySystem);
    
    /**
     * <p>
     * The tasks that current user can work on immediately without the need to delegate them
     * </p>
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink currentUserCanWorkOn();
    
    /**
     * <p>
     * The tasks that a certain security member has worked on.
     * </p>
     * @param member
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink hasWorkedOn(ISecurityMember member);
    
    /**
     * <p>
     * The tasks that a user or role in the current security context has worked on.
     * </p>
     * @param name
     * 
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink hasWorkedOn(String name);
    
    /**
     * @see #hasWorkedOn(String)
     * @param name
     * @param securitySystem
     * 
     * @return the selector link to build other filters having "and" junction
     * @deprecated Since v13.1.0 This method is deprecated and will be removed in the future. Use {@link #hasWorkedOn(String)} instead.
     * Migration guide: Remove the securitySystem parameter from the method call.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink hasWorkedOn(String name, String securitySystem);
    
    /**
     * <p>
     * The tasks that the current user has worked on.
     * </p>
     * @return the selector link to build other filters having "and" junction
     */
    @PublicAPI
    FilterLink currentUserHasWorkedOn();

		/**
		 * Return a boolean filter with the ivy engine. Allows to filter against a Boolean return by an ivy engine method
		 * @return an {@link IBoolFilterQuery}
		 */
    @PublicAPI
    IBoolFilterQuery responsibleAvailable();
    
		/**
		 * Return a boolean filter with the ivy engine. Allows to filter against a Boolean return by an ivy engine method
		 * @return an {@link IBoolFilterQuery}
		 */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    default IBoolFilterQuery activatorAvailable() {
    	return responsibleAvailable();
    }   
    
		/**
		 * Indicates that the query results should be filtered with
		 * a custom field
		 * @return the custom field filter query
		 */
    @PublicAPI
    ICustomFieldFilterQuery customField();

    @PublicAPI
    FilterQuery not(TaskQuery query);

    @PublicAPI
    IIntegerColumnFilterQuery taskId();

    @PublicAPI
    IUUIDColumnFilterQuery uuid();

    @PublicAPI
    IIntegerColumnFilterQuery caseId();

    @PublicAPI
    IIntegerColumnFilterQuery businessCaseId();
    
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
    
    @PublicAPI
    IUUIDColumnFilterQuery responsibleId();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    IStringColumnFilterQuery activatorId();
    
    @PublicAPI
    IStringColumnFilterQuery responsibleName();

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

    @PublicAPI
    IWorkflowPriorityFilterQuery expiryPriority();
    
    @PublicAPI
    IDateColumnFilterQuery expiryTimestamp();
    
    @PublicAPI
    IStringColumnFilterQuery expiryTaskStartElementPid();
        
    @PublicAPI
    IBooleanColumnFilterQuery isExpired();
    
    @PublicAPI
	  public IIntegerColumnFilterQuery expiredCreatorTaskId();
    
    @PublicAPI
	  public IIntegerColumnFilterQuery timeoutedCreatorIntrmdtEventId();
    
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
    public IBooleanColumnFilterQuery isOffline();
    
    @PublicAPI
    public IIntegerColumnFilterQuery languageId();
    
  }

  @PublicAPI
  public static interface IFilterQuery extends IFilterableColumns, IFilterLink {}

  @PublicAPI
  public static interface IFilterLink
  {
    @PublicAPI
    FilterQuery and();

    @PublicAPI
    FilterLink and(TaskQuery query);

    @PublicAPI
    FilterQuery andOverall();

    @PublicAPI
    FilterLink andOverall(TaskQuery query);

    @PublicAPI
    FilterQuery or();

    @PublicAPI
    FilterLink or(TaskQuery query);
  }
  
  @PublicAPI
  public static interface IDateColumnFilterQuery
          extends
            IColumnFilterQuery
  {
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isEqual(java.util.Date date);

    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isNotEqual(java.util.Date date);

    @PublicAPI
    FilterLink isGreaterThan(java.util.Date date);

    @PublicAPI
    FilterLink isGreaterOrEqualThan(java.util.Date date);

    @PublicAPI
    FilterLink isLowerThan(java.util.Date date);

    @PublicAPI
    FilterLink isLowerOrEqualThan(java.util.Date date);
    
  }
  
  /**
   * Allows to return multiple boolean queries after selecting the boolean column to filter Example of use
   * 
   * <pre>{@code
   * query.where().activatorAvailable().isTrue()
   * }</pre>
   * 
   */
  @PublicAPI
  public static interface IBoolFilterQuery
  {

    /**
     * The boolean value of the column is {@code false}
     * @return a filter link
     */
    @PublicAPI
    default FilterLink isFalse() {
    	return this.is(false);
    }
    
    /**
     * The boolean value of the column is {@code true}
     * @return a filter link
     */
    @PublicAPI
    default FilterLink isTrue() {
    	return this.is(true);
    }
    
    /**
     * The boolean value of the column is {@code value}
     * @param value
     * @return a filter link
     */
    @PublicAPI
    FilterLink is(boolean value);
    
  }
  
  @PublicAPI
  public static interface IBooleanColumnFilterQuery
          extends
            IColumnFilterQuery
  {
    @PublicAPI
    FilterLink isEqual(Boolean value);
    
    @PublicAPI
    FilterLink isNotEqual(Boolean value);
    
  }
  
  @PublicAPI
  public static interface IColumnFilterQuery
  {
    @PublicAPI
    FilterLink isNull();

    @PublicAPI
    FilterLink isNotNull();

  }
  
  @PublicAPI
  public static interface IClobColumnFilterQuery
          extends
            IPatternColumnFilterQuery
  {
  }
  
  @PublicAPI
  public static interface IAggregationQuery
  {
    
    @PublicAPI
    AggregationQuery countRows();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minTaskId();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxTaskId();
    
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    AggregationQuery minWorkerUserName();
    
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxWorkerUserName();
    
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    AggregationQuery minWorkerUserDisplayName();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    AggregationQuery maxWorkerUserDisplayName();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    AggregationQuery sumWorkerSessionId();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    AggregationQuery avgWorkerSessionId();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    AggregationQuery minWorkerSessionId();

    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    AggregationQuery maxWorkerSessionId();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery minOriginalActivatorName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery maxOriginalActivatorName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery minOriginalActivatorDisplayName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery maxOriginalActivatorDisplayName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery minExpiryActivatorName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery maxExpiryActivatorName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery minExpiryActivatorDisplayName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery maxExpiryActivatorDisplayName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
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
    
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery avgDelayTimestamp();

    @PublicAPI
    AggregationQuery minDelayTimestamp();

    @PublicAPI
    AggregationQuery maxDelayTimestamp();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery minRequestPath();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery maxRequestPath();
    
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery minName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery maxName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery avgStartTimestamp();

    @PublicAPI
    AggregationQuery minStartTimestamp();

    @PublicAPI
    AggregationQuery maxStartTimestamp();
    
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery avgEndTimestamp();

    @PublicAPI
    AggregationQuery minEndTimestamp();

    @PublicAPI
    AggregationQuery maxEndTimestamp();

    @PublicAPI
    AggregationQuery minModifiedTimestamp();

    @PublicAPI
    AggregationQuery maxModifiedTimestamp();
        
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery minBusinessCalendar();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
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
    
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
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

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery minCategory();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery maxCategory();
    
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery minActivatorName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery maxActivatorName();
    
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery minActivatorDisplayName();

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery maxActivatorDisplayName();
        
    @PublicAPI
    ICustomFieldAggregationQuery customField();

  }
  
  /**
	 * Aggregations on custom fields, each taking the name of the custom field
	 */
  @PublicAPI
  public static interface ICustomFieldAggregationQuery 
  {
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery minStringField(String fieldName);

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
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

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery avgTimestampField(String fieldName);

    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    AggregationQuery sumTimestampField(String fieldName);

  }

  @PublicAPI
  public static interface ICustomFieldFilterQuery
  {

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
  
  @PublicAPI
  public static interface ITaskStateFilterQuery
          extends
            IColumnFilterQuery
  {
    @PublicAPI
    FilterLink isEqual(TaskState state);
    
    @PublicAPI
    FilterLink isNotEqual(TaskState state);
    
    @PublicAPI
    FilterLink isIn(TaskState... states);

    @PublicAPI
    FilterLink isIn(List<TaskState> states);

    @PublicAPI
    FilterLink isNotIn(TaskState... states);

    @PublicAPI
    FilterLink isNotIn(List<TaskState> states);
  }
  
  @PublicAPI
  public static interface IWorkflowPriorityFilterQuery extends IColumnFilterQuery {
    @PublicAPI
    FilterLink isEqual(WorkflowPriority priority);
    
    @PublicAPI
    FilterLink isNotEqual(WorkflowPriority priority);
    
    @PublicAPI
    FilterLink isIn(WorkflowPriority... priorities);

    @PublicAPI
    FilterLink isIn(List<WorkflowPriority> priorities);

    @PublicAPI
    FilterLink isNotIn(WorkflowPriority... priorities);

    @PublicAPI
    FilterLink isNotIn(List<WorkflowPriority> priorities);
  }
  
  @PublicAPI
  public static interface IIntegerColumnFilterQuery
          extends
            IPatternColumnFilterQuery
  {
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
    FilterLink isIn(long... ids);

    @PublicAPI
    FilterLink isIn(List<Long> ids);

    @PublicAPI
    FilterLink isNotIn(long... ids);

    @PublicAPI
    FilterLink isNotIn(List<Long> ids);
  }
  
  /**
   * Takes a custom field name and indicates that the query results should be grouped for that field
   */
  @PublicAPI
  public static interface ICustomFieldGroupBy
  {

    @PublicAPI
    GroupByQuery stringField(String fieldName);

    @PublicAPI
    GroupByQuery numberField(String fieldName);

    @PublicAPI
    GroupByQuery timestampField(String fieldName);

  }

  @PublicAPI
  public static interface IOrderByQueryColumns
  {
    @PublicAPI
    OrderByColumnQuery taskId();

    @PublicAPI
    OrderByColumnQuery caseId();
    
    @PublicAPI
    OrderByColumnQuery businessCaseId();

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
    
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    OrderByColumnQuery activatorId();
    
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    OrderByColumnQuery activatorName();
    
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    OrderByColumnQuery activatorDisplayName();
    
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    OrderByColumnQuery originalActivatorId();
    
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    OrderByColumnQuery originalActivatorName();
    
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    OrderByColumnQuery originalActivatorDisplayName();
    
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    OrderByColumnQuery expiryActivatorId();
    
    @Deprecated(since = "13.1", forRemoval = true)
    @PublicAPI
    OrderByColumnQuery expiryActivatorName();
    
    @Deprecated(since = "13.1", forRemoval = true)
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
  
	@PublicAPI
  public static interface GroupByQuery extends TaskQuery, IGroupByQueryColumns
  {
  }

  @PublicAPI
  public static interface FilterQuery extends FilterLink, IFilterQuery {}

  @PublicAPI
  public static interface FilterLink extends TaskQuery, IFilterLink {}

  @PublicAPI
  public static interface AggregationQuery extends TaskQuery, IAggregationQuery {}

  @PublicAPI
  public static interface EnumValueOrderByColumnQuery<T extends IPersistentEnumeration> extends OrderByColumnQuery
  {

    @PublicAPI
    OrderByColumnQuery values(List<T> states);

    @PublicAPI
    OrderByColumnQuery values(@SuppressWarnings("unchecked") T... states);

  }

  @PublicAPI
  public static interface LongValueOrderByColumnQuery extends OrderByColumnQuery
  {

    @PublicAPI
    OrderByColumnQuery values(List<Long> ids);

    @PublicAPI
    OrderByColumnQuery values(long... ids);

  }
  
  @PublicAPI
  public static interface StringValueOrderByColumnQuery extends OrderByColumnQuery
  {

    @PublicAPI
    OrderByColumnQuery values(List<String> ids);

    @PublicAPI
    OrderByColumnQuery values(String... ids);

  }

  @PublicAPI
  public static interface OrderByColumnQuery extends OrderByQuery
  {

    @PublicAPI
    OrderByQuery ascending();

    @PublicAPI
    OrderByQuery ascendingNullFirst();

    @PublicAPI
    OrderByQuery ascendingNullLast();

    @PublicAPI
    OrderByQuery descending();
    
    @PublicAPI
    OrderByQuery descendingNullFirst();
    
    @PublicAPI
    OrderByQuery descendingNullLast();

  }
  
    @PublicAPI
  public static interface OrderByQuery extends TaskQuery, IOrderByQueryColumns {}
  
	/**
	 * Allows to order by custom fields added to tasks
	 */
  @PublicAPI
  public static interface ICustomFieldOrderBy
  {

    @PublicAPI
    StringValueOrderByColumnQuery stringField(String fieldName);

    @PublicAPI
    LongValueOrderByColumnQuery numberField(String fieldName);

    @PublicAPI
    OrderByColumnQuery timestampField(String fieldName);

  }

}
