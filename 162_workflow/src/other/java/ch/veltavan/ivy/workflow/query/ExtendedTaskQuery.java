/*
 * Defines the task query filters for case joins, involvement, work-on rights and additional
 * properties, as one interface and one implementation on top of TaskQuery. Every FilterQuery
 * method first calls endColumnFilter, then adds a filter or join to the shared query builder of
 * this query. It then returns a FilterLink that wraps the same query object, so calls chain on one
 * builder. The involvement and work-on filters come in three forms: an ISecurityMember, a member
 * name with an application name, or the member of the current session. additionalProperty adds two
 * left joins under key-specific aliases built by TableAliasBuilder and returns a column filter on
 * the joined property value.
 */
package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.API;
import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.db.DbAdditionalPropertyData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.query.CaseQueryHelper;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.ivy.workflow.restricted.query.filter.TaskFilterFactorySerializable;

/**
 * Holds only the nested IFilterQuery contract and its FilterQuery implementation.
 */
@SuppressWarnings({"serial"})
class ExtendedTaskQuery extends Query<ITask>
{
  // Every method returns a FilterLink for chaining further conditions, except additionalProperty,
  // which returns a column filter query that still expects a comparison on the property value.
  interface IFilterQuery
  {
    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink cases(CaseQuery caseQuery);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink haveTriggeredCases(CaseQuery caseQuery);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink isInvolved(ISecurityMember user);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink isInvolved(String memberName, String applicationName);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink userIsInvolved(String userToken, String applicationName);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink roleIsInvolved(String roleToken, String applicationName);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink currentUserIsInvolved();

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink roleIsInvolved(IRole role);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink userIsInvolved(IUser user);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink canWorkOn(ISecurityMember member);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink canWorkOn(String memberName, String applicationName);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink currentUserCanWorkOn();

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink hasWorkedOn(ISecurityMember member);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink hasWorkedOn(String memberName, String applicationName);

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.FilterLink currentUserHasWorkedOn();

    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskQuery.IStringColumnFilterQuery additionalProperty(String key);
  }

