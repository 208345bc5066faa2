/*
 * Builds task queries as a fluent chain of small TaskQueryImpl subclasses for filters, column
 * comparisons, and/or links, grouping, ordering and aggregation. Each step is made from its
 * parent, records its part in its query builder, and shares the one TaskQueryJoiner that supplies
 * joined column names and responsible joins. A column step opens a column filter, and its
 * comparison method ends the filter and returns a FilterLinkImpl for and/or. Responsible and
 * any-custom-field filters record their comparison on a separate query and add it to the parent as
 * an IN on the task primary key. The executor is resolved lazily by exec(), from create(executor)
 * or from TaskQueryExecutorProvider.
 */
package ch.veltavan.ivy.workflow.query.impl;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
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
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.ITaskQueryExecutor;
import ch.veltavan.ivy.workflow.query.TaskQuery;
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
 * Fluent task query. Every step (where, a column, a comparison, and/or, orderBy, groupBy,
 * aggregate) is a new TaskQueryImpl made from the previous one through the copy constructor, and
 * all of them share the one TaskQueryJoiner created by the root query.
 */
public class TaskQueryImpl extends QueryImpl<ITask> implements TaskQuery
{
  /**
   * Final and shared across a whole chain. Filter, group-by, order-by and aggregation steps read
   * joined columns such as colName(), colWorkerName() or colLanguage() from it rather than from
   * DbTaskData, and group-by steps ask it for responsible and security member joins before
   * grouping on member names.
   */
  protected final TaskQueryJoiner joiner;

  /**
   * Used by both create factories. It sets no executor, so unless create(executor) assigns one
   * afterwards, exec() falls back to the provider every time it is called.
   */
  protected TaskQueryImpl()
  {
    // exec is passed as a method reference, so the executor is looked up only when the joiner
    // calls it. An executor assigned later by create(executor) is still found.
    joiner = new TaskQueryJoiner(queryBuilder, this::exec);
  }

  /**
   * Every nested step class passes through this constructor. QueryImpl's copy constructor gets the
   * parent first, and the joiner reference is taken only after it.
   */
  public TaskQueryImpl(TaskQueryImpl parentQuery)
  {
    super(parentQuery);
    // The joiner is taken from the parent, not recreated, so every step of one fluent chain
    // requests its joins through the same joiner instance.
    this.joiner = parentQuery.joiner;
  }

  /**
   * Gives a root query with no executor. Building conditions works without one; only exec(),
   * executor() or a security system supplier inside a filter needs the provider to return a
   * non-null executor, or an IllegalStateException follows.
   */
  public static TaskQueryImpl create()
  {
    return new TaskQueryImpl();
  }

  /**
   * The executor is not null-checked. Passing null gives the same result as create(), because
   * exec() then takes the provider path.
   */
  public static TaskQueryImpl create(IQueryExecutor<ITask> executor)
  {
    var query = new TaskQueryImpl();
    // Set after construction. This works because exec() reads the field only when called.
    query.executor = executor;
    return query;
  }

  /**
   * The fluent executor receives this step, so it runs the query as built up to the point where
   * executor() is called. Conditions added to later steps of the chain are not seen through this
   * wrapper.
   */
  @Override
  @SuppressWarnings("unchecked")
  public IFluentQueryExecutor<ITask> executor()
  {
    // exec() runs here at once, so a query with neither an executor nor a provider result fails
    // with IllegalStateException when executor() is called, not later.
    return new FluentQueryExecutor<ITask>(exec(), this);
  }

  /**
   * Also feeds the lazy security system suppliers in isInvolved, userOrHisRolesAreInvolved,
   * canWorkOn and hasWorkedOn when no application name is given, so those filters fail the same
   * way if no executor can be found.
   */
  public TaskQueryExecutor exec()
  {
    // An executor given to create(executor) wins over the provider. It must be a
    // TaskQueryExecutor, or the cast throws ClassCastException.
    if (executor != null)
    {
      return (TaskQueryExecutor) executor;
    }
    // Otherwise a new provider is asked on each call. The result is not stored in the executor
    // field.
    ITaskQueryExecutor exec = new TaskQueryExecutorProvider().get();
    // A null provider result means there is neither a stored executor nor a provided one, so the
    // query cannot run and the failure is raised here rather than later in the builder.
    if (exec == null)
    {
      throw new IllegalStateException("query must be set up with the method create(IQueryExecutor<ITask> executor) in order to be executuable");
    }
    // Like the stored executor, the provider result must be a TaskQueryExecutor, or the cast
    // throws ClassCastException.
    return (TaskQueryExecutor) exec;
  }

  /**
   * aggregate, groupBy, orderBy and where follow one pattern: validate() runs on this step first,
   * then a new step is built from it. Whatever validate() rejects stops the chain before the new
   * step exists, and the new step carries the shared joiner.
   */
  @Override
  public TaskQuery.IAggregationQuery aggregate()
  {
    validate();
    return new AggregationQueryImpl(this);
  }

  /**
   * Each grouping method on the returned step adds one column with a fixed alias and returns that
   * same step, so several columns can be grouped in one chain.
   */
  @Override
  public TaskQuery.IGroupByQueryColumns groupBy()
  {
    validate();
    return new GroupByQueryImpl(this);
  }

  /**
   * The returned step only chooses the column. The column step it creates adds its ascending order
   * entry at once, before any direction method is called.
   */
  @Override
  public TaskQuery.IOrderByQueryColumns orderBy()
  {
    validate();
    return new OrderByQueryImpl(this);
  }

  /**
   * Every condition method on the returned step returns a FilterLink, except not(), which returns
   * the same filter step so a positive condition can still follow.
   */
  @Override
  public TaskQuery.IFilterQuery where()
  {
    validate();
    return new FilterQueryImpl(this);
  }

  @Override
  public String toString()
  {
    var sql = super.toString();
    // Only the exact case-sensitive text "FROM ? " is replaced. For example "SELECT * FROM ? WHERE
    // x" prints as "SELECT * FROM IWA_Task WHERE x". This affects only the returned string.
    return Strings.CS.replace(sql, "FROM ? ", "FROM IWA_Task ");
  }

///////////////////// filter /////////////////////
  private static class FilterQueryImpl extends FilterLinkImpl implements FilterQuery
  {
    /**
     * Because FilterQueryImpl extends FilterLinkImpl, the and/or methods can also be reached from
     * a filter step before any condition has been given.
     */
    private FilterQueryImpl(TaskQueryImpl parent)
    {
      super(parent);
    }

    @Override
    public TaskQuery.FilterLink cases(CaseQuery caseQuery)
    {
      // A null case query is rejected before any open column filter is ended or any join is added,
      // so a failed call leaves this step as it was.
      API.checkParameterNotNull(caseQuery, "caseQuery");

      // Any column filter still open from an earlier step is closed before the join, so the join
      // is not attached to that column.
      endColumnFilter();
      // The join of task with case and business case, including caseQuery's conditions, goes into
      // this query's builder. The builder returned by toBuilder() is not used further.
      CaseTaskJoiner.joinTaskWithCaseAndBusinessCase(getQueryBuilder(), caseQuery).toBuilder();
      // The link wraps this step, so and()/or() continue after the case join with the rest of the
      // filter.
      return new FilterLinkImpl(this);
    }

    /**
     * The relation ties the task id in IWA_Task to the creator task id in IWA_Case, so the tasks
     * kept are those that a case matching caseQuery names as its creator task.
     */
    @Override
    public TaskQuery.FilterLink haveTriggeredCases(CaseQuery caseQuery)
    {
      API.checkParameterNotNull(caseQuery, "caseQuery");
      endColumnFilter();

      // The task column is the left operand and the case column the right one; the inner join
      // drops every task that has no such case.
      var relation = new BinaryRelation(DbTaskData.COLUMN_TASK_ID, RelationalOperator.EQUAL, DbCaseData.COLUMN_CREATOR_TASK_ID);
      // The case query must be a CaseQueryImpl; any other implementation fails the cast with
      // ClassCastException. The inner join keeps only tasks whose id is the creator task id of a
      // case that satisfies caseQuery.
      queryBuilder.innerJoin("IWA_Case", relation, ((CaseQueryImpl) caseQuery).toPersistentQuery(), "IWA_Task");
      // Returning a link on this step lets and/or continue after the join.
      return new FilterLinkImpl(this);
    }

    @Override
    public TaskQuery.FilterLink isInvolved(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
      // Every member that is not a user is cast to IRole. Any other member type would throw
      // ClassCastException.
      if (member.isUser())
      {
        // The user branch ends up using the user token; the role branch passes the IRole object
        // itself.
        return userIsInvolved((IUser)member);
      }
      else
      {
        return roleIsInvolved((IRole)member);
      }
    }

    @Override
    public TaskQuery.FilterLink currentUserIsInvolved()
    {
      // The session is checked before endColumnFilter, so a missing session throws without
      // changing the builder. The other current-user methods keep this order.
      ISession session = ISession.current();
      if (session == null)
      {
        throw new IllegalStateException("No current session available.");
      }
      endColumnFilter();

      // createForTask() is called anew for each filter; no factory instance is kept on the query.
      getQueryBuilder().filter(TaskFilterFactory.createForTask().isInvolvedFilter(session));

      return new FilterLinkImpl(this);
    }

    /**
     * Same steps as currentUserIsInvolved; the only difference is the factory method used,
     * userOrHisRolesInvolvedFilter.
     */
    @Override
    public TaskQuery.FilterLink currentUserOrHisRolesAreInvolved()
    {
      ISession session = ISession.current();
      if (session == null)
      {
        throw new IllegalStateException("No current session available.");
      }
      endColumnFilter();

      getQueryBuilder().filter(TaskFilterFactory.createForTask().userOrHisRolesInvolvedFilter(session));

      return new FilterLinkImpl(this);
    }

    @Override
    public TaskQuery.FilterLink isInvolved(String memberName)
    {
      // A null name is rejected before endColumnFilter, so a failed call leaves any open column
      // filter untouched.
      API.checkParameterNotNull(memberName, "memberName");
      endColumnFilter();

      // Without an application name, the security system id comes from a supplier. exec() runs
      // only when the filter reads it, so the filter can be built on a query that has no executor
      // yet.
      var filter = new TaskFilterFactory.IsMemberInvolvedTaskFilter(memberName, null, () -> exec().getSecuritySystemId());
      getQueryBuilder().filter(filter);

      return new FilterLinkImpl(this);
    }


    @Override
    public TaskQuery.FilterLink isInvolved(String memberName, String applicationName)
    {
      // Both names are required here, unlike the one-argument form, where the security system
      // comes from exec().
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");
      endColumnFilter();

      // With an application name, no security system supplier is passed. The filter gets the
      // application name instead.
      var filter = new TaskFilterFactory.IsMemberInvolvedTaskFilter(memberName, applicationName, null);
      getQueryBuilder().filter(filter);

      return new FilterLinkImpl(this);
    }

    @Override
    public TaskQuery.FilterLink userIsInvolved(String userName)
    {
      API.checkParameterNotNull(userName, "userName");

      // In member-name form user names carry a leading '#'. For example "worker" becomes
      // "#worker", while "#worker" is kept as it is, so the prefix is never doubled.
      String memberName = userName.startsWith("#") ? userName : "#" + userName;
      // Delegating to isInvolved(String) means the user case also resolves its security system
      // lazily through exec(), only when the filter reads it.
      return isInvolved(memberName);
    }


