/*
 * Adds case filters that reach past the case table. Involvement and can-work-on checks go through
 * the joined task query view, task and creator-task links embed a task query, started-by checks
 * cover users and roles, and there are lookups by additional property and a business case split.
 * The methods add their joins and filter to the shared query builder and return a FilterLink, or a
 * column filter bound to this query, so the caller can chain the next condition. Overloads taking
 * a security member dispatch on isUser, and the name-based methods use a leading # to tell user
 * names from role names. The methods that use the current session throw IllegalStateException when
 * there is none.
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
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.internal.db.DbAdditionalPropertyData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbProcessStartData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.query.CaseQueryHelper;
import ch.veltavan.ivy.workflow.internal.query.filter.CaseFilterFactory;
import ch.veltavan.ivy.workflow.restricted.query.filter.CaseFilterFactorySerializable;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("deprecation")
class ExtendedCaseQuery extends Query<ICase>
{
  /**
   * @see CaseQuery.IFilterLink
   */
  static class FilterQuery extends CaseQuery implements IFilterQuery
  {
    /**
     * Prefix of the per-key alias for the property table joined in additionalProperty. The key is
     * appended, so each key gets its own table instance.
     */
    private static final String ADDITIONAL_PROPERTY_ALIAS_PREFIX = "AddPrpCase";
    /**
     * Prefix of the per-key alias for the case-to-property association table. It differs from the
     * other prefix, so the two aliases built from one key differ.
     */
    private static final String CASE_ADDITIONAL_PROPERTY_ALIAS_PREFIX = "CaseAddPrp";

    /**
     *
     *
     * @see CaseQuery.IFilterLink#tasks(TaskQuery)
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink tasks(TaskQuery taskQuery)
    {
      // A null task query fails here, before the builder is touched. The filter methods here call
      // endColumnFilter before adding to the builder, and new methods keep that order.
      API.checkParameterNotNull(taskQuery, "taskQuery");
      endColumnFilter();
      // Embeds the given task query as the joined task view, linked to this case query by the
      // helper's join condition. The case result is then limited to cases connected to tasks that
      // match it.
      join("IWA_TaskQuery", CaseQueryHelper.JOIN_CONDITION_BETWEEN_CASEDATA_TASKQUERY, taskQuery, "IWA_CaseQuery");
      return new FilterLink(this);
    }

    /**
     *
     *
     * @see CaseQuery.IFilterLink#triggeredByTasks(TaskQuery)
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink triggeredByTasks(TaskQuery taskQuery)
    {
      API.checkParameterNotNull(taskQuery, "taskQuery");
      endColumnFilter();
      // Links the case's creator task id to the task view's id, so a case matches when the task
      // that created it satisfies the task query. tasks() instead uses the general case-to-task
      // condition.
      join(DbCaseData.COLUMN_CREATOR_TASK_ID, DbTaskData.QueryView.VIEW_COLUMN_TASK_ID, taskQuery);
      return new FilterLink(this);
    }

    /**
     *
     *
     * @see CaseQuery.IFilterLink#isInvolved(ISecurityMember)
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink isInvolved(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
      // Users go to userIsInvolved. Any other member is cast to IRole and handled by
      // roleIsInvolved.
      if (member.isUser())
      {
        return userIsInvolved((IUser) member);
      }

      return roleIsInvolved((IRole) member);
    }

    /**
     * @see CaseQuery.IFilterLink#canWorkOn(ISecurityMember)
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink canWorkOn(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
      // Same user-or-role dispatch as isInvolved(ISecurityMember), here on the can-work-on
      // filters.
      if (member.isUser())
      {
        return userCanWorkOn((IUser) member);
      }
      else
      {
        return roleCanWorkOn((IRole) member);
      }
    }

    /**
     *
     *
     * @see CaseQuery.IFilterLink#canWorkOn(IUserToken)
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink canWorkOn(IUserToken userToken)
    {
      API.checkParameterNotNull(userToken, "userToken");
      endColumnFilter();
      // The task query view is inner-joined so the filter can test responsibility on task rows,
      // and a case with no joined task row cannot match. The same join comes before each
      // involvement and can-work-on filter below.
      getQueryBuilder().innerJoin("IWA_TaskQuery", CaseQueryHelper.JOIN_CONDITION_BETWEEN_CASEDATA_TASKQUERY)
              .filter(CaseFilterFactory.createCanWorkOnFilter(userToken));
      return new FilterLink(this);
    }

    /**
     *
     *
     * @see CaseQuery.IFilterLink#isInvolved(java.lang.String, java.lang.String)
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink isInvolved(String memberName, String applicationName)
    {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");
      endColumnFilter();
      // The filter is built from the member name and application name by the serializable factory,
      // not from a security object.
      getQueryBuilder().innerJoin("IWA_TaskQuery", CaseQueryHelper.JOIN_CONDITION_BETWEEN_CASEDATA_TASKQUERY)
              .filter(CaseFilterFactorySerializable.createIsInvolvedFilter(memberName, applicationName));
      return new FilterLink(this);
    }

    /**
     *
     *
     * @see CaseQuery.IFilterLink#currentUserIsInvolved()
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    @ExecuteAsSystem
    public FilterLink currentUserIsInvolved()
    {
      // Runs under ExecuteAsSystem. The involved filter is built from the current session, and
      // without a session the call fails with IllegalStateException before the builder changes.
      ISession session = SecurityManagerFactory.getSecurityManager().getCurrentSession();
      if (session == null)
      {
        throw new IllegalStateException("No current session available.");
      }
      API.checkParameterNotNull(session, "session");
      endColumnFilter();
      getQueryBuilder().innerJoin("IWA_TaskQuery", CaseQueryHelper.JOIN_CONDITION_BETWEEN_CASEDATA_TASKQUERY)
              .filter(CaseFilterFactory.createInvolvedFilter(session));
      return new FilterLink(this);
    }

    /**
     *
     *
     * @see CaseQuery.IFilterLink#roleIsInvolved(ch.veltavan.ivy.security.IRole)
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink roleIsInvolved(IRole role)
    {
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      getQueryBuilder().innerJoin("IWA_TaskQuery", CaseQueryHelper.JOIN_CONDITION_BETWEEN_CASEDATA_TASKQUERY)
              .filter(CaseFilterFactory.createInvolvedByRoleFilter(role));
      return new FilterLink(this);
    }

    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink roleIsInvolved(String roleName, String applicationName)
    {
      API.checkParameterNotNull(roleName, "roleName");
      API.checkParameterNotNull(applicationName, "applicationName");
      // Passes the role name on unchanged. Only the user variant adds the # prefix.
      return isInvolved(roleName, applicationName);
    }


    /**
     *
     *
     * @see CaseQuery.IFilterLink#userIsInvolved(ch.veltavan.ivy.security.IUser)
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink userIsInvolved(IUser user)
    {
      API.checkParameterNotNull(user, "user");
      endColumnFilter();
      getQueryBuilder().innerJoin("IWA_TaskQuery", CaseQueryHelper.JOIN_CONDITION_BETWEEN_CASEDATA_TASKQUERY)
              .filter(CaseFilterFactory.createInvolvedFilter(user));
      return new FilterLink(this);
    }

    /**
     *
     *
     * @see CaseQuery.IFilterLink#userIsInvolved(java.lang.String, java.lang.String)
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink userIsInvolved(String userName, String applicationName)
    {
      API.checkParameterNotNull(userName, "userName");
      API.checkParameterNotNull(applicationName, "applicationName");
      // Makes the user name start with #. For example "clerk" becomes "#clerk" and "#clerk" stays
      // as it is, so both spellings give the same isInvolved filter.
      String memberName = userName.startsWith("#") ? userName : "#" + userName;
      return isInvolved(memberName, applicationName);
    }

    /**
     *
     *
     * @see CaseQuery.IFilterLink#userCanWorkOn(ch.veltavan.ivy.security.IUser)
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink userCanWorkOn(IUser user)
    {
      API.checkParameterNotNull(user, "user");
      endColumnFilter();
      getQueryBuilder().innerJoin("IWA_TaskQuery", CaseQueryHelper.JOIN_CONDITION_BETWEEN_CASEDATA_TASKQUERY)
              .filter(CaseFilterFactory.createCanWorkOnFilter(user));
      return new FilterLink(this);
    }

    /**
     *
     * @see CaseQuery.IFilterLink#roleCanWorkOn(ch.veltavan.ivy.security.IRole)
     */
    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink roleCanWorkOn(IRole role)
    {
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      getQueryBuilder().innerJoin("IWA_TaskQuery", CaseQueryHelper.JOIN_CONDITION_BETWEEN_CASEDATA_TASKQUERY)
              .filter(CaseFilterFactory.createCanWorkOnByRoleFilter(role));
      return new FilterLink(this);
    }

    /**
     * @see CaseQuery.IFilterLink#hasStarted(ISecurityMember)
     */
    @Override
    public FilterLink hasStarted(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
      // Users are filtered on the creator user token. Other members are cast to IRole and need the
      // process-start join.
      if (member.isUser())
      {
        return hasStarted((IUser) member);
      }
      else
      {
        return hasStarted((IRole) member);
      }
    }

    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public FilterLink hasStarted(String memberName, String applicationName)
    {
      endColumnFilter();
      // A name without a leading # is treated as a role, and the role filter needs the
      // process-start row. StringUtils.startsWith returns false for null, so a null name also
      // takes the join path.
      if (!StringUtils.startsWith(memberName, "#"))
      {
        getQueryBuilder().innerJoin(DbCaseData.COLUMN_TASK_START_ID, DbProcessStartData.COLUMN_TASK_START_ID);
      }
      getQueryBuilder().filter(CaseFilterFactorySerializable.createMemberStartedFilter(memberName, applicationName));
      return new FilterLink(this);
    }

    private FilterLink hasStarted(IUser user)
    {
      endColumnFilter();
      // No join is added here, because the creator filter is built from the user's token.
      getQueryBuilder().filter(CaseFilterFactory.createCreatorUserFilter(user.getUserToken(), null));
      return new FilterLink(this);
    }

    private FilterLink hasStarted(IRole role)
    {
      endColumnFilter();
      // The role filter needs the process start joined through the case's task start id. The role
      // is wrapped in a one-element list.
      getQueryBuilder()
      .innerJoin(DbCaseData.COLUMN_TASK_START_ID, DbProcessStartData.COLUMN_TASK_START_ID)
      .filter(CaseFilterFactory.createStartedByRoleFilter(null, Arrays.asList(role)));
      return new FilterLink(this);
    }

    /**
     *
     *
     * @see CaseQuery.IFilterLink#currentUserHasStarted()
     */
    @Override
    public FilterLink currentUserHasStarted()
    {
      // Same session rule as currentUserIsInvolved, but the creator filter is built from the
      // session and no task join is added.
      ISession session = SecurityManagerFactory.getSecurityManager().getCurrentSession();
      if (session == null)
      {
        throw new IllegalStateException("No current session available.");
      }
      API.checkParameterNotNull(session, "session");
      endColumnFilter();
      getQueryBuilder().filter(CaseFilterFactory.createCreatorUserFilter(session, null));
      return new FilterLink(this);
    }

    @Override
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public IStringColumnFilterQuery additionalProperty(String key)
    {
      // Rejects a null key before the column filter is closed or any join is added.
      API.checkParameterNotNull(key, "key");
      endColumnFilter();

      // Join both the additional property table and the case association table,
      // as the filter on the property value depends on the property name
      String additionalPropertyAlias = new TableAliasBuilder()
            .append(ADDITIONAL_PROPERTY_ALIAS_PREFIX)
            .append(key)
            .toTableAlias();
      // The name column is read through this key's own property alias, so conditions on different
      // keys don't share one joined row.
      ColumnName<String> additionalPropertyNameColumn = DbAdditionalPropertyData.COLUMN_NAME.withTableAlias(additionalPropertyAlias);
      // The IS NULL branch keeps cases where the left joins found no property row of this key. The
      // equal branch limits joined rows to the asked key.
      PersistentFilter additionalPropertyFilter = PersistentFilter.newBuilder()
              .equal(additionalPropertyNameColumn, key).or().isNull(additionalPropertyNameColumn).toFilter();

      // The association alias for this key is built the same way. For example, key "color" gives
      // one alias built from "AddPrpCase" and "color" and another from "CaseAddPrp" and "color".
      String caseAdditionalPropertyAlias = new TableAliasBuilder()
            .append(CASE_ADDITIONAL_PROPERTY_ALIAS_PREFIX)
            .append(key)
            .toTableAlias();
      // The association's property id column, read through the per-key alias. The subquery
      // restricts it, and the later property join reads it.
      ColumnName<Integer> caseAdditionalPropertyIdColumn = DbAdditionalPropertyData.ASSOCIATION_CASE_ADDITIONAL_PROPERTY_COLUMN_ADDITIONAL_PROPERTY_ID.withTableAlias(caseAdditionalPropertyAlias);
      // Left joins, case to association to property, so cases without properties are not dropped
      // by the join itself. Only the association row of this key is joined, so a case with other
      // properties but not this one keeps one row with nulls. The trailing and() links the value
      // condition added through the returned filter to the name filter.
      PersistentQuery keyPropertyIds = PersistentQuery.newBuilder()
              .addColumn(DbAdditionalPropertyData.COLUMN_ADDITIONAL_PROPERTY_ID)
              .equal(DbAdditionalPropertyData.COLUMN_NAME, key).toQuery();
      // Join condition for the association: the row must belong to the case, and its property id
      // must be one of the ids that the subquery finds for this key.
      PersistentFilter caseAdditionalPropertyJoin = PersistentFilter.newBuilder()
              .equal(DbCaseData.PRIMARY_KEY_COLUMN, DbCaseData.ASSOCIATION_CASE_ADDITIONAL_PROPERTY_COLUMN_CASE_ID)
              .and().in(caseAdditionalPropertyIdColumn, keyPropertyIds).toFilter();
      // Order matters: the association alias is joined first, because the second left join reads
      // its property id column.
      getQueryBuilder()
        .leftJoin(
                DbAdditionalPropertyData.ASSOCIATION_CASE_ADDITIONAL_PROPERTY_TABLE_NAME,
                caseAdditionalPropertyJoin.getFilter(),
                caseAdditionalPropertyAlias)
        .leftJoin(caseAdditionalPropertyIdColumn, DbAdditionalPropertyData.COLUMN_ADDITIONAL_PROPERTY_ID, additionalPropertyAlias)
        .filter(additionalPropertyFilter)
        .and();


      // Value column on the same per-key alias. The returned filter compares it, and for a case
      // without this key it is null.
      ColumnName<String> additionalPropertyValueColumn = DbAdditionalPropertyData.COLUMN_VALUE.withTableAlias(additionalPropertyAlias);

      return new StringColumnFilterQuery(this, additionalPropertyValueColumn);
    }

    @Override
    public FilterLink isBusinessCase()
    {
      // Matches cases whose business case id column is null. The column filter's isNull returns
      // the link directly.
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_CASE_ID).isNull();
    }

    @Override
    public FilterLink isNotBusinessCase()
    {
      // The complement of isBusinessCase: matches cases whose business case id is not null.
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_CASE_ID).isNotNull();
    }
  }

  /**
   *
   * @see CaseQuery.IFilterLink
   */
  interface IFilterQuery
  {
    /**
    *
    * @see CaseQuery.IFilterLink#isBusinessCase()
    */
    @PublicAPI(IvyScriptVisibility.EXPERT)
    public CaseQuery.FilterLink isBusinessCase();

   /**
    *
    * @see CaseQuery.IFilterLink#isNotBusinessCase()
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink isNotBusinessCase();

    /**
    *
    * @see CaseQuery.IFilterLink#tasks(TaskQuery)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink tasks(TaskQuery taskQuery);

   /**
    *
    * @see CaseQuery.IFilterLink#triggeredByTasks(TaskQuery)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink triggeredByTasks(TaskQuery taskQuery);

   /**
    *
    * @see CaseQuery.IFilterLink#isInvolved(ISecurityMember)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink isInvolved(ISecurityMember member);

   /**
    *
    * @see CaseQuery.IFilterLink#isInvolved(String, String)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink isInvolved(String memberName, String applicationName);

   /**
    * @see CaseQuery.IFilterLink#canWorkOn(ISecurityMember)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink canWorkOn(ISecurityMember member);

   /**
    *
    * @see CaseQuery.IFilterLink#canWorkOn(IUserToken)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink canWorkOn(IUserToken userToken);

   /**
    *
    * @see CaseQuery.IFilterLink#roleIsInvolved(IRole)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink roleIsInvolved(IRole role);

   /**
    *
    * @see CaseQuery.IFilterLink#roleIsInvolved(String, String)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink roleIsInvolved(String roleName, String applicationName);

   /**
    *
    * @see CaseQuery.IFilterLink#userIsInvolved(IUser)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink userIsInvolved(IUser user);

   /**
    *
    * @see CaseQuery.IFilterLink#userIsInvolved(String, String)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink userIsInvolved(String userName, String applicationName);

   /**
    *
    * @see CaseQuery.IFilterLink#currentUserIsInvolved()
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink currentUserIsInvolved();

   /**
    *
    * @see CaseQuery.IFilterLink#userCanWorkOn(IUser)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink userCanWorkOn(IUser user);

   /**
    *
    * @see CaseQuery.IFilterLink#roleCanWorkOn(IRole)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink roleCanWorkOn(IRole role);

   /**
    *
    * @see CaseQuery.IFilterLink#hasStarted(ISecurityMember)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink hasStarted(ISecurityMember member);

   /**
    *
    * @see CaseQuery.IFilterLink#hasStarted(String, String)
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink hasStarted(String name, String applicationName);

   /**
    *
    *
    * @see CaseQuery.IFilterLink#currentUserHasStarted()
    */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.FilterLink currentUserHasStarted();

   /**
   *
   *
   * @see CaseQuery.IFilterLink#additionalProperty(String)
   */
   @PublicAPI(IvyScriptVisibility.EXPERT)
   public CaseQuery.IStringColumnFilterQuery additionalProperty(String key);

  }
}