  // Every public method, including those that delegate to isInvolved, reaches endColumnFilter
  // before the query builder receives its filter or join.
  static class FilterQuery extends TaskQuery implements IFilterQuery
  {
    /**
     * Both prefixes are exactly 10 characters, the maximum prefix TableAliasBuilder keeps when it
     * shortens an alias, so a shortened alias still begins with the whole prefix.
     */
    private static final String ADDITIONAL_PROPERTY_ALIAS_PREFIX = "AddPrpTask";
    private static final String TASK_ADDITIONAL_PROPERTY_ALIAS_PREFIX = "TaskAddPrp";

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink cases(CaseQuery caseQuery)
    {
      // The parameter is validated before endColumnFilter and the join, which is the order every
      // method here uses.
      API.checkParameterNotNull(caseQuery, "caseQuery");

      endColumnFilter();

      // Joins the case query under the alias "IWA_CaseQuery" with the task side named
      // "IWA_TaskQuery", using the join condition defined in CaseQueryHelper.
      this.join("IWA_CaseQuery", CaseQueryHelper.JOIN_CONDITION_BETWEEN_CASEDATA_TASKQUERY,
              caseQuery, "IWA_TaskQuery");

      return new TaskQuery.FilterLink(this);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink haveTriggeredCases(CaseQuery caseQuery)
    {
      API.checkParameterNotNull(caseQuery, "caseQuery");

      endColumnFilter();

      // Matches each task id against the creator task id of cases, so only tasks that created a
      // case found by caseQuery remain.
      this.join(DbTaskData.QueryView.VIEW_COLUMN_TASK_ID, DbCaseData.QueryView.VIEW_COLUMN_CREATOR_TASK_ID,
              caseQuery);
      return new TaskQuery.FilterLink(this);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink isInvolved(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
      // A member whose isUser returns false is cast to IRole; the user form and the role form each
      // add their own involvement filter.
      if (member.isUser())
      {
        return userIsInvolved((IUser) member);
      }
      else
      {
        return roleIsInvolved((IRole) member);
      }
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink currentUserIsInvolved()
    {
      // The three currentUser methods need a session, and they throw IllegalStateException before
      // touching the query when none exists.
      ISession session = SecurityManagerFactory.getSecurityManager().getCurrentSession();

      if (session == null)
      {
        throw new java.lang.IllegalStateException("No current session available.");
      }

      endColumnFilter();
      // The filter is built from the session itself, not from a user object.
      getQueryBuilder().filter(TaskFilterFactory.createIsInvolvedFilter(session));
      return new TaskQuery.FilterLink(this);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink isInvolved(String memberName, String applicationName)
    {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");
      endColumnFilter();
      // The name-based variants use TaskFilterFactorySerializable, while the object-based variants
      // use TaskFilterFactory.
      getQueryBuilder().filter(TaskFilterFactorySerializable.createIsInvolvedFilter(memberName, applicationName));
      return new TaskQuery.FilterLink(this);
    }

    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public TaskQuery.FilterLink userIsInvolved(String userName, String applicationName)
    {
      API.checkParameterNotNull(userName, "userName");
      API.checkParameterNotNull(applicationName, "applicationName");

      // A user's member name carries a leading '#'; for example "jdoe" becomes "#jdoe", and
      // "#jdoe" is passed through unchanged, so the prefix is never doubled.
      String memberName = userName.startsWith("#") ? userName : ("#" + userName);
      return this.isInvolved(memberName, applicationName);
    }


    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink roleIsInvolved(String roleName, String applicationName)
    {
      API.checkParameterNotNull(roleName, "roleName");
      API.checkParameterNotNull(applicationName, "applicationName");

      // Role names are passed to isInvolved unchanged, without the '#' that marks users.
      return this.isInvolved(roleName, applicationName);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink roleIsInvolved(IRole role)
    {
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      getQueryBuilder().filter(TaskFilterFactory.createIsInvolvedFilter(role));
      return new TaskQuery.FilterLink(this);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink userIsInvolved(IUser user)
    {
      API.checkParameterNotNull(user, "user");
      endColumnFilter();
      getQueryBuilder().filter(TaskFilterFactory.createIsInvolvedFilter(user));
      return new TaskQuery.FilterLink(this);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink canWorkOn(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
      endColumnFilter();
      // Users and roles go to different createCanWorkOnFilter overloads, chosen by isUser as in
      // isInvolved.
      if (member.isUser())
      {
        this.getQueryBuilder().filter(TaskFilterFactory.createCanWorkOnFilter((IUser) member));
      }
      else
      {
        this.getQueryBuilder().filter(TaskFilterFactory.createCanWorkOnFilter((IRole) member));
      }
      return new TaskQuery.FilterLink(this);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink canWorkOn(String memberName, String applicationName)
    {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");

      endColumnFilter();
      getQueryBuilder().filter(TaskFilterFactorySerializable.createCanWorkOnFilter(memberName, applicationName));
      return new TaskQuery.FilterLink(this);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink currentUserCanWorkOn()
    {
      ISession session = SecurityManagerFactory.getSecurityManager().getCurrentSession();
      if (session == null)
      {
        throw new java.lang.IllegalStateException("No current session available.");
      }

      // This check runs after the null test above, so it is reached only with a session present.
      API.checkParameterNotNull(session, "session");
      endColumnFilter();
      getQueryBuilder().filter(TaskFilterFactory.createCanWorkOnFilter(session));
      return new TaskQuery.FilterLink(this);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink hasWorkedOn(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
      endColumnFilter();

      if (member.isUser())
      {
        // For a user, only the user token is passed, with null as the second argument, while roles
        // pass the IRole object.
        getQueryBuilder().filter(TaskFilterFactory.createHasWorkedOnFilter(((IUser) member).getUserToken(), null));
      }
      else
      {
        getQueryBuilder().filter(TaskFilterFactory.createHasWorkedOnFilter((IRole) member));
      }
      return new TaskQuery.FilterLink(this);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink hasWorkedOn(String memberName, String applicationName)
    {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");

      endColumnFilter();
      getQueryBuilder().filter(TaskFilterFactorySerializable.createHasWorkedOnFilter(memberName, applicationName));
      return new TaskQuery.FilterLink(this);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.FilterLink currentUserHasWorkedOn()
    {
      ISession session = SecurityManagerFactory.getSecurityManager().getCurrentSession();

      if (session == null)
      {
        throw new java.lang.IllegalStateException("No current session available.");
      }

      endColumnFilter();

      // The session form passes null as the second argument, as the user-token form above does.
      getQueryBuilder().filter(TaskFilterFactory.createHasWorkedOnFilter(session, null));
      return new TaskQuery.FilterLink(this);
    }

    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public TaskQuery.IStringColumnFilterQuery additionalProperty(String key)
    {
      API.checkParameterNotNull(key, "key");

      // Each call adds its own pair of joins, and the aliases are derived from the key, so two
      // calls with different keys join separate table instances.
      endColumnFilter();

      //build Column with key filter
      String alias = new TableAliasBuilder().append(ADDITIONAL_PROPERTY_ALIAS_PREFIX).append(key).toTableAlias();
      // The alias is "AddPrpTask_" plus the key with every character other than ASCII letters,
      // digits and '_' turned into '_'; for example "customer.number" gives
      // "AddPrpTask_customer_number", 26 characters, which is short enough to be used as it is.
      ColumnName keyColumn = DbAdditionalPropertyData.COLUMN_NAME.withTableAlias(alias);
      // The key must equal the requested key, or be null when the left joins found no property row
      // of this key for the task.
      PersistentFilter keyFilter = ((PersistentFilter.Builder) (Object) ((PersistentFilter.Builder) (Object) ((PersistentFilter.Builder) (Object) PersistentFilter.newBuilder()
              .equal(keyColumn, key)).or()).isNull(keyColumn)).toFilter();

      //create joins with Column; only the association row of this key is joined, so a task with
      //other properties but not this one keeps one row with nulls
      String taskAdditionalPropertyAlias = new TableAliasBuilder().append(TASK_ADDITIONAL_PROPERTY_ALIAS_PREFIX).append(key).toTableAlias();
      // The association table is joined under its own key-specific alias, so this column refers to
      // that joined instance and not to the unaliased table.
      ColumnName tapJoinColumn = DbAdditionalPropertyData.ASSOCIATION_TASK_ADDITIONAL_PROPERTY_COLUMN_ADDITIONAL_PROPERTY_ID.withTableAlias(taskAdditionalPropertyAlias);
      // Subquery that selects the ids of every property row whose name equals the key; it limits
      // the association rows joined for the task.
      PersistentQuery keyPropertyIds = PersistentQuery.newBuilder()
              .addColumn(DbAdditionalPropertyData.COLUMN_ADDITIONAL_PROPERTY_ID)
              .equal(DbAdditionalPropertyData.COLUMN_NAME, key).toQuery();
      // An association row is joined only when it belongs to the current task and its property id
      // is one of the ids the subquery found for this key.
      PersistentFilter tapJoinFilter = PersistentFilter.newBuilder()
              .equal(DbTaskData.QueryView.VIEW_COLUMN_TASK_ID, DbTaskData.ASSOCIATION_TASK_ADDITIONAL_PROPERTY_COLUMN_TASK_ID)
              .and().in(tapJoinColumn, keyPropertyIds).toFilter();
      ((PersistentQuery.Builder) (Object) this.getQueryBuilder()
        .leftJoin(DbAdditionalPropertyData.ASSOCIATION_TASK_ADDITIONAL_PROPERTY_TABLE_NAME, tapJoinFilter.getFilter(), taskAdditionalPropertyAlias)
        .leftJoin(tapJoinColumn, DbAdditionalPropertyData.COLUMN_ADDITIONAL_PROPERTY_ID, alias)
        .filter(keyFilter))
        .and();

      // The returned filter compares against the value column of the aliased property table; a
      // task without this property has null there because of the left joins.
      ColumnName col = DbAdditionalPropertyData.COLUMN_VALUE.withTableAlias(alias);
      return new TaskQuery.StringColumnFilterQuery(this, col);
    }
  }

}