    /**
     * Same prefix rule as userIsInvolved(String). The application-name form of isInvolved then
     * passes no supplier.
     */
    @Override
    public TaskQuery.FilterLink userIsInvolved(String userName, String applicationName)
    {
      API.checkParameterNotNull(userName, "userName");
      API.checkParameterNotNull(applicationName, "applicationName");

      String memberName = userName.startsWith("#") ? userName : "#" + userName;
      return isInvolved(memberName, applicationName);
    }

    /**
     * Builds the user-or-roles filter directly instead of delegating, with the same '#' rule and
     * the same lazy security system supplier as isInvolved(String).
     */
    @Override
    public TaskQuery.FilterLink userOrHisRolesAreInvolved(String userName)
    {
      API.checkParameterNotNull(userName, "userName");

      String memberName = userName.startsWith("#") ? userName : "#" + userName;

      var filter = new TaskFilterFactory.IsUserOrHisRolesInvolvedTaskFilter(memberName, null, () -> exec().getSecuritySystemId());
      getQueryBuilder().filter(filter);
      endColumnFilter();

      return new FilterLinkImpl(this);
    }

    /**
     * Application-name variant: the supplier argument is null and the application name is passed
     * instead, after the same '#' rule.
     */
    @Override
    public TaskQuery.FilterLink userOrHisRolesAreInvolved(String userName, String applicationName)
    {
      API.checkParameterNotNull(userName, "userName");
      API.checkParameterNotNull(applicationName, "applicationName");

      String memberName = userName.startsWith("#") ? userName : "#" + userName;

      var filter = new TaskFilterFactory.IsUserOrHisRolesInvolvedTaskFilter(memberName, applicationName, null);
      getQueryBuilder().filter(filter);
      endColumnFilter();

      return new FilterLinkImpl(this);
    }

    @Override
    public TaskQuery.FilterLink roleIsInvolved(String roleName)
    {
      API.checkParameterNotNull(roleName, "roleName");
      // Role names go on unchanged, without the '#' prefix that the user methods add.
      return isInvolved(roleName);
    }

    /**
     * As with roleIsInvolved(String), the name is passed without a prefix, here together with the
     * application name.
     */
    @Override
    public TaskQuery.FilterLink roleIsInvolved(String roleName, String applicationName)
    {
      API.checkParameterNotNull(roleName, "roleName");
      API.checkParameterNotNull(applicationName, "applicationName");
      return isInvolved(roleName, applicationName);
    }

    /**
     * Object-based role filter: no name lookup and no security system supplier are involved; the
     * factory receives the IRole.
     */
    @Override
    public TaskQuery.FilterLink roleIsInvolved(IRole role)
    {
      API.checkParameterNotNull(role, "role");
      endColumnFilter();

      PersistentFilter filter = TaskFilterFactory.createForTask().isInvolvedFilter(role);
      getQueryBuilder().filter(filter);

      return new FilterLinkImpl(this);
    }

    /**
     * Routed through the user token rather than the user name, so no '#' prefix handling applies
     * here.
     */
    @Override
    public TaskQuery.FilterLink userIsInvolved(IUser user)
    {
      API.checkParameterNotNull(user, "user");
      endColumnFilter();

      // Users are matched through their user token, roles through the IRole object.
      PersistentFilter filter = TaskFilterFactory.createForTask().isInvolvedFilter(user.getUserToken());
      getQueryBuilder().filter(filter);

      return new FilterLinkImpl(this);
    }

    /**
     * Passes the user token to the factory. Unlike the name-based forms, no supplier and no
     * application name are passed.
     */
    @Override
    public TaskQuery.FilterLink userOrHisRolesAreInvolved(IUser user)
    {
      API.checkParameterNotNull(user, "user");
      endColumnFilter();

      getQueryBuilder().filter(TaskFilterFactory.createForTask().userOrHisRolesInvolvedFilter(user.getUserToken()));

      return new FilterLinkImpl(this);
    }

    @Override
    public TaskQuery.FilterLink canWorkOn(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
      endColumnFilter();

      // Users go by user token and every other member is cast to IRole, as in
      // isInvolved(ISecurityMember).
      if (member.isUser())
        getQueryBuilder().filter(TaskFilterFactory.createForTask().canWorkOnFilter(((IUser) member).getUserToken()));
      else
        getQueryBuilder().filter(TaskFilterFactory.createForTask().canWorkOnFilter((IRole) member));

      return new FilterLinkImpl(this);
    }

    /**
     * The member name is passed unchanged; unlike userIsInvolved, no '#' prefix is added here, and
     * the security system id is read lazily through exec().
     */
    @Override
    public TaskQuery.FilterLink canWorkOn(String memberName)
    {
      API.checkParameterNotNull(memberName, "memberName");

      endColumnFilter();
      var filter = new TaskFilterFactory.CanWorkOnFilter(memberName, null, () -> exec().getSecuritySystemId());
      getQueryBuilder().filter(filter);

      return new FilterLinkImpl(this);
    }

    /**
     * Application-name form: the name goes on unchanged and the supplier argument is null.
     */
    @Override
    public TaskQuery.FilterLink canWorkOn(String memberName, String applicationName)
    {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");

      endColumnFilter();
      var filter = new TaskFilterFactory.CanWorkOnFilter(memberName, applicationName, null);
      getQueryBuilder().filter(filter);

      return new FilterLinkImpl(this);
    }

    /**
     * The session is read once at this call and handed to the factory, so the filter is tied to
     * the session current while the query is being built.
     */
    @Override
    public TaskQuery.FilterLink currentUserCanWorkOn()
    {
      ISession session = ISession.current();

      if (session == null)
      {
        throw new IllegalStateException("No current session available.");
      }
      API.checkParameterNotNull(session, "session");
      endColumnFilter();

      getQueryBuilder().filter(TaskFilterFactory.createForTask().canWorkOnFilter(session));

      return new FilterLinkImpl(this);
    }

    /**
     * Mirrors canWorkOn(ISecurityMember) with the hasWorkedOn factory methods: users by token,
     * every other member cast to IRole.
     */
    @Override
    public TaskQuery.FilterLink hasWorkedOn(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");

      endColumnFilter();
      if (member.isUser())
        getQueryBuilder().filter(TaskFilterFactory.createForTask().hasWorkedOnFilter(((IUser) member).getUserToken()));
      else
      {
        PersistentFilter filter = TaskFilterFactory.createForTask().hasWorkedOnFilter((IRole) member);
        getQueryBuilder().filter(filter);
      }

      return new FilterLinkImpl(this);
    }

    @Override
    public TaskQuery.FilterLink hasWorkedOn(String memberName)
    {
      API.checkParameterNotNull(memberName, "memberName");

      endColumnFilter();
      // The security system id is read lazily through exec() here as well, when the filter reads
      // it rather than when it is added.
      var filter = new TaskFilterFactory.HasWorkedOnFilter(memberName, null, () -> exec().getSecuritySystemId());
      if (memberName.startsWith("#"))
      {
        getQueryBuilder().filter(filter);
      }
      else
      {
        getQueryBuilder().filter(filter);
      }

      return new FilterLinkImpl(this);
    }

    /**
     * Application-name form, built like canWorkOn(String, String): name unchanged, supplier null.
     */
    @Override
    public TaskQuery.FilterLink hasWorkedOn(String memberName, String applicationName)
    {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");

      endColumnFilter();
      var filter = new TaskFilterFactory.HasWorkedOnFilter(memberName, applicationName, null);
      getQueryBuilder().filter(filter);

      return new FilterLinkImpl(this);
    }

    /**
     * Reads the current session at this call and builds the filter from that session object; with
     * no session the builder is left unchanged.
     */
    @Override
    public FilterLink currentUserHasWorkedOn()
    {
      ISession session = ISession.current();
      if (session == null)
      {
        throw new IllegalStateException("No current session available.");
      }
      endColumnFilter();

      getQueryBuilder().filter(TaskFilterFactory.createForTask().hasWorkedOnFilter(session));

      return new FilterLinkImpl(this);
    }

    /**
     * Unlike the member filters above, endColumnFilter is not called here before the boolean step
     * is created.
     */
    @Override
    public IBoolFilterQuery responsibleAvailable()
    {
      return new BoolFilterQueryResponsibleAvailable(this);
    }

    /**
     * Returns a chooser step. For a named field the join is added only when the field name is
     * given; the any* fields add theirs when the comparison finishes.
     */
    @Override
    public ICustomFieldFilterQuery customField()
    {
      return new CustomFieldFilterQuery(this);
    }

    @Override
    public FilterQuery not(TaskQuery otherQuery)
    {
      endColumnFilter();
      // The other query's whole filter becomes one negated operand. This step is returned so the
      // chain can continue.
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    /**
     * Each column accessor creates a column step that opens a column filter on its column at once;
     * the comparison then called on that step ends it and adds the condition.
     */
    @Override
    public IIntegerColumnFilterQuery taskId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_TASK_ID);
    }

    /**
     * UUID columns get their own step type, which offers equality, null tests and string-based in
     * and not-in lists, but no ordering or pattern comparisons.
     */
    @Override
    public IUUIDColumnFilterQuery uuid()
    {
      return new UUIDColumnFilterQuery(this, DbTaskData.COLUMN_UUID);
    }

    @Override
    public IIntegerColumnFilterQuery caseId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_CASE_ID);
    }

    @Override
    public IIntegerColumnFilterQuery businessCaseId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_BUSINESS_CASE_ID);
    }

    @Override
    public IIntegerColumnFilterQuery securitySystemId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public IIntegerColumnFilterQuery applicationId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_APPLICATION_ID);
    }

    @Override
    public IIntegerColumnFilterQuery startTaskSwitchEventId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_START_TASK_SWITCH_EVENT_ID);
    }

    @Override
    public IIntegerColumnFilterQuery endTaskSwitchEventId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_END_TASK_SWITCH_EVENT_ID);
    }

    @Override
    public IIntegerColumnFilterQuery taskStartId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_TASK_START_ID);
    }

    @Override
    public IIntegerColumnFilterQuery taskEndId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_TASK_END_ID);
    }

    @Override
    public IStringColumnFilterQuery workerId()
    {
      return new StringColumnFilterQuery(this, DbTaskData.COLUMN_WORKER_ID);
    }

    @Override
    public IStringColumnFilterQuery workerUserName()
    {
      // The worker name column comes from the shared joiner, not from the task table constants
      // like the neighbouring columns.
      return new StringColumnFilterQuery(this, joiner.colWorkerName());
    }

    @Override
    public IStringColumnFilterQuery workerUserDisplayName()
    {
      return new StringColumnFilterQuery(this, joiner.colWorkerDisplayName());
    }

    @Override
    public IIntegerColumnFilterQuery workerSessionId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_WORKER_SESSION_ID);
    }

    @Override
    public IUUIDColumnFilterQuery responsibleId()
    {
      // The responsible column filters use the CURRENT kind here; the original and expiry variants
      // below differ only in the kind passed to the join.
      return new ResponsibleUUIDColumnFilterQuery(this, DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
              builder -> TaskQueryJoiner.joinResponsibleId(builder, ResponsibleKind.CURRENT));
    }

    @Override
    public IStringColumnFilterQuery activatorId()
    {
      // activatorId filters the same responsible id column as responsibleId, but with the string
      // API and a negator for the isNot* methods.
      return new ResponsibleStringColumnFilterQuery(this, DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
              builder -> TaskQueryJoiner.joinResponsibleId(builder, ResponsibleKind.CURRENT), query -> query.activatorId());
    }

    /**
     * The column is MEMBER_NAME, and the lambda adds joinResponsibleMemberName for the CURRENT
     * kind to the subquery builder once the condition is complete. The negator calls this same
     * method on a fresh filter step, so a negated name test builds its own subquery.
     */
    @Override
    public IStringColumnFilterQuery responsibleName()
    {
      return new ResponsibleStringColumnFilterQuery(this, SecurityMemberTableJoiner.MEMBER_NAME,
              builder -> TaskQueryJoiner.joinResponsibleMemberName(builder, ResponsibleKind.CURRENT), query -> query.responsibleName());
    }

    @Override
    public IStringColumnFilterQuery responsibleDisplayName()
    {
      return new ResponsibleStringColumnFilterQuery(this, SecurityMemberTableJoiner.DISPLAY_NAME,
              builder -> TaskQueryJoiner.joinResponsibleDisplayName(builder, ResponsibleKind.CURRENT), query -> query.responsibleDisplayName());
    }

    /**
     * The original variants repeat the current ones with ResponsibleKind.ORIGINAL in the join
     * lambda and their own method as negator.
     */
    @Override
    public IStringColumnFilterQuery originalActivatorId()
    {
      return new ResponsibleStringColumnFilterQuery(this, DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
              builder -> TaskQueryJoiner.joinResponsibleId(builder, ResponsibleKind.ORIGINAL), query -> query.originalActivatorId());
    }

    @Override
    public IStringColumnFilterQuery originalActivatorName()
    {
      return new ResponsibleStringColumnFilterQuery(this, SecurityMemberTableJoiner.MEMBER_NAME,
              builder -> TaskQueryJoiner.joinResponsibleMemberName(builder, ResponsibleKind.ORIGINAL), query -> query.originalActivatorName());
    }

    @Override
    public IStringColumnFilterQuery originalActivatorDisplayName()
    {
      return new ResponsibleStringColumnFilterQuery(this, SecurityMemberTableJoiner.DISPLAY_NAME,
              builder -> TaskQueryJoiner.joinResponsibleDisplayName(builder, ResponsibleKind.ORIGINAL), query -> query.originalActivatorDisplayName());
    }

    /**
     * Uses the UUID step like responsibleId. Its negation is handled inside
     * ResponsibleUUIDColumnFilterQuery, which takes no negator.
     */
    @Override
    public IUUIDColumnFilterQuery expiryResponsibleId()
    {
      return new ResponsibleUUIDColumnFilterQuery(this, DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
              builder -> TaskQueryJoiner.joinResponsibleId(builder, ResponsibleKind.EXPIRY));
    }

    @Override
    public IStringColumnFilterQuery expiryActivatorId()
    {
      return new ResponsibleStringColumnFilterQuery(this, DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
              builder -> TaskQueryJoiner.joinResponsibleId(builder, ResponsibleKind.EXPIRY), query -> query.expiryActivatorId());
    }

    @Override
    public IStringColumnFilterQuery expiryResponsibleName()
    {
      return new ResponsibleStringColumnFilterQuery(this, SecurityMemberTableJoiner.MEMBER_NAME,
              builder -> TaskQueryJoiner.joinResponsibleMemberName(builder, ResponsibleKind.EXPIRY), query -> query.expiryResponsibleName());
    }

    @Override
    public IStringColumnFilterQuery expiryResponsibleDisplayName()
    {
      return new ResponsibleStringColumnFilterQuery(this, SecurityMemberTableJoiner.DISPLAY_NAME,
              builder -> TaskQueryJoiner.joinResponsibleDisplayName(builder, ResponsibleKind.EXPIRY), query -> query.expiryResponsibleDisplayName());
    }

    /**
     * Priority columns use the enum step, which compares the enum's intValue() on equality.
     */
    @Override
    public IWorkflowPriorityFilterQuery expiryPriority()
    {
      return new WorkflowPriorityFilterQuery(this, DbTaskData.COLUMN_EXPIRY_PRIORITY);
    }

    @Override
    public IDateColumnFilterQuery expiryTimestamp()
    {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_EXPIRY_TIMESTAMP);
    }

    @Override
    public IStringColumnFilterQuery expiryTaskStartElementPid()
    {
      return new StringColumnFilterQuery(this, DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID);
    }

    @Override
    public IBooleanColumnFilterQuery isExpired()
    {
      return new BooleanColumnFilterQuery(this, DbTaskData.COLUMN_IS_EXPIRED);
    }

    @Override
    public IIntegerColumnFilterQuery expiredCreatorTaskId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_EXPIRED_CREATOR_TASK_ID);
    }

    @Override
    public IIntegerColumnFilterQuery timeoutedCreatorIntrmdtEventId()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID);
    }

    @Override
    public IDateColumnFilterQuery delayTimestamp()
    {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_DELAY_TIMESTAMP);
    }

    /**
     * States are matched by intValue() on equality, while isIn and isNotIn pass the enum array to
     * the builder unchanged.
     */
    @Override
    public ITaskStateFilterQuery state()
    {
      return new TaskStateFilterQuery(this, DbTaskData.COLUMN_STATE);
    }

    @Override
    public ITaskBusinessStateFilterQuery businessState()
    {
      return new TaskBusinessStateFilterQuery(this, DbTaskData.COLUMN_BUSINESS_STATE);
    }

    @Override
    public IStringColumnFilterQuery requestPath()
    {
      return new StringColumnFilterQuery(this, DbTaskData.COLUMN_REQUEST_PATH);
    }

    /**
     * Like the worker name columns, the task name column comes from the joiner, not from
     * DbTaskData.
     */
    @Override
    public IStringColumnFilterQuery name()
    {
      return new StringColumnFilterQuery(this, joiner.colName());
    }

    @Override
    public IClobColumnFilterQuery description()
    {
      // The description column is a CLOB, so only the pattern methods are offered for it.
      return new ClobColumnFilterQuery(this, joiner.colDescription());
    }

    @Override
    public IWorkflowPriorityFilterQuery priority()
    {
      return new WorkflowPriorityFilterQuery(this, DbTaskData.COLUMN_PRIORITY);
    }

    @Override
    public IWorkflowPriorityFilterQuery originalPriority()
    {
      return new WorkflowPriorityFilterQuery(this, DbTaskData.COLUMN_ORIGINAL_PRIORITY);
    }

    @Override
    public IDateColumnFilterQuery startTimestamp()
    {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_START_TIMESTAMP);
    }

    @Override
    public IDateColumnFilterQuery endTimestamp()
    {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_END_TIMESTAMP);
    }

    @Override
    public IDateColumnFilterQuery modifiedTimestamp()
    {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_MODIFIED_TIMESTAMP);
    }

    @Override
    public IStringColumnFilterQuery businessCalendar()
    {
      return new StringColumnFilterQuery(this, DbTaskData.COLUMN_BUSINESS_CALENDAR);
    }

    /**
     * Number step. Because NumberColumnFilterQuery extends PatternColumnFilterQuery, this column
     * also accepts the like methods.
     */
    @Override
    public INumberColumnFilterQuery workingTime()
    {
      return new NumberColumnFilterQuery(this, DbTaskData.COLUMN_WORKING_TIME);
    }

    @Override
    public INumberColumnFilterQuery businessRuntime()
    {
      return new NumberColumnFilterQuery(this, DbTaskData.COLUMN_BUSINESS_RUNTIME);
    }

    @Override
    public IDateColumnFilterQuery failedTimeoutTimestamp()
    {
      return new DateColumnFilterQuery(this, DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP);
    }

    @Override
    public IIntegerColumnFilterQuery numberOfFailures()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_NUMBER_OF_FAILURES);
    }

    @Override
    public IIntegerColumnFilterQuery numberOfResumes()
    {
      return new IntegerColumnFilterQuery(this, DbTaskData.COLUMN_NUMBER_OF_RESUMES);
    }

    @Override
    public IStringColumnFilterQuery category()
    {
      return new StringColumnFilterQuery(this, DbTaskData.COLUMN_CATEGORY);
    }

    @Override
    public IBooleanColumnFilterQuery isUpdatedOnStart()
    {
      return new BooleanColumnFilterQuery(this, DbTaskData.COLUMN_IS_UPDATED_ON_START);
    }

    @Override
    public IBooleanColumnFilterQuery isOffline()
    {
      return new BooleanColumnFilterQuery(this, DbTaskData.COLUMN_IS_OFFLINE);
    }

    /**
     * The language column also comes from the joiner and is filtered as an integer column.
     */
    @Override
    public IIntegerColumnFilterQuery languageId()
    {
      return new IntegerColumnFilterQuery(this, joiner.colLanguage());
    }
  }

  /**
   * The constructor opens a column filter. Every terminal method ends it before adding its
   * condition, so each column step must finish with exactly one condition.
   */
  private static class ColumnFilterQuery extends TaskQueryImpl implements IColumnFilterQuery
  {
    /**
     * Kept so that every terminal method uses the same column that was opened in the constructor;
     * subclasses read it through getColumn().
     */
    private final ColumnName column;

    private ColumnFilterQuery(TaskQueryImpl parent, ColumnName column)
    {
      super(parent);
      // The column filter is opened on this step's builder before the column is stored.
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn()
    {
      return column;
    }

    /**
     * Subclasses that build their condition on a separate query override this to join the result
     * into their parent instead of linking from this step.
     */
    protected FilterLink createFilterLink()
    {
      return new FilterLinkImpl(this);
    }

    /**
     * isNull and isNotNull take no value, so every subclass of ColumnFilterQuery offers them
     * unchanged.
     */
    @Override
    public FilterLink isNull()
    {
      // End first, then add the condition, then create the link: every terminal keeps this order.
      // The overriding createFilterLink versions call toPersistentQuery(), so the condition must
      // already be recorded when they run.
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
   * Maps WorkflowPriority to its int value for equality; the in and not-in forms pass the enums
   * themselves to the builder.
   */
  private static class WorkflowPriorityFilterQuery extends ColumnFilterQuery implements IWorkflowPriorityFilterQuery
  {
    private WorkflowPriorityFilterQuery(TaskQueryImpl parent, ColumnName column)
    {
      super(parent, column);
    }

    @Override
    public FilterLink isEqual(WorkflowPriority value)
    {
      endColumnFilter();
      // The enum is stored by its int value. A null enum passes a null value to the builder rather
      // than being rejected.
      getQueryBuilder().equal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(WorkflowPriority value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(WorkflowPriority... values)
    {
      // Arrays and lists are both null-checked. The list overload converts to an array and
      // delegates, so both forms reach the builder the same way.
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      // Unlike isEqual, the values are passed as enum constants without intValue() conversion.
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<WorkflowPriority> values)
    {
      API.checkParameterNotNull(values, "values");
      // toArray with a generator gives an array of the exact element type, which the varargs
      // overload needs.
      return isIn(values.toArray(i -> new WorkflowPriority[i]));
    }

    @Override
    public FilterLink isNotIn(WorkflowPriority... values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<WorkflowPriority> values)
    {
      API.checkParameterNotNull(values, "values");
      return isNotIn(values.toArray(i -> new WorkflowPriority[i]));
    }
  }

  /**
   * Same shape as the priority step, for TaskState values.
   */
  private static class TaskStateFilterQuery extends ColumnFilterQuery implements ITaskStateFilterQuery
  {
    private TaskStateFilterQuery(TaskQueryImpl parent, ColumnName column)
    {
      super(parent, column);
    }

    @Override
    public FilterLink isEqual(TaskState value)
    {
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(TaskState value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(TaskState... values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<TaskState> values)
    {
      API.checkParameterNotNull(values, "values");
      return isIn(values.toArray(i -> new TaskState[i]));
    }

    @Override
    public FilterLink isNotIn(TaskState... values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<TaskState> values)
    {
      API.checkParameterNotNull(values, "values");
      return isNotIn(values.toArray(i -> new TaskState[i]));
    }
  }

  /**
   * Same scheme as the priority and state steps, for TaskBusinessState values.
   */
  private static class TaskBusinessStateFilterQuery extends ColumnFilterQuery implements ITaskBusinessStateFilterQuery
  {
    private TaskBusinessStateFilterQuery(TaskQueryImpl parent, ColumnName column)
    {
      super(parent, column);
    }

    @Override
    public FilterLink isEqual(TaskBusinessState state)
    {
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), state == null ? null : state.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(TaskBusinessState state)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), state == null ? null : state.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(TaskBusinessState... values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<TaskBusinessState> values)
    {
      API.checkParameterNotNull(values, "values");
      return isIn(values.toArray(i -> new TaskBusinessState[i]));
    }

    @Override
    public FilterLink isNotIn(TaskBusinessState... values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<TaskBusinessState> values)
    {
      API.checkParameterNotNull(values, "values");
      return isNotIn(values.toArray(i -> new TaskBusinessState[i]));
    }
  }

  /**
   * Base for string-like steps. Each pattern method requires a non-null pattern, which is checked
   * before the column filter is ended, so a failed call leaves the builder unchanged.
   */
  static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery
  {
    public PatternColumnFilterQuery(TaskQueryImpl query, ColumnName column)
    {
      super(query, column);
    }

    @Override
    public FilterLink isLike(String value)
    {
      // The pattern is passed on unchanged. Wildcards are whatever the builder's like support
      // understands.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().like(getColumn(), value);
      return createFilterLink();
    }

    /**
     * How case is folded is left to the builder's likeIgnoreCase.
     */
    @Override
    public FilterLink isLikeIgnoreCase(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().likeIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

    /**
     * The builder's notLike is used directly. ResponsibleStringColumnFilterQuery replaces this
     * with a NOT over a positive subquery.
     */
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
   * Adds no methods of its own; a CLOB column offers the pattern methods from
   * PatternColumnFilterQuery and the null tests from ColumnFilterQuery.
   */
  static class ClobColumnFilterQuery extends PatternColumnFilterQuery implements IClobColumnFilterQuery
  {
    public ClobColumnFilterQuery(TaskQueryImpl query, ColumnName column)
    {
      super(query, column);
    }
  }

  public static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery
  {
    /**
     * Numeric comparisons are delegated to this filter. The pattern methods come from the
     * superclass.
     */
    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(TaskQueryImpl query, ColumnName column)
    {
      super(query, column);
      // Both filters are built on the same parent query and column. Each delegated method ends the
      // column filter through numberFilter.
      numberFilter = new NumberColumnFilterQuery(query, column);
    }

    /**
     * The int argument is boxed to Integer and the long argument to Long; both reach the
     * Number-based isEqual of numberFilter.
     */
    @Override
    public FilterLink isEqual(int value)
    {
      // The returned FilterLink wraps numberFilter, not this step, so the chain continues from the
      // step that holds the numeric condition.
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

    /**
     * The null check in numberFilter never fails on these paths, because a primitive argument is
     * boxed to a non-null value.
     */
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
      // Primitive values are boxed before delegating. For example isIn(3, 7) becomes the list [3L,
      // 7L].
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      // The raw cast is needed because List<Long> is not a List<Number>. Every element is still a
      // Long, and Long is a Number.
      return numberFilter.isIn((List)values);
    }

    /**
     * Same boxing as isIn(long...); for example isNotIn(5) becomes the list [5L] and reaches
     * numberFilter.isNotIn.
     */
    @Override
    public FilterLink isNotIn(long... values)
    {
      API.checkParameterNotNull(values, "values");
      return isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isNotIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isNotIn((List)values);
    }
  }

  /**
   * The named-field methods join that field's value table directly into the main query, one join
   * per call. The any* methods use a subquery instead.
   */
  private static class CustomFieldFilterQuery extends TaskQueryImpl implements ICustomFieldFilterQuery
  {
    /**
     * The constructor adds no join; joins are added by the named field methods or, for the any*
     * fields, when their comparison finishes.
     */
    public CustomFieldFilterQuery(TaskQueryImpl parent)
    {
      super(parent);
    }

    @Override
    public IStringColumnFilterQuery stringField(String fieldName)
    {
      // The field name selects which custom field the joined value column belongs to. Filtering on
      // two fields adds two joins.
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_STRING, fieldName);
      return new StringColumnFilterQuery(this, customFieldValueColumn);
    }

    /**
     * The returned step works on its own query, so this step's builder is not changed until the
     * comparison finishes and the IN is added to it.
     */
    @Override
    public IStringColumnFilterQuery anyStringField()
    {
      return new AnyCustomStringFieldColumnFilterQuery(this);
    }

    /**
     * Text fields use CustomFieldTable.TASK_TEXT but are filtered with the same string step as
     * stringField.
     */
    @Override
    public IStringColumnFilterQuery textField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TEXT, fieldName);
      return new StringColumnFilterQuery(this, customFieldValueColumn);
    }

    /**
     * Number fields use the number step, which also offers the pattern methods.
     */
    @Override
    public INumberColumnFilterQuery numberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      return new NumberColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public INumberColumnFilterQuery anyNumberField()
    {
      return new AnyCustomNumberFieldColumnFilterQuery(this);
    }

    /**
     * Timestamp fields use the date step, so ordering comparisons reject a null date.
     */
    @Override
    public IDateColumnFilterQuery timestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      return new DateColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public IDateColumnFilterQuery anyTimestampField()
    {
      return new AnyCustomTimestampFieldColumnFilterQuery(this);
    }
  }

  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery
  {
    public StringColumnFilterQuery(TaskQueryImpl parent, ColumnName column)
    {
      super(parent, column);
    }

    @Override
    public FilterLink isEqual(String value)
    {
      endColumnFilter();
      // Equality accepts null and passes it to the builder. The ordering comparisons below reject
      // null through checkParameterNotNull.
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    /**
     * Null is passed on to equalIgnoreCase as well; only the ordering comparisons below reject it.
     */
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
      // String ordering is lexical as done by the builder; a null bound is rejected before the
      // column filter is ended.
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
   * Filters on any string custom field of a task rather than on one named field.
   */
  static class AnyCustomStringFieldColumnFilterQuery extends StringColumnFilterQuery
  {
    /**
     * The query being built. The IN condition lands here, while this step's own builder holds only
     * the subquery with the comparison and the any-field join.
     */
    private final TaskQueryImpl parent;

    public AnyCustomStringFieldColumnFilterQuery(TaskQueryImpl query)
    {
      // The value column is taken before any join exists. The join is added in createFilterLink,
      // after the comparison has been recorded on the separate query from create().
      super(create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.TASK_STRING));
      parent = query;
    }

    @Override
    protected FilterLink createFilterLink()
    {
      // The join matches any string custom field of the task, not a named one. Putting it in a
      // subquery behind an IN on the task primary key means a task with several matching fields is
      // returned once.
      new CustomFieldJoiner(getQueryBuilder()).joinAnyAndReturnValueColumn(CustomFieldTable.TASK_STRING);
      // The parent's column filter is ended before the IN is added, the same order every terminal
      // keeps.
      parent.endColumnFilter();
      parent.getQueryBuilder().in(DbTaskData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      // The link wraps the parent, so further and/or continue on the main query and not on the
      // subquery.
      return new FilterLinkImpl(parent);
    }
  }

  static class ResponsibleUUIDColumnFilterQuery extends UUIDColumnFilterQuery implements IUUIDColumnFilterQuery
  {
    /**
     * This field hides the inherited TaskQueryJoiner joiner. Inside this class, joiner is the
     * consumer that adds the responsible join to a builder.
     */
    private final Consumer<PersistentQuery.Builder> joiner;
    private final TaskQueryImpl parent;

    public ResponsibleUUIDColumnFilterQuery(TaskQueryImpl parent, ColumnName column, Consumer<PersistentQuery.Builder> joiner)
    {
      // Like the string variant, the condition is recorded on a separate query from create(). The
      // parent only receives the finished IN subquery.
      super(create(), column);
      this.parent = parent;
      this.joiner = joiner;
    }

    @Override
    protected FilterLink createFilterLink()
    {
      // The join is applied to the subquery builder when the condition is finished. The parent's
      // pending column filter is ended before the IN condition on the task primary key is added to
      // it.
      joiner.accept(getQueryBuilder());
      parent.endColumnFilter();
      parent.getQueryBuilder().in(DbTaskData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLinkImpl(parent);
    }

    @Override
    public FilterLink isNotIn(String... values)
    {
      // Both isNotIn overloads build a positive isIn with this column and join on a fresh query
      // and negate it in the parent. A task with no matching responsible row is kept.
      parent.endColumnFilter();
      // Traced: the inner step records isIn on its own query, its createFilterLink adds the join
      // and puts task id IN (subquery) into the fresh where() step, and that link is the operand
      // negated in the parent.
      var filter = new ResponsibleUUIDColumnFilterQuery((TaskQueryImpl) create().where(), ((UUIDColumnFilterQuery) this).column, joiner).isIn(values);
      return parent.where().not(filter);
    }

    @Override
    public FilterLink isNotIn(List<String> values)
    {
      parent.endColumnFilter();
      var filter = new ResponsibleUUIDColumnFilterQuery((TaskQueryImpl) create().where(), ((UUIDColumnFilterQuery) this).column, joiner).isIn(values);
      return parent.where().not(filter);
    }
  }

  static class ResponsibleStringColumnFilterQuery extends StringColumnFilterQuery implements IStringColumnFilterQuery
  {
    /**
     * Adds the responsible join for one kind to a builder; it is applied to the subquery builder
     * once per finished condition.
     */
    private final Consumer<PersistentQuery.Builder> joiner;
    private final TaskQueryImpl parent;
    /**
     * Maps a fresh filter step to the same responsible column. The negating overrides need it to
     * build the positive condition they wrap in NOT.
     */
    private final Function<IFilterQuery, IStringColumnFilterQuery> negator;

    public ResponsibleStringColumnFilterQuery(TaskQueryImpl parent, ColumnName column,
            Consumer<PersistentQuery.Builder> joiner, Function<IFilterQuery, IStringColumnFilterQuery> negator)
    {
      // The column condition is recorded on a fresh query from create(), not on parent. parent is
      // touched only when the link is created or a negation is added.
      super(create(), column);
      this.parent = parent;
      this.joiner = joiner;
      this.negator = negator;
    }

    @Override
    protected FilterLink createFilterLink()
    {
      // The responsible join goes into the private subquery, and only once the condition is
      // complete. The parent then gets "task id IN (subquery)". A task with several matching
      // responsible rows therefore still appears once, and the parent query gets no responsible
      // join of its own.
      joiner.accept(getQueryBuilder());
      parent.endColumnFilter();
      parent.getQueryBuilder().in(DbTaskData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLinkImpl(parent);
    }

    @Override
    public FilterLink isNotEqual(String value)
    {
      // The negation is built as NOT over the positive condition, not as an unequal comparison
      // inside the subquery. A task is excluded when any of its responsible rows of this kind
      // equals the value. A task with no such row at all is included. The three isNot* overrides
      // below follow the same pattern.
      parent.endColumnFilter();
      IFilterQuery where = create().where();
      // negator picks the same responsible column on a fresh where(), so the positive condition
      // goes through this class's createFilterLink with its own join and subquery.
      FilterLink subQuery = negator.apply(where).isEqual(value);
      // parent.where() opens a new filter step on the parent, and not() adds the negated subquery
      // condition through it.
      parent.where().not(subQuery);
      // The link is built on parent itself rather than on the step returned by not(), so and/or
      // continue from the parent.
      return new FilterLinkImpl(parent);
    }

    @Override
    public FilterLink isNotEqualIgnoreCase(String value)
    {
      parent.endColumnFilter();
      IFilterQuery where = create().where();
      FilterLink subQuery = negator.apply(where).isEqualIgnoreCase(value);
      parent.where().not(subQuery);
      return new FilterLinkImpl(parent);
    }

    @Override
    public FilterLink isNotLike(String value)
    {
      parent.endColumnFilter();
      IFilterQuery where = create().where();
      FilterLink subQuery = negator.apply(where).isLike(value);
      parent.where().not(subQuery);
      return new FilterLinkImpl(parent);
    }

    @Override
    public FilterLink isNotLikeIgnoreCase(String value)
    {
      parent.endColumnFilter();
      IFilterQuery where = create().where();
      FilterLink subQuery = negator.apply(where).isLikeIgnoreCase(value);
      parent.where().not(subQuery);
      return new FilterLinkImpl(parent);
    }
  }

  /**
   * A standalone column step for UUID columns that does not derive from ColumnFilterQuery, so it
   * keeps its own column field and its own createFilterLink.
   */
  private static class UUIDColumnFilterQuery extends TaskQueryImpl implements IUUIDColumnFilterQuery
  {
    /**
     * Read directly rather than through getColumn(); ResponsibleUUIDColumnFilterQuery reaches it
     * by casting itself to this class.
     */
    private final ColumnName column;

    private UUIDColumnFilterQuery(TaskQueryImpl parent, ColumnName column)
    {
      super(parent);
      startColumnFilter(column);
      this.column = column;
    }

    /**
     * Package-private; ResponsibleUUIDColumnFilterQuery overrides it to link into its parent
     * instead of this step.
     */
    FilterLink createFilterLink()
    {
      return new FilterLinkImpl(this);
    }

    /**
     * Values are passed as strings; this step does no UUID parsing.
     */
    @Override
    public FilterLink isEqual(String value)
    {
      endColumnFilter();
      getQueryBuilder().equal(column, value);
      return createFilterLink();
    }

    @Override
    public FilterLink isNull()
    {
      endColumnFilter();
      getQueryBuilder().isNull(column);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotNull()
    {
      endColumnFilter();
      getQueryBuilder().isNotNull(column);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<String> values)
    {
      endColumnFilter();
      // The list overload goes through inStringList and the array overload through in. Neither
      // checks its argument for null.
      getQueryBuilder().inStringList(column, values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(String... values)
    {
      endColumnFilter();
      getQueryBuilder().in(column, values);
      return createFilterLink();
    }

    /**
     * Both not-in forms call the builder directly here. The responsible subclass replaces them
     * with a NOT around a positive subquery.
     */
    @Override
    public FilterLink isNotIn(List<String> values)
    {
      endColumnFilter();
      getQueryBuilder().notInStringList(column, values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(String... values)
    {
      endColumnFilter();
      getQueryBuilder().notIn(column, values);
      return createFilterLink();
    }
  }

  /**
   * Numeric step. Because it extends PatternColumnFilterQuery, number columns also accept like
   * patterns.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery
  {
    private NumberColumnFilterQuery(TaskQueryImpl query, ColumnName column)
    {
      super(query, column);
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
      // Range comparisons require a value. Equality above accepts null and leaves its handling to
      // the builder.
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
     * Package-private; IntegerColumnFilterQuery reaches it with a raw-cast list of Long values.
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
   * Any-number-field step; it shares the delayed join and the IN on the task key with the string
   * and timestamp variants.
   */
  private static class AnyCustomNumberFieldColumnFilterQuery extends NumberColumnFilterQuery
  {
    private final TaskQueryImpl parent;

    public AnyCustomNumberFieldColumnFilterQuery(TaskQueryImpl query)
    {
      // Same scheme as the string variant: the comparison is recorded on a separate query, and the
      // any-field join and the IN on the task key are added when the link is created.
      super(create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.TASK_NUMBER));
      parent = query;
    }

    @Override
    protected FilterLink createFilterLink()
    {
      new CustomFieldJoiner(getQueryBuilder()).joinAnyAndReturnValueColumn(CustomFieldTable.TASK_NUMBER);
      parent.endColumnFilter();
      parent.getQueryBuilder().in(DbTaskData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      // The link wraps the parent, so the chain continues on the main query.
      return new FilterLinkImpl(parent);
    }
  }

  /**
   * Date step: equality accepts null and leaves it to the builder; the ordering comparisons
   * require a date.
   */
  private static class DateColumnFilterQuery extends ColumnFilterQuery implements IDateColumnFilterQuery
  {
    private DateColumnFilterQuery(TaskQueryImpl query, ColumnName column)
    {
      super(query, column);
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
      // A null date is rejected before the column filter is ended, so the failed call leaves the
      // builder unchanged.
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

  private static class AnyCustomTimestampFieldColumnFilterQuery extends DateColumnFilterQuery
  {
    private final TaskQueryImpl parent;

    public AnyCustomTimestampFieldColumnFilterQuery(TaskQueryImpl query)
    {
      // Same scheme for timestamp fields: separate query, any-field join, then an IN on the task
      // primary key in the parent.
      super(create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.TASK_TIMESTAMP));
      parent = query;
    }

    @Override
    protected FilterLink createFilterLink()
    {
      new CustomFieldJoiner(getQueryBuilder()).joinAnyAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP);
      parent.endColumnFilter();
      parent.getQueryBuilder().in(DbTaskData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLinkImpl(parent);
    }
  }


  /**
   * Only equality tests, both accepting a null Boolean, plus the null tests inherited from
   * ColumnFilterQuery.
   */
  private static class BooleanColumnFilterQuery extends ColumnFilterQuery implements IBooleanColumnFilterQuery
  {
    private BooleanColumnFilterQuery(TaskQueryImpl query, ColumnName column)
    {
      super(query, column);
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
   * Returned after each condition. From here the chain continues with and, andOverall or or, or
   * stops.
   */
  public static class FilterLinkImpl extends TaskQueryImpl implements FilterLink
  {
    /**
     * Every condition method ends by creating one of these, around the step that holds the
     * finished condition, or around the parent for the subquery-based steps.
     */
    public FilterLinkImpl(TaskQueryImpl parent)
    {
      super(parent);
    }

    @Override
    public FilterQuery and()
    {
      // The connective is added to the builder before startAndOrOperation is called. The next
      // condition is then given through the returned FilterQuery.
      getQueryBuilder().and();
      startAndOrOperation("and()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink and(TaskQuery subQuery)
    {
      // The sub-query's filter is added as one grouped operand, so its own and/or do not mix with
      // this chain. This link is returned, not a new filter step.
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    /**
     * Same sequence as and(), with the builder's andOverall connective; the label passed is
     * "overallAnd()", not the method name.
     */
    @Override
    public FilterQuery andOverall()
    {
      getQueryBuilder().andOverall();
      startAndOrOperation("overallAnd()");
      return new FilterQueryImpl(this);
    }

    /**
     * Grouped-operand form of andOverall(); like and(TaskQuery) it returns this link.
     */
    @Override
    public FilterLink andOverall(TaskQuery subQuery)
    {
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    /**
     * Adds the builder's or connective and then continues with a fresh filter step for the next
     * condition.
     */
    @Override
    public FilterQuery or()
    {
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink or(TaskQuery subQuery)
    {
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }
  }

///////////////////// group by /////////////////////
  private static class GroupByQueryImpl extends TaskQueryImpl implements GroupByQuery
  {
    /**
     * Each grouping method returns this same step, so several columns can be grouped in one chain;
     * every call adds one builder entry.
     */
    GroupByQueryImpl(TaskQueryImpl query)
    {
      super(query);
    }

    @Override
    public GroupByQuery taskId()
    {
      // The second argument is the alias of the result column. Each call adds one grouping column.
      getQueryBuilder().groupBy(DbTaskData.COLUMN_TASK_ID, "TaskId");
      return this;
    }

    @Override
    public GroupByQuery caseId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_CASE_ID, "CaseId");
      return this;
    }

    @Override
    public GroupByQuery businessCaseId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_BUSINESS_CASE_ID, "BusinessCaseId");
      return this;
    }

    @Override
    public GroupByQuery securitySystemId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_SECURITY_SYSTEM_ID, "SecuritySystemId");
      return this;
    }

    @Override
    public GroupByQuery applicationId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_APPLICATION_ID, "ApplicationId");
      return this;
    }

    @Override
    public GroupByQuery startTaskSwitchEventId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_START_TASK_SWITCH_EVENT_ID, "StartTaskSwitchEventId");
      return this;
    }

    @Override
    public GroupByQuery endTaskSwitchEventId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_END_TASK_SWITCH_EVENT_ID, "EndTaskSwitchEventId");
      return this;
    }

    @Override
    public GroupByQuery taskStartId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_TASK_START_ID, "TaskStartId");
      return this;
    }

    @Override
    public GroupByQuery taskEndId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_TASK_END_ID, "TaskEndId");
      return this;
    }

    @Override
    public GroupByQuery workerId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_WORKER_ID, "WorkerId");
      return this;
    }

    /**
     * Worker name columns are taken from the joiner, like the name, description and language
     * columns below.
     */
    @Override
    public GroupByQuery workerUserName()
    {
      getQueryBuilder().groupBy(joiner.colWorkerName(), "WorkerUserName");
      return this;
    }

    @Override
    public GroupByQuery workerUserDisplayName()
    {
      getQueryBuilder().groupBy(joiner.colWorkerDisplayName(), "WorkerUserDisplayName");
      return this;
    }

    @Override
    public GroupByQuery workerSessionId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_WORKER_SESSION_ID, "WorkerSessionId");
      return this;
    }

    /**
     * Id columns come from joiner accessors with no explicit join call; the name and display name
     * methods below call joinResponsibleAndSecurityMember first.
     */
    @Override
    public GroupByQuery responsibleId()
    {
      getQueryBuilder().groupBy(joiner.colResponsibleId(), "ResponsibleId");
      return this;
    }

    @Override
    public GroupByQuery activatorId()
    {
      // Groups the same column as responsibleId, only under a different alias.
      getQueryBuilder().groupBy(joiner.colResponsibleId(), "ActivatorId");
      return this;
    }

    @Override
    public GroupByQuery responsibleName()
    {
      // The responsible and security member tables must be joined before grouping, because the
      // member name column exists only after that join.
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.CURRENT);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.MEMBER_NAME, "ResponsibleName");
      return this;
    }

    /**
     * Same join and column as responsibleName, grouped under a different alias.
     */
    @Override
    public GroupByQuery activatorName()
    {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.CURRENT);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.MEMBER_NAME, "ActivatorName");
      return this;
    }

    @Override
    public GroupByQuery responsibleDisplayName()
    {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.CURRENT);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.DISPLAY_NAME, "ResponsbileDisplayName");
      return this;
    }

    @Override
    public GroupByQuery activatorDisplayName()
    {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.CURRENT);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.DISPLAY_NAME, "ActivatorDisplayName");
      return this;
    }

    /**
     * The original id comes from the joiner accessor, with no join call here.
     */
    @Override
    public GroupByQuery originalActivatorId()
    {
      getQueryBuilder().groupBy(joiner.colOriginalResponsibleId(), "OriginalActivatorId");
      return this;
    }

    @Override
    public GroupByQuery originalActivatorName()
    {
      // The ORIGINAL kind selects the original responsible rows for this join; the expiry methods
      // use EXPIRY the same way.
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.ORIGINAL);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.MEMBER_NAME, "OriginalActivatorName");
      return this;
    }

    @Override
    public GroupByQuery originalActivatorDisplayName()
    {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.ORIGINAL);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.DISPLAY_NAME, "OriginalActivatorDisplayName");
      return this;
    }

    /**
     * The expiry id also comes from a joiner accessor; only the name and display name variants
     * call joinResponsibleAndSecurityMember.
     */
    @Override
    public GroupByQuery expiryResponsibleId()
    {
      getQueryBuilder().groupBy(joiner.colExpiryResponsibleId(), "ExpiryResponsibleId");
      return this;
    }

    /**
     * Same column as expiryResponsibleId, under another alias.
     */
    @Override
    public GroupByQuery expiryActivatorId()
    {
      getQueryBuilder().groupBy(joiner.colExpiryResponsibleId(), "ExpiryActivatorId");
      return this;
    }

    @Override
    public GroupByQuery expiryResponsibleName()
    {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.EXPIRY);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.MEMBER_NAME, "ExpiryResponsibleName");
      return this;
    }

    @Override
    public GroupByQuery expiryActivatorName()
    {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.EXPIRY);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.MEMBER_NAME, "ExpiryActivatorName");
      return this;
    }

    @Override
    public GroupByQuery expiryResponsibleDisplayName()
    {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.EXPIRY);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.DISPLAY_NAME, "ExpiryResponsibleDisplayName");
      return this;
    }

    @Override
    public GroupByQuery expiryActivatorDisplayName()
    {
      joiner.joinResponsibleAndSecurityMember(ResponsibleKind.EXPIRY);
      getQueryBuilder().groupBy(SecurityMemberTableJoiner.DISPLAY_NAME, "ExpiryActivatorDisplayName");
      return this;
    }

    @Override
    public GroupByQuery expiryPriority()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_EXPIRY_PRIORITY, "ExpiryPriority");
      return this;
    }

    @Override
    public GroupByQuery expiryTimestamp()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_EXPIRY_TIMESTAMP, "ExpiryTimestamp");
      return this;
    }

    @Override
    public GroupByQuery expiryTaskStartElementPid()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID, "ExpiryTaskStartElementPid");
      return this;
    }

    @Override
    public GroupByQuery isExpired()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_IS_EXPIRED, "IsExpired");
      return this;
    }

    @Override
    public GroupByQuery expiredCreatorTaskId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_EXPIRED_CREATOR_TASK_ID, "ExpiredCreatorTaskId");
      return this;
    }

    @Override
    public GroupByQuery timeoutedCreatorIntrmdtEventId()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID, "TimeoutedCreatorIntrmdtEventId");
      return this;
    }

    @Override
    public GroupByQuery delayTimestamp()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_DELAY_TIMESTAMP, "DelayTimestamp");
      return this;
    }

    @Override
    public GroupByQuery state()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_STATE, "State");
      return this;
    }

    @Override
    public GroupByQuery businessState()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_BUSINESS_STATE, "BusinessState");
      return this;
    }

    @Override
    public GroupByQuery requestPath()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_REQUEST_PATH, "RequestPath");
      return this;
    }

    /**
     * Name and description are grouped through the joiner's columns, not through DbTaskData
     * constants.
     */
    @Override
    public GroupByQuery name()
    {
      getQueryBuilder().groupBy(joiner.colName(), "Name");
      return this;
    }

    @Override
    public GroupByQuery description()
    {
      getQueryBuilder().groupBy(joiner.colDescription(), "Description");
      return this;
    }

    @Override
    public GroupByQuery priority()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_PRIORITY, "Priority");
      return this;
    }

    @Override
    public GroupByQuery originalPriority()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_ORIGINAL_PRIORITY, "OriginalPriority");
      return this;
    }

    @Override
    public GroupByQuery startTimestamp()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_START_TIMESTAMP, "StartTimestamp");
      return this;
    }

    @Override
    public GroupByQuery endTimestamp()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_END_TIMESTAMP, "EndTimestamp");
      return this;
    }

    @Override
    public GroupByQuery businessCalendar()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_BUSINESS_CALENDAR, "BusinessCalendar");
      return this;
    }

    @Override
    public GroupByQuery workingTime()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_WORKING_TIME, "WorkingTime");
      return this;
    }

    @Override
    public GroupByQuery businessRuntime()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_BUSINESS_RUNTIME, "BusinessRuntime");
      return this;
    }

    @Override
    public GroupByQuery failedTimeoutTimestamp()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP, "FailedTimeoutTimestamp");
      return this;
    }

    @Override
    public GroupByQuery numberOfFailures()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_NUMBER_OF_FAILURES, "NumberOfFailures");
      return this;
    }

    @Override
    public GroupByQuery numberOfResumes()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_NUMBER_OF_RESUMES, "NumberOfResumes");
      return this;
    }

    @Override
    public GroupByQuery category()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_CATEGORY, "Category");
      return this;
    }

    @Override
    public GroupByQuery isUpdatedOnStart()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_IS_UPDATED_ON_START, "IsUpdatedOnStart");
      return this;
    }

    @Override
    public GroupByQuery isOffline()
    {
      getQueryBuilder().groupBy(DbTaskData.COLUMN_IS_OFFLINE, "IsOffline");
      return this;
    }

    @Override
    public GroupByQuery languageId()
    {
      getQueryBuilder().groupBy(joiner.colLanguage(), "LanguageId");
      return this;
    }

    @Override
    public ICustomFieldGroupBy customField()
    {
      return new CustomFieldGroupBy(this);
    }
  }

  /**
   * Each method joins the named custom field, groups by its value and returns a new
   * GroupByQueryImpl so grouping can go on.
   */
  private static class CustomFieldGroupBy extends TaskQueryImpl implements ICustomFieldGroupBy
  {
    private CustomFieldGroupBy(TaskQueryImpl parent)
    {
      super(parent);
    }

    /**
     * Each call joins the named field on this step's builder, groups by its value and returns a
     * new GroupByQueryImpl so grouping can go on.
     */
    @Override
    public GroupByQuery stringField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_STRING, fieldName);
      // The field name is used as the alias, so the result column is named after the custom field.
      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQueryImpl(this);
    }

    @Override
    public GroupByQuery numberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQueryImpl(this);
    }

    @Override
    public GroupByQuery timestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQueryImpl(this);
    }
  }


///////////////////// order by /////////////////////
  public static class OrderByQueryImpl extends TaskQueryImpl implements OrderByQuery
  {
    /**
     * Column chooser for ordering. Each method creates a column step, which already adds an
     * ascending entry before any direction is chosen.
     */
    OrderByQueryImpl(TaskQueryImpl query)
    {
      super(query);
    }

    @Override
    public OrderByColumnQuery taskId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_TASK_ID);
    }

    @Override
    public OrderByColumnQuery caseId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_CASE_ID);
    }

    @Override
    public OrderByColumnQuery businessCaseId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_BUSINESS_CASE_ID);
    }

    @Override
    public OrderByColumnQuery securitySystemId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public OrderByColumnQuery applicationId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_APPLICATION_ID);
    }

    @Override
    public OrderByColumnQuery startTaskSwitchEventId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_START_TASK_SWITCH_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery endTaskSwitchEventId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_END_TASK_SWITCH_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery taskStartId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_TASK_START_ID);
    }

    @Override
    public OrderByColumnQuery taskEndId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_TASK_END_ID);
    }

    @Override
    public OrderByColumnQuery workerId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_WORKER_ID);
    }

    /**
     * Worker name columns come from the joiner, as in the filter and group-by steps.
     */
    @Override
    public OrderByColumnQuery workerUserName()
    {
      return new OrderByColumnQueryImpl(this, joiner.colWorkerName());
    }

    @Override
    public OrderByColumnQuery workerUserDisplayName()
    {
      return new OrderByColumnQueryImpl(this, joiner.colWorkerDisplayName());
    }

    @Override
    public OrderByColumnQuery workerSessionId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_WORKER_SESSION_ID);
    }

    @Override
    public OrderByColumnQuery activatorId()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery activatorName()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery activatorDisplayName()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery originalActivatorId()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery originalActivatorName()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery originalActivatorDisplayName()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery expiryActivatorId()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery expiryActivatorName()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery expiryActivatorDisplayName()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    /**
     * Enum-typed columns return the enum step, whose values() accepts a list or array of enum
     * constants.
     */
    @Override
    public EnumValueOrderByColumnQuery<WorkflowPriority> expiryPriority()
    {
      return new EnumValueOrderByColumnQueryImpl<>(this, DbTaskData.COLUMN_EXPIRY_PRIORITY);
    }

    @Override
    public OrderByColumnQuery expiryTimestamp()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_EXPIRY_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery expiryTaskStartElementPid()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID);
    }

    @Override
    public OrderByColumnQuery isExpired()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_IS_EXPIRED);
    }

    @Override
    public OrderByColumnQuery expiredCreatorTaskId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_EXPIRED_CREATOR_TASK_ID);
    }

    @Override
    public OrderByColumnQuery timeoutedCreatorIntrmdtEventId()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID);
    }

    @Override
    public OrderByColumnQuery delayTimestamp()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_DELAY_TIMESTAMP);
    }

    @Override
    public EnumValueOrderByColumnQuery<TaskState> state()
    {
      return new EnumValueOrderByColumnQueryImpl<>(this, DbTaskData.COLUMN_STATE);
    }

    @Override
    public EnumValueOrderByColumnQuery<TaskBusinessState> businessState()
    {
      return new EnumValueOrderByColumnQueryImpl<>(this, DbTaskData.COLUMN_BUSINESS_STATE);
    }

    @Override
    public OrderByColumnQuery requestPath()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_REQUEST_PATH);
    }

    /**
     * The name column comes from the joiner.
     */
    @Override
    public OrderByColumnQuery name()
    {
      return new OrderByColumnQueryImpl(this, joiner.colName());
    }

    @Override
    @Deprecated
    public OrderByColumnQuery description()
    {
      // The deprecation is logged on every call, yet the description column is still added as an
      // order-by entry.
      DeprecationLogger.deprecatedMethod(OrderByQuery.class, "description()")
              .message("Can not order by description because its a CLOB field")
              .log();
      return new OrderByColumnQueryImpl(this, joiner.colDescription());
    }

    @Override
    public EnumValueOrderByColumnQuery<WorkflowPriority> priority()
    {
      return new EnumValueOrderByColumnQueryImpl<>(this, DbTaskData.COLUMN_PRIORITY);
    }

    @Override
    public EnumValueOrderByColumnQuery<WorkflowPriority> originalPriority()
    {
      return new EnumValueOrderByColumnQueryImpl<>(this, DbTaskData.COLUMN_ORIGINAL_PRIORITY);
    }

    @Override
    public OrderByColumnQuery startTimestamp()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_START_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery endTimestamp()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_END_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery modifiedTimestamp()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_MODIFIED_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery businessCalendar()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_BUSINESS_CALENDAR);
    }

    @Override
    public OrderByColumnQuery workingTime()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_WORKING_TIME);
    }

    @Override
    public OrderByColumnQuery businessRuntime()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_BUSINESS_RUNTIME);
    }

    @Override
    public OrderByColumnQuery failedTimeoutTimestamp()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery numberOfFailures()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_NUMBER_OF_FAILURES);
    }

    @Override
    public OrderByColumnQuery numberOfResumes()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_NUMBER_OF_RESUMES);
    }

    @Override
    public OrderByColumnQuery category()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_CATEGORY);
    }

    @Override
    public OrderByColumnQuery isUpdatedOnStart()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_IS_UPDATED_ON_START);
    }

    @Override
    public OrderByColumnQuery isOffline()
    {
      return new OrderByColumnQueryImpl(this, DbTaskData.COLUMN_IS_OFFLINE);
    }

    @Override
    public OrderByColumnQuery languageId()
    {
      return new OrderByColumnQueryImpl(this, joiner.colLanguage());
    }

    /**
     * The chooser joins the named field and returns a column step typed for that field.
     */
    @Override
    public ICustomFieldOrderBy customField()
    {
      return new CustomFieldOrderBy(this);
    }
  }

  private static class CustomFieldOrderBy extends TaskQueryImpl implements ICustomFieldOrderBy
  {
    public CustomFieldOrderBy(TaskQueryImpl parent)
    {
      super(parent);
    }

    /**
     * String fields get a step whose values() accepts strings.
     */
    @Override
    public StringValueOrderByColumnQuery stringField(String fieldName)
    {
      ColumnName customFieldValueColumn = joinStringField(fieldName);
      return new StringValueOrderByColumnQueryImpl(this, customFieldValueColumn);
    }

    /**
     * Private helper; joinNumberField below differs only in the CustomFieldTable constant.
     */
    private ColumnName joinStringField(String fieldName)
    {
      return new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_STRING, fieldName);
    }

    /**
     * Number fields use the long-value step, so values() takes longs.
     */
    @Override
    public LongValueOrderByColumnQuery numberField(String fieldName)
    {
      ColumnName customFieldValueColumn = joinNumberField(fieldName);
      return new LongValueOrderByColumnQueryImpl(this, customFieldValueColumn);
    }

    private ColumnName joinNumberField(String fieldName)
    {
      return new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
    }

    /**
     * Timestamp fields get a plain column step without values().
     */
    @Override
    public OrderByColumnQuery timestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      return new OrderByColumnQueryImpl(this, customFieldValueColumn);
    }
  }

  /**
   * Because this extends OrderByQueryImpl, a caller can choose the next column without a
   * direction. The previous column then keeps the ascending order added by the constructor.
   */
  public static class OrderByColumnQueryImpl extends OrderByQueryImpl implements OrderByColumnQuery
  {
    /**
     * May be null; every builder call in this class is skipped for a null column, in the
     * constructor and in orderBy alike.
     */
    private final ColumnName column;
    /**
     * EMPTY for plain column steps; only the values() constructor sets another value order.
     */
    private final ValueOrder valueOrder;

    /**
     * Private: only the order-by chooser and the typed subclasses in this file create column
     * steps.
     */
    private OrderByColumnQueryImpl(TaskQueryImpl query, ColumnName column)
    {
      super(query);
      this.column = column;
      // Orders from a column step carry no value order until values() creates a new step with one.
      valueOrder = ValueOrder.EMPTY;
      if (column != null)
      {
        // The ascending entry is added at once. The column is therefore ordered even when no
        // direction method follows. The direction methods rely on this entry being the builder's
        // last order-by.
        getQueryBuilder().orderByAsc(column);
      }
    }

    private OrderByColumnQueryImpl(OrderByColumnQueryImpl query, ValueOrder valueOrder)
    {
      super(query);
      this.column = query.column;
      this.valueOrder = valueOrder;
      // Worked sequence: orderBy().priority().values(a, b).descending(). The column step adds
      // ascending. values() replaces it with ascending plus the value order. descending() replaces
      // that with descending and keeps the value order. The builder ends with one entry for the
      // priority column.
      orderBy(OrderDirection.ASCENDING, NullOrder.DEFAULT);
    }

    /**
     * Even plain ascending() replaces the constructor's entry, so the builder keeps one entry for
     * the column.
     */
    @Override
    public OrderByQuery ascending()
    {
      return orderBy(OrderDirection.ASCENDING, NullOrder.DEFAULT);
    }

    /**
     * The null placement is put into the FieldOrder; how NULL_FIRST is rendered is left to the
     * builder.
     */
    @Override
    public OrderByQuery ascendingNullFirst()
    {
      return orderBy(OrderDirection.ASCENDING, NullOrder.NULL_FIRST);
    }

    @Override
    public OrderByQuery ascendingNullLast()
    {
      return orderBy(OrderDirection.ASCENDING, NullOrder.NULL_LAST);
    }

    /**
     * Descending replaces the ascending entry added by the constructor; for example
     * orderBy().startTimestamp().descending() leaves a single descending entry for that column.
     */
    @Override
    public OrderByQuery descending()
    {
      return orderBy(OrderDirection.DESCENDING, NullOrder.DEFAULT);
    }

    @Override
    public OrderByQuery descendingNullFirst()
    {
      return orderBy(OrderDirection.DESCENDING, NullOrder.NULL_FIRST);
    }

    @Override
    public OrderByQuery descendingNullLast()
    {
      return orderBy(OrderDirection.DESCENDING, NullOrder.NULL_LAST);
    }

    /**
     * All six direction methods and the value-order constructor end up here with their direction
     * and null order.
     */
    private OrderByQuery orderBy(OrderDirection direction, NullOrder nullOrder)
    {
      if (column != null)
      {
        // The value order from values(), or EMPTY, travels into the field order together with
        // direction and null placement.
        var order = FieldOrder.column(column).direction(direction).nulls(nullOrder).values(valueOrder).toFieldOrder();
        // The last order-by entry is replaced, so the column keeps exactly one entry. That entry
        // is this column's only while the direction is chosen directly after the column step.
        getQueryBuilder().removeLastOrderBy().orderBy(order);
      }
      // A fresh OrderByQueryImpl is returned, so the chain continues with the next column rather
      // than with this column's direction methods.
      return new OrderByQueryImpl(this);
    }
  }

  /**
   * Adds values() for long columns; both forms create a new column step whose constructor replaces
   * the ascending entry.
   */
  public static class LongValueOrderByColumnQueryImpl extends OrderByColumnQueryImpl implements LongValueOrderByColumnQuery
  {
    private LongValueOrderByColumnQueryImpl(TaskQueryImpl query, ColumnName column)
    {
      super(query, column);
    }

    @Override
    public OrderByColumnQuery values(List<Long> valueOrder)
    {
      // The list overload goes through ofLongs and the array overload through of; both give a
      // value order for the same column.
      return new OrderByColumnQueryImpl(this, ValueOrder.ofLongs(valueOrder));
    }

    @Override
    public OrderByColumnQuery values(long... valueOrder)
    {
      return new OrderByColumnQueryImpl(this, ValueOrder.of(valueOrder));
    }
  }

  /**
   * String counterpart: ofStrings for lists, of for arrays.
   */
  public static class StringValueOrderByColumnQueryImpl extends OrderByColumnQueryImpl implements StringValueOrderByColumnQuery
  {
    private StringValueOrderByColumnQueryImpl(TaskQueryImpl query, ColumnName column)
    {
      super(query, column);
    }

    @Override
    public OrderByColumnQuery values(List<String> valueOrder)
    {
      return new OrderByColumnQueryImpl(this, ValueOrder.ofStrings(valueOrder));
    }

    @Override
    public OrderByColumnQuery values(String... valueOrder)
    {
      return new OrderByColumnQueryImpl(this, ValueOrder.of(valueOrder));
    }
  }

  /**
   * Value orders here are lists of enumeration constants. The column stores the enumeration's
   * persisted value.
   */
  public static class EnumValueOrderByColumnQueryImpl<T extends IPersistentEnumeration> extends OrderByColumnQueryImpl implements EnumValueOrderByColumnQuery<T>
  {
    private EnumValueOrderByColumnQueryImpl(TaskQueryImpl query, ColumnName column)
    {
      super(query, column);
    }

    @Override
    public OrderByColumnQuery values(List<T> valueOrder)
    {
      return new OrderByColumnQueryImpl(this, ValueOrder.ofEnumerations(valueOrder));
    }

    /**
     * Varargs of a generic type, so callers may see an unchecked generic array creation warning.
     */
    @Override
    public OrderByColumnQuery values(T... valueOrder)
    {
      return new OrderByColumnQueryImpl(this, ValueOrder.of(valueOrder));
    }
  }

///////////////////// agg /////////////////////
  public static class AggregationQueryImpl extends TaskQueryImpl implements AggregationQuery
  {
    /**
     * Each aggregate method returns this same step, so several aggregates can be added in one
     * chain.
     */
    AggregationQueryImpl(TaskQueryImpl query)
    {
      super(query);
    }

    @Override
    public AggregationQuery countRows()
    {
      // Adds a row count under the alias "Count" next to any grouping columns.
      getQueryBuilder().addCount("Count");
      return this;
    }

    @Override
    public AggregationQuery minTaskId()
    {
      // Aggregates are added under fixed aliases. Adding the same aggregate twice gives the same
      // alias twice.
      getQueryBuilder().addMin(DbTaskData.COLUMN_TASK_ID, "MinTaskId");
      return this;
    }

    @Override
    public AggregationQuery maxTaskId()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_TASK_ID, "MaxTaskId");
      return this;
    }

    /**
     * Worker name aggregates use the joiner's columns.
     */
    @Override
    public AggregationQuery minWorkerUserName()
    {
      getQueryBuilder().addMin(joiner.colWorkerName(), "MinWorkerUserName");
      return this;
    }

    @Override
    public AggregationQuery maxWorkerUserName()
    {
      getQueryBuilder().addMax(joiner.colWorkerName(), "MaxWorkerUserName");
      return this;
    }

    @Override
    public AggregationQuery minWorkerUserDisplayName()
    {
      getQueryBuilder().addMin(joiner.colWorkerDisplayName(), "MinWorkerUserDisplayName");
      return this;
    }

    @Override
    public AggregationQuery maxWorkerUserDisplayName()
    {
      getQueryBuilder().addMax(joiner.colWorkerDisplayName(), "MaxWorkerUserDisplayName");
      return this;
    }

    @Override
    public AggregationQuery sumWorkerSessionId()
    {
      getQueryBuilder().addSum(DbTaskData.COLUMN_WORKER_SESSION_ID, "SumWorkerSessionId");
      return this;
    }

    @Override
    public AggregationQuery avgWorkerSessionId()
    {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_WORKER_SESSION_ID, "AvgWorkerSessionId");
      return this;
    }

    @Override
    public AggregationQuery minWorkerSessionId()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_WORKER_SESSION_ID, "MinWorkerSessionId");
      return this;
    }

    @Override
    public AggregationQuery maxWorkerSessionId()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_WORKER_SESSION_ID, "MaxWorkerSessionId");
      return this;
    }

    @Override
    public AggregationQuery minOriginalActivatorName()
    {
      // The original responsible name column comes from the shared joiner, like the other
      // responsible name aggregates.
      getQueryBuilder().addMin(joiner.colOriginalResponsibleName(), "MinOriginalActivatorName");
      return this;
    }

    @Override
    public AggregationQuery maxOriginalActivatorName()
    {
      getQueryBuilder().addMax(joiner.colOriginalResponsibleName(), "MaxOriginalActivatorName");
      return this;
    }

    @Override
    public AggregationQuery minOriginalActivatorDisplayName()
    {
      getQueryBuilder().addMin(joiner.colOriginalResponsibleDisplayName(), "MinOriginalActivatorDisplayName");
      return this;
    }

    @Override
    public AggregationQuery maxOriginalActivatorDisplayName()
    {
      getQueryBuilder().addMax(joiner.colOriginalResponsibleDisplayName(), "MaxOriginalActivatorDisplayName");
      return this;
    }

    @Override
    public AggregationQuery minExpiryActivatorName()
    {
      getQueryBuilder().addMin(joiner.colExpiryResponsibleName(), "MinExpiryActivatorName");
      return this;
    }

    @Override
    public AggregationQuery maxExpiryActivatorName()
    {
      getQueryBuilder().addMax(joiner.colExpiryResponsibleName(), "MaxExpiryActivatorName");
      return this;
    }

    @Override
    public AggregationQuery minExpiryActivatorDisplayName()
    {
      getQueryBuilder().addMin(joiner.colExpiryResponsibleDisplayName(), "MinExpiryActivatorDisplayName");
      return this;
    }

    @Override
    public AggregationQuery maxExpiryActivatorDisplayName()
    {
      getQueryBuilder().addMax(joiner.colExpiryResponsibleDisplayName(), "MaxExpiryActivatorDisplayName");
      return this;
    }

    /**
     * Averages over timestamp columns are handed to the builder like the numeric ones.
     */
    @Override
    public AggregationQuery avgExpiryTimestamp()
    {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_EXPIRY_TIMESTAMP, "AvgExpiryTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minExpiryTimestamp()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_EXPIRY_TIMESTAMP, "MinExpiryTimestamp");
      return this;
    }

    @Override
    public AggregationQuery maxExpiryTimestamp()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_EXPIRY_TIMESTAMP, "MaxExpiryTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minExpiryTaskStartElementPid()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID, "MinExpiryTaskStartElementPid");
      return this;
    }

    @Override
    public AggregationQuery maxExpiryTaskStartElementPid()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID, "MaxExpiryTaskStartElementPid");
      return this;
    }

    @Override
    public AggregationQuery avgDelayTimestamp()
    {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_DELAY_TIMESTAMP, "AvgDelayTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minDelayTimestamp()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_DELAY_TIMESTAMP, "MinDelayTimestamp");
      return this;
    }

    @Override
    public AggregationQuery maxDelayTimestamp()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_DELAY_TIMESTAMP, "MaxDelayTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minRequestPath()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_REQUEST_PATH, "MinRequestPath");
      return this;
    }

    @Override
    public AggregationQuery maxRequestPath()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_REQUEST_PATH, "MaxRequestPath");
      return this;
    }

    @Override
    public AggregationQuery minName()
    {
      getQueryBuilder().addMin(joiner.colName(), "MinName");
      return this;
    }

    @Override
    public AggregationQuery maxName()
    {
      getQueryBuilder().addMax(joiner.colName(), "MaxName");
      return this;
    }

    @Override
    public AggregationQuery avgStartTimestamp()
    {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_START_TIMESTAMP, "AvgStartTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minStartTimestamp()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_START_TIMESTAMP, "MinStartTimestamp");
      return this;
    }

    @Override
    public AggregationQuery maxStartTimestamp()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_START_TIMESTAMP, "MaxStartTimestamp");
      return this;
    }

    @Override
    public AggregationQuery avgEndTimestamp()
    {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_END_TIMESTAMP, "AvgEndTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minEndTimestamp()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_END_TIMESTAMP, "MinEndTimestamp");
      return this;
    }

    @Override
    public AggregationQuery maxEndTimestamp()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_END_TIMESTAMP, "MaxEndTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minModifiedTimestamp()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_MODIFIED_TIMESTAMP, "MinModifiedTimestamp");
      return this;
    }

    @Override
    public AggregationQuery maxModifiedTimestamp()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_MODIFIED_TIMESTAMP, "MaxModifiedTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minBusinessCalendar()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_BUSINESS_CALENDAR, "MinBusinessCalendar");
      return this;
    }

    @Override
    public AggregationQuery maxBusinessCalendar()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_BUSINESS_CALENDAR, "MaxBusinessCalendar");
      return this;
    }

    @Override
    public AggregationQuery sumWorkingTime()
    {
      getQueryBuilder().addSum(DbTaskData.COLUMN_WORKING_TIME, "SumWorkingTime");
      return this;
    }

    @Override
    public AggregationQuery avgWorkingTime()
    {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_WORKING_TIME, "AvgWorkingTime");
      return this;
    }

    @Override
    public AggregationQuery minWorkingTime()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_WORKING_TIME, "MinWorkingTime");
      return this;
    }

    @Override
    public AggregationQuery maxWorkingTime()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_WORKING_TIME, "MaxWorkingTime");
      return this;
    }

    @Override
    public AggregationQuery sumBusinessRuntime()
    {
      getQueryBuilder().addSum(DbTaskData.COLUMN_BUSINESS_RUNTIME, "SumBusinessRuntime");
      return this;
    }

    @Override
    public AggregationQuery avgBusinessRuntime()
    {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_BUSINESS_RUNTIME, "AvgBusinessRuntime");
      return this;
    }

    @Override
    public AggregationQuery minBusinessRuntime()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_BUSINESS_RUNTIME, "MinBusinessRuntime");
      return this;
    }

    @Override
    public AggregationQuery maxBusinessRuntime()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_BUSINESS_RUNTIME, "MaxBusinessRuntime");
      return this;
    }

    @Override
    public AggregationQuery avgFailedTimeoutTimestamp()
    {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP, "AvgFailedTimeoutTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minFailedTimeoutTimestamp()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP, "MinFailedTimeoutTimestamp");
      return this;
    }

    @Override
    public AggregationQuery maxFailedTimeoutTimestamp()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP, "MaxFailedTimeoutTimestamp");
      return this;
    }

    @Override
    public AggregationQuery sumNumberOfFailures()
    {
      getQueryBuilder().addSum(DbTaskData.COLUMN_NUMBER_OF_FAILURES, "SumNumberOfFailures");
      return this;
    }

    @Override
    public AggregationQuery avgNumberOfFailures()
    {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_NUMBER_OF_FAILURES, "AvgNumberOfFailures");
      return this;
    }

    @Override
    public AggregationQuery minNumberOfFailures()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_NUMBER_OF_FAILURES, "MinNumberOfFailures");
      return this;
    }

    @Override
    public AggregationQuery maxNumberOfFailures()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_NUMBER_OF_FAILURES, "MaxNumberOfFailures");
      return this;
    }

    @Override
    public AggregationQuery sumNumberOfResumes()
    {
      getQueryBuilder().addSum(DbTaskData.COLUMN_NUMBER_OF_RESUMES, "SumNumberOfResumes");
      return this;
    }

    @Override
    public AggregationQuery avgNumberOfResumes()
    {
      getQueryBuilder().addAvg(DbTaskData.COLUMN_NUMBER_OF_RESUMES, "AvgNumberOfResumes");
      return this;
    }

    @Override
    public AggregationQuery minNumberOfResumes()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_NUMBER_OF_RESUMES, "MinNumberOfResumes");
      return this;
    }

    @Override
    public AggregationQuery maxNumberOfResumes()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_NUMBER_OF_RESUMES, "MaxNumberOfResumes");
      return this;
    }

    @Override
    public AggregationQuery minCategory()
    {
      getQueryBuilder().addMin(DbTaskData.COLUMN_CATEGORY, "MinCategory");
      return this;
    }

    @Override
    public AggregationQuery maxCategory()
    {
      getQueryBuilder().addMax(DbTaskData.COLUMN_CATEGORY, "MaxCategory");
      return this;
    }

    /**
     * The current responsible name comes from the joiner and is aliased as activator.
     */
    @Override
    public AggregationQuery minActivatorName()
    {
      getQueryBuilder().addMin(joiner.colResponsibleName(), "MinActivatorName");
      return this;
    }

    @Override
    public AggregationQuery maxActivatorName()
    {
      getQueryBuilder().addMax(joiner.colResponsibleName(), "MaxActivatorName");
      return this;
    }

    @Override
    public AggregationQuery minActivatorDisplayName()
    {
      getQueryBuilder().addMin(joiner.colResponsibleDisplayName(), "MinActivatorDisplayName");
      return this;
    }

    @Override
    public AggregationQuery maxActivatorDisplayName()
    {
      getQueryBuilder().addMax(joiner.colResponsibleDisplayName(), "MaxActivatorDisplayName");
      return this;
    }

    @Override
    public ICustomFieldAggregationQuery customField()
    {
      return new CustomFieldAggregationQuery(this);
    }
  }

  /**
   * Each method joins the named custom field and returns a new AggregationQueryImpl so more
   * aggregates can follow.
   */
  private static class CustomFieldAggregationQuery extends TaskQueryImpl implements ICustomFieldAggregationQuery
  {
    private CustomFieldAggregationQuery(TaskQueryImpl parent)
    {
      super(parent);
    }

    @Override
    public AggregationQuery minStringField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_STRING, fieldName);
      // The alias is the operation plus the field name as given. For example a field "amount"
      // gives "Minamount". Two calls for the same field and operation give the same alias.
      getQueryBuilder().addMin(customFieldValueColumn, "Min"+fieldName);
      return new AggregationQueryImpl(this);
    }

    /**
     * Same per-field join as minStringField, with a Max prefix on the alias.
     */
    @Override
    public AggregationQuery maxStringField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_STRING, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery minNumberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      getQueryBuilder().addMin(customFieldValueColumn, "Min"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery maxNumberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery avgNumberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      // Averages and sums go through the same per-field join as min and max. The operation prefix
      // keeps their aliases apart, for example "Avgamount" and "Sumamount".
      getQueryBuilder().addAvg(customFieldValueColumn, "Avg"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery sumNumberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_NUMBER, fieldName);
      getQueryBuilder().addSum(customFieldValueColumn, "Sum"+fieldName);
      return new AggregationQueryImpl(this);
    }

    /**
     * Timestamp fields accept all four operations, each through its own join and a prefixed alias.
     */
    @Override
    public AggregationQuery minTimestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      getQueryBuilder().addMin(customFieldValueColumn, "Min"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery maxTimestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery avgTimestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      getQueryBuilder().addAvg(customFieldValueColumn, "Avg"+fieldName);
      return new AggregationQueryImpl(this);
    }

    /**
     * A sum over a timestamp field is handed to the builder as it is.
     */
    @Override
    public AggregationQuery sumTimestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.TASK_TIMESTAMP, fieldName);
      getQueryBuilder().addSum(customFieldValueColumn, "Sum"+fieldName);
      return new AggregationQueryImpl(this);
    }
  }
}
