package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.ivy.persistence.restricted.query.order.NullOrder;
import ch.veltavan.ivy.persistence.restricted.query.order.OrderDirection;
import ch.veltavan.ivy.persistence.restricted.query.order.ValueOrder;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;
import ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.caze.CaseBusinessState;
import ch.veltavan.ivy.workflow.caze.owner.impl.CaseOwnerJoinHelper;
import ch.veltavan.ivy.workflow.internal.custom.field.db.CustomFieldJoiner;
import ch.veltavan.ivy.workflow.internal.custom.field.db.CustomFieldTable;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.query.CaseQueryExecutor;
import ch.veltavan.ivy.workflow.internal.query.CaseQueryExecutorProvider;
import ch.veltavan.ivy.workflow.internal.query.filter.CaseFilterFactory;
import ch.veltavan.ivy.workflow.internal.query.filter.SecurityMemberFilterFactory;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.ivy.workflow.internal.query.join.CaseTaskJoiner;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.ListConstant;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.apache.commons.lang3.Strings;

/* *
 * This class is a query design api.
 * You may select the columns and join tables you want to use first.
 * After that you can select an other restriction or an order by.
 * This should ensure designing only valid queries.
 */

/**
 * Use this <i>query</i> class to find/search for {@link ch.veltavan.ivy.workflow.ICase} instances,
 * both business case instances and subcase instances.<h6>Example<br/></h6>
 *
 * <pre>
 * ICase mySubCaseInstace; // is set your case you want to select the subcases from
 * List&lt;ICase&gt; subCases = CaseQuery.subCases().where()
 *    .and(subCases().where().uuid().isEqual(mySubCaseInstace.getUuid()))
 *    .orderBy().startTimestamp().descending()
 *    .executor().results();
 * </pre>
 *
 */
@PublicAPI
public class CaseQuery extends QueryImpl<ICase> {

  /**
   * Alias under which the security member table is joined for creator columns. Creator name and
   * display name both use it.
   */
  public static final String CREATOR_JOIN_ALIAS = "CREATOR";
  public static final String OWNER_JOIN_ALIAS = "OWNER";

  /**
   * Sets up a case query.
   */
  protected CaseQuery() {
  }

  /**
   * Creates a query that continues the given parent query.
   *
   * @param parentQuery
   */
  public CaseQuery(Query<ICase> parentQuery) {
    super(parentQuery);
  }

  /**
   * Returns a new case query for business and subcases, without additional filter criteria.
   *
   * @return new case query without restrictions.
   */
  @PublicAPI
  public static CaseQuery create() {
    return new CaseQuery();
  }

  /**
   * Returns a new case query for business cases and without subcases, additionally the filter criteria will automatically be set
   *
   * @return new case query with only business cases.
   */
  @PublicAPI
  public static CaseQuery businessCases() {
    CaseQuery query = new CaseQuery();
    applyDefaultsForBusinessCaseQuery(query);
    return query;
  }

  private static void applyDefaultsForBusinessCaseQuery(CaseQuery query) {
    // Stores only the scope name. The matching BUSINESS_CASE_ID condition is added when the query
    // is rendered.
    query.queryBuilder.caseScope(CaseTaskJoiner.Builder.CaseScope.BUSINESS_CASE.name());
  }

  /**
   * Returns a new case query for subcases only.
   *
   * @return new case query with filter on sub cases.
   */
  @PublicAPI
  public static CaseQuery subCases() {
    CaseQuery query = new CaseQuery();
    applyDefaultsForSubCaseQuery(query);
    return query;
  }

  private static void applyDefaultsForSubCaseQuery(CaseQuery query) {
    // Stores the sub case scope name. It becomes BUSINESS_CASE_ID IS NOT NULL when the query is
    // rendered.
    query.queryBuilder.caseScope(CaseTaskJoiner.Builder.CaseScope.SUB_CASE.name());
  }

  @Override
  public PersistentQuery toPersistentQuery() {
    // The scope chosen by businessCases() or subCases() is stored on the builder as a name. It
    // only becomes a real condition here, when the query is rendered. It is added with andOverall,
    // which the IFilterLink contract places on the first level next to the whole user filter.
    // andOverall changes the shared builder, so the hasOverall check keeps repeated calls from
    // appending the same scope condition again.
    PersistentFilter caseScopeFilter = createCaseScopeFilter();
    if (caseScopeFilter != null && !queryBuilder.hasOverall(caseScopeFilter)) {
      return CaseQuery.this.queryBuilder.andOverall(caseScopeFilter).toQuery();
    }
    // Reached for BUSINESS_AND_SUB_CASE, which has no scope condition, and when the scope
    // condition is already on the builder; the query then renders unchanged.
    return super.toPersistentQuery();
  }

  @Override
  protected PersistentQuery toSecuredPersistentQuery(PersistentQuery securityQuery) {
    // The secured path needs the same scope restriction. Without it, a business case query run
    // with a security query would also return sub cases.
    PersistentFilter caseScopeFilter = createCaseScopeFilter();
    if (caseScopeFilter == null) {
      return super.toSecuredPersistentQuery(securityQuery);
    }
    return CaseQuery.this.queryBuilder.andOverall(caseScopeFilter).toSecuredQuery(securityQuery);
  }

  /**
   * Maps the stored scope name back to the enum. A business case has no parent, so its
   * BUSINESS_CASE_ID is NULL; a sub case carries its parent's id. A null result means no scope
   * restriction at all.
   */
  private PersistentFilter createCaseScopeFilter() {
    CaseTaskJoiner.Builder.CaseScope caseScope = CaseTaskJoiner.Builder.CaseScope.value(queryBuilder.caseScope());
    PersistentFilter filter;
    switch (caseScope) {
      case BUSINESS_CASE:
        filter = PersistentFilter.newBuilder()
                .isNull(DbCaseData.COLUMN_BUSINESS_CASE_ID).toFilter();
        break;
      case SUB_CASE:
        filter = PersistentFilter.newBuilder()
                .isNotNull(DbCaseData.COLUMN_BUSINESS_CASE_ID).toFilter();
        break;
      case BUSINESS_AND_SUB_CASE:
      // Any scope other than the two single ones falls through to no restriction, the same as
      // business and sub cases together.
      default:
        filter = null;
        break;
    }
    return filter;
  }

  /**
   * Creates a new case query and sets the executor to the given one.
   *
   * @param executor The executor implementation that is used to execute the query
   * @return The new case query instance
   */
  public static CaseQuery create(IQueryExecutor<ICase> executor) {
    CaseQuery query = new CaseQuery();
    // Set straight on the field with no type check; exec() later casts it to CaseQueryExecutor.
    query.executor = executor;
    return query;
  }

  /**
   * Creates a new case query for all business cases and sets the executor to the given one.
   *
   * @param executor The executor implementation that is used to execute the query
   * @return The new case query instance
   */
  public static CaseQuery businessCases(IQueryExecutor<ICase> executor) {
    // The executor is set first, then the business case scope; the two are independent settings on
    // the new query.
    CaseQuery query = create(executor);
    applyDefaultsForBusinessCaseQuery(query);
    return query;
  }

  /**
   * Creates a new case query for all sub cases and sets the executor to the given one.
   *
   * @param executor The executor implementation that is used to execute the query
   * @return The new case query instance
   */
  public static CaseQuery subCases(IQueryExecutor<ICase> executor) {
    CaseQuery query = create(executor);
    applyDefaultsForSubCaseQuery(query);
    return query;
  }

  /**
   * Returns a query executor that allows you to execute a case query.
   * Throws an {@code IllegalStateException} if no executor is available.
   *
   * @return query executor for this query
   */
  @PublicAPI
  public IFluentQueryExecutor<ICase> executor() {
    // exec() runs immediately, so a missing executor fails when executor() is called, not when the
    // results are read.
    return new FluentQueryExecutor<>(exec(), this);
  }

  /**
   * An executor set through create(IQueryExecutor) wins; otherwise the provider supplies one. Both
   * paths cast to CaseQueryExecutor, so a passed executor of another type fails here with
   * ClassCastException. This method also runs while the query is being built: localized columns,
   * member lookups and security system suppliers all call it.
   */
  public CaseQueryExecutor exec() {
    if (executor != null) {
      return (CaseQueryExecutor) executor;
    }
    // Nothing is cached on the query, so without an explicit executor every call asks the provider
    // again.
    ICaseQueryExecutor exec = new CaseQueryExecutorProvider().get();
    // Fails with IllegalStateException instead of returning null, so executor() and every build
    // step that needs the executor stop at this point.
    if (exec == null) {
      throw new IllegalStateException("query must be set up with the method create(IQueryExecutor<ICase> executor) in order to be executuable");
    }
    return (CaseQueryExecutor) exec;
  }

  /**
   * Joins the security member table on CREATOR_ID under CREATOR_JOIN_ALIAS and returns its name
   * column. Filter, order, group and aggregation all use this same helper.
   */
  private ColumnName colCreatorName() {
    return SecurityMemberTableJoiner.joinName(queryBuilder, DbCaseData.COLUMN_CREATOR_ID, CREATOR_JOIN_ALIAS);
  }

  private ColumnName colCreatorDisplayName() {
    return SecurityMemberTableJoiner.joinDisplayName(queryBuilder, DbCaseData.COLUMN_CREATOR_ID, CREATOR_JOIN_ALIAS);
  }

  private ColumnName colLanguage() {
    joinCaseLocalized();
    return DbCaseLocalizedData.COLUMN_LANGUAGE_ID;
  }

  private ColumnName colName() {
    joinCaseLocalized();
    return DbCaseLocalizedData.COLUMN_NAME;
  }

  private ColumnName colDescription() {
    joinCaseLocalized();
    return DbCaseLocalizedData.COLUMN_DESCRIPTION;
  }

  /**
   * Needs an executor at build time, because the language ids to join are read from it now, not
   * when the query runs. The left join keeps cases that have no localized row in those languages;
   * their name, description and language then come back NULL.
   */
  private void joinCaseLocalized() {
    long[] ids = exec().workflowLanguageIds();
    BooleanExpression exp = CaseQuery.languageExpression(ids);
    queryBuilder.leftJoin("IWA_CaseLocalized", exp, "IWA_CaseLocalized");
  }

  /**
   * Creates the join expression for the localized case data in the given workflow languages.
   *
   * @param workflowLanguageIds the ids of the languages to join
   * @return join expression
   */
  public static BooleanExpression languageExpression(long[] workflowLanguageIds) {
    // Example: ids {1, 3} give CASE_ID = IWA_CaseLocalized.CASE_ID AND LANGUAGE_ID IN (1, 3). An
    // empty array gives an empty list constant. Every localized row in a listed language matches,
    // so a case localized in two listed languages joins two rows.
    var values = Arrays.stream(workflowLanguageIds).mapToObj(NumericConstant::new).collect(Collectors.toList());
    var ids = new ListConstant<>(values);
    var relation = new BinaryRelation(DbCaseLocalizedData.COLUMN_LANGUAGE_ID, RelationalOperator.IN, ids);
    return new And(
            new BinaryRelation(DbCaseData.COLUMN_CASE_ID, RelationalOperator.EQUAL, DbCaseLocalizedData.COLUMN_CASE_ID),
            relation);
  }

  /**
   * Aggregates the values of the selected rows.
   *
   * @return query columns that can be aggregated
   */
  @PublicAPI
  public IAggregationQuery aggregate() {
    validate();
    return new AggregationQuery(this);
  }

  /**
   * Groups by the specified columns.
   *
   * @return query columns for grouping
   */
  @PublicAPI
  public IGroupByQueryColumns groupBy() {
    validate();
    return new GroupByQuery(this);
  }

  /**
   * Orders by the specified columns.
   *
   * @return query columns for the order by clause
   */
  @PublicAPI
  public IOrderByQueryColumns orderBy() {
    validate();
    return new OrderByQuery(this);
  }

  /**
   * Filters on the specified columns.
   *
   * @return query columns that can be filtered
   */
  @PublicAPI
  public IFilterQuery where() {
    validate();
    return new FilterQuery(this);
  }

  /**
   * This operation is not allowed when building queries.
   *
   * @throws UnsupportedOperationException query does not have a type
   */
  @PublicAPI
  @Deprecated
  public <T> T toType(Class<T> clazz) {
    throw new UnsupportedOperationException("toType calls are not allowed in query instances.");
  }

  @Override
  public String toString() {
    // The base SQL shows the table as a "?" placeholder; this puts in IWA_Case so the printed
    // statement names the case table. Strings.CS matches case-sensitively and only the exact text
    // "FROM ? " with its trailing space.
    String sql = super.toString();
    return Strings.CS.replace(sql, "FROM ? ", "FROM IWA_Case ");
  }

  /**
   * Selection query on filter criteria.
   */
  @PublicAPI
  public static class FilterLink extends CaseQuery implements IFilterLink {

    public FilterLink(Query<ICase> parentQuery) {
      super(parentQuery);
    }

    @Override
    @PublicAPI
    public FilterQuery and() {
      // The AND goes to the builder first, then the pending operation is recorded under its method
      // name. The returned FilterQuery must supply the right-hand condition.
      getQueryBuilder().and();
      startAndOrOperation("and()");
      return new FilterQuery(this);
    }

    @Override
    @PublicAPI
    public FilterLink and(CaseQuery subQuery) {
      // Only the filter of subQuery is taken, as one sub expression, so its inner operators stay
      // grouped apart from this query's.
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    @PublicAPI
    public FilterQuery andOverall() {
      // Per the IFilterLink contract, an overall AND sits on the first level of the filter, not
      // inside the current group.
      getQueryBuilder().andOverall();
      startAndOrOperation("andOverall()");
      return new FilterQuery(this);
    }

    @Override
    @PublicAPI
    public FilterLink andOverall(CaseQuery subQuery) {
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    @PublicAPI
    public FilterQuery or() {
      // Same sequence as and(): the operator goes to the builder first, then the pending operation
      // is recorded.
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQuery(this);
    }

    @Override
    @PublicAPI
    public FilterLink or(CaseQuery subQuery) {
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }

  }

  /**
   * And-Or operator for filter criteria or ordering.
   */
  @PublicAPI
  public interface IFilterLink {

    /**
     * Connects the next statement with a logical AND.
     *
     * @return query for the next column
     */
    @PublicAPI
    FilterQuery and();

    /**
     * Connects the next statement with a logical AND.
     *
     * @param subQuery The query's filter is used for the connected statements
     * @return Connections for the next criteria
     */
    @PublicAPI
    FilterLink and(CaseQuery subQuery);

    /**
     * Connects the next statement with a overall AND.
     * An overall statement must be in the first level and can be used
     * only to one specific case table column.
     *
     * @return query for the next column
     */
    @PublicAPI
    FilterQuery andOverall();

    /**
     * Connects the next statement with an overall AND.
     * An overall statement must be in the first level and can be used
     * only to one specific case table column.
     *
     * @param subQuery The query's filter is used for the connected statements
     * @return next filter step
     */
    @PublicAPI
    FilterLink andOverall(CaseQuery subQuery);

    /**
     * Connects the next statement with a logical OR.
     *
     * @return query for the next column
     */
    @PublicAPI
    FilterQuery or();

    /**
     * Connects the next statement with a logical OR.
     *
     * @param subQuery The query's filter is used for the connected statements
     * @return Connections for the next criteria
     */
    @PublicAPI
    FilterLink or(CaseQuery subQuery);

  }

  /**
   * Filter criteria selector for a specified column.
   */
  @PublicAPI
  public class FilterQuery extends FilterLink implements IFilterQuery {

    /**
     * Only reachable through where() and the and()/or() links, so a filter always continues an
     * existing query.
     */
    private FilterQuery(Query<ICase> parentQuery) {
      super(parentQuery);
    }

    @Override
    @PublicAPI
    public FilterLink tasks(TaskQuery taskQuery) {
      API.checkParameterNotNull(taskQuery, "taskQuery");
      endColumnFilter();
      // Closes the pending step before the tasks of the case are joined. Every terminal filter
      // method in this class keeps this order.
      CaseTaskJoiner.joinCaseAndBusinessCaseWithTask(getQueryBuilder(), taskQuery).toBuilder();
      return new FilterLink(this);
    }

    @Override
    @PublicAPI
    public FilterLink triggeredByTasks(TaskQuery taskQuery) {
      API.checkParameterNotNull(taskQuery, "taskQuery");
      endColumnFilter();
      // Inner join from CREATOR_TASK_ID to the task id. A case with a NULL CREATOR_TASK_ID has no
      // matching task row and is always excluded. Only cases whose creating task satisfies
      // taskQuery remain.
      BinaryRelation relation = new BinaryRelation(DbCaseData.COLUMN_CREATOR_TASK_ID, RelationalOperator.EQUAL,
              DbTaskData.COLUMN_TASK_ID);
      queryBuilder.innerJoin("IWA_Task", relation,
              taskQuery.toPersistentQuery(),
              "IWA_Case");
      return new FilterLink(this);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink isInvolved(ISecurityMember member) {
      // Users go through the token-based involvement filter, and other members through the role
      // filter over the case's tasks.
      API.checkParameterNotNull(member, "member");
      if (member.isUser()) {
        return userIsInvolved((IUser) member);
      }
      return roleIsInvolved((IRole) member);
    }

    @Override
    @PublicAPI
    public FilterLink canWorkOn(ISecurityMember member) {
      // Same split as isInvolved(ISecurityMember): users by token, other members as roles. Both
      // sides end up in a task subquery.
      API.checkParameterNotNull(member, "member");
      if (member.isUser()) {
        return userCanWorkOn((IUser) member);
      }
      return roleCanWorkOn((IRole) member);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink canWorkOn(IUserToken userToken) {
      API.checkParameterNotNull(userToken, "userToken");
      endColumnFilter();
      addTaskFilter(factory -> factory.canWorkOnFilter(userToken));
      return new FilterLink(this);
    }

    @Override
    @PublicAPI
    public FilterLink isInvolved(String memberName) {
      API.checkParameterNotNull(memberName, "memberName");
      endColumnFilter();
      // The security system id is passed as a supplier, so exec() is not called here but only when
      // the filter asks for the id. The application name is null, which leaves the lookup to that
      // security system.
      var filter = PersistentFilter.newBuilder()
              .filter(new CaseFilterFactory.IsMemberInvolvedCaseFilter(memberName, null, () -> exec().getSecuritySystemId(), getQueryBuilder().caseScope()))
              .toFilter();
      getQueryBuilder().filter(filter);
      return new FilterLink(this);
    }

    @Override
    @PublicAPI
    public FilterLink isInvolved(String memberName, String applicationName) {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");
      endColumnFilter();
      // With an application name given, the security system supplier is null; the member is
      // resolved through the named application instead.
      var filter = PersistentFilter.newBuilder()
              .filter(new CaseFilterFactory.IsMemberInvolvedCaseFilter(memberName, applicationName, null, getQueryBuilder().caseScope()))
              .toFilter();
      getQueryBuilder().filter(filter);
      return new FilterLink(this);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink currentUserIsInvolved() {
      // Needs a current session and throws IllegalStateException without one; the exception comes
      // out of the Sudo.get call. The query's case scope is passed on, so involvement follows the
      // same business or sub case setting as the query.
      return Sudo.get(() -> {
        ISession session = ISession.current();
        if (session == null) {
          throw new IllegalStateException("No current session available.");
        }
        API.checkParameterNotNull(session, "session");
        endColumnFilter();
        getQueryBuilder().filter(CaseFilterFactory.createInvolvedFilter(getQueryBuilder().caseScope(), session));
        return new FilterLink(this);
      });
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink currentUserOrHisRolesAreInvolved() {
      // Same session rule as currentUserIsInvolved; the filter also counts cases where one of the
      // session user's roles was involved.
      return Sudo.get(() -> {
        ISession session = ISession.current();
        if (session == null) {
          throw new IllegalStateException("No current session available.");
        }
        API.checkParameterNotNull(session, "session");
        endColumnFilter();
        getQueryBuilder().filter(CaseFilterFactory.createUserOrHisRolesInvolvedFilter(getQueryBuilder().caseScope(), session));
        return new FilterLink(this);
      });
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink roleIsInvolved(IRole role) {
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      addTaskFilter(factory -> factory.isInvolvedFilter(role));
      return new FilterLink(this);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink roleIsInvolved(String roleName) {
      API.checkParameterNotNull(roleName, "roleName");
      return isInvolved(roleName);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink roleIsInvolved(String roleName, String applicationName) {
      API.checkParameterNotNull(roleName, "roleName");
      API.checkParameterNotNull(applicationName, "applicationName");
      return isInvolved(roleName, applicationName);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink userIsInvolved(IUser user) {
      API.checkParameterNotNull(user, "user");
      endColumnFilter();
      getQueryBuilder().filter(CaseFilterFactory.createInvolvedFilter(getQueryBuilder().caseScope(), user.getUserToken()));
      return new FilterLink(this);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink userIsInvolved(String userName) {
      API.checkParameterNotNull(userName, "userName");
      // A leading '#' marks the name as a user: "user1" becomes "#user1", while "#user1" stays
      // unchanged. roleIsInvolved(String) passes names without the prefix to the same
      // isInvolved(String), so the prefix alone tells a user from a role.
      String memberName = userName.startsWith("#") ? userName : "#" + userName;
      return isInvolved(memberName);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink userIsInvolved(String userName, String applicationName) {
      API.checkParameterNotNull(userName, "userName");
      API.checkParameterNotNull(applicationName, "applicationName");
      // Same '#' rule as the one-argument variant; the application name then decides the security
      // context.
      String memberName = userName.startsWith("#") ? userName : "#" + userName;
      return isInvolved(memberName, applicationName);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink userOrHisRolesAreInvolved(IUser user) {
      API.checkParameterNotNull(user, "user");
      endColumnFilter();
      getQueryBuilder().filter(
              CaseFilterFactory.createUserOrHisRolesInvolvedFilter(getQueryBuilder().caseScope(), user.getUserToken()));
      return new FilterLink(this);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink userOrHisRolesAreInvolved(String userName) {
      API.checkParameterNotNull(userName, "userName");
      // Same '#' rule as userIsInvolved. The security system id is supplied lazily from the
      // executor.
      String memberName = userName.startsWith("#") ? userName : "#" + userName;
      return userOrHisRolesAreInvolved(new CaseFilterFactory.IsUserOrHisRolesInvolvedCaseFilter(memberName, null,
              () -> exec().getSecuritySystemId(), getQueryBuilder().caseScope()));
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink userOrHisRolesAreInvolved(String userName, String applicationName) {
      API.checkParameterNotNull(userName, "userName");
      API.checkParameterNotNull(applicationName, "applicationName");
      // The application name takes the place of the security system supplier, which is therefore
      // null.
      String memberName = userName.startsWith("#") ? userName : "#" + userName;
      return userOrHisRolesAreInvolved(new CaseFilterFactory.IsUserOrHisRolesInvolvedCaseFilter(memberName, applicationName, null,
              getQueryBuilder().caseScope()));
    }

    /**
     * Shared tail of the two name-based variants: closes the pending step and adds the prepared
     * filter as one condition.
     */
    private CaseQuery.FilterLink userOrHisRolesAreInvolved(CaseFilterFactory.IsUserOrHisRolesInvolvedCaseFilter caseFilter) {
      endColumnFilter();
      var filter = PersistentFilter.newBuilder()
              .filter(caseFilter)
              .toFilter();
      getQueryBuilder().filter(filter);
      return new FilterLink(this);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink userCanWorkOn(IUser user) {
      API.checkParameterNotNull(user, "user");
      endColumnFilter();
      addTaskFilter(factory -> factory.canWorkOnFilter(user.getUserToken()));
      return new FilterLink(this);
    }

    private void addTaskFilter(Function<TaskFilterFactory, PersistentFilter> filterFactory) {
      // The member-specific task filter comes from the factory. CaseTaskJoiner wraps it in a task
      // subquery that honours the query's case scope, and the result is added as a single
      // condition on the case.
      PersistentFilter filter = CaseTaskJoiner.subQueryCaseAndBusinessCaseWithTask(getQueryBuilder().caseScope(), filterFactory);
      getQueryBuilder().filter(filter);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink roleCanWorkOn(IRole role) {
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      addTaskFilter(factory -> factory.canWorkOnFilter(role));
      return new FilterLink(this);
    }

    @Override
    public CaseQuery.FilterLink hasStarted(ISecurityMember member) {
      // Only users are accepted; a role fails with IllegalStateException.
      API.checkParameterNotNull(member, "member");
      if (member.isUser()) {
        return hasStarted((IUser) member);
      }
      throw new IllegalStateException("Roles are no longer supported for hasStarted case queries");
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink hasStarted(String userName) {
      // The '#' prefix is always added: "user1" becomes "#user1". The security system id is read
      // lazily from the executor.
      endColumnFilter();
      getQueryBuilder().filter(
              new CaseFilterFactory.UserStartedFilter("#" + userName, null, () -> exec().getSecuritySystemId()));
      return new FilterLink(this);
    }

    @Override
    @PublicAPI
    public CaseQuery.FilterLink hasStarted(String memberName, String applicationName) {
      // The member name is used exactly as given, with no '#' prefix, and resolved through the
      // named application.
      endColumnFilter();
      getQueryBuilder().filter(new CaseFilterFactory.UserStartedFilter(memberName, applicationName, null));
      return new FilterLink(this);
    }

    @Override
    public CaseQuery.FilterLink hasStarted(IUser user) {
      endColumnFilter();
      // Matches cases whose creator is this user's token.
      getQueryBuilder().filter(CaseFilterFactory.createCreatorUserFilter(user.getUserToken()));
      return new FilterLink(this);
    }

    @Override
    public CaseQuery.FilterLink currentUserHasStarted() {
      // Needs a current session; the creator filter is built from that session.
      ISession session = ISession.current();
      if (session == null) {
        throw new IllegalStateException("No current session available.");
      }
      API.checkParameterNotNull(session, "session");
      endColumnFilter();
      getQueryBuilder().filter(CaseFilterFactory.createCreatorUserFilter(session));
      return new FilterLink(this);
    }

    @Override
    public CaseQuery.FilterLink isBusinessCase() {
      // A business case has no parent: BUSINESS_CASE_ID IS NULL. This is the same column and test
      // as the BUSINESS_CASE scope.
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_CASE_ID).isNull();
    }

    @Override
    public CaseQuery.FilterLink isNotBusinessCase() {
      // A sub case has a parent id: BUSINESS_CASE_ID IS NOT NULL.
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_CASE_ID).isNotNull();
    }

    @Override
    public FilterLink isOwner(ISecurityMember member) {
      // Users are matched through their token, with substitutes included. Every other member goes
      // through the role path.
      API.checkParameterNotNull(member, "member");
      if (member.isUser()) {
        return userIsOwner(((IUser) member).getUserToken());
      }
      return roleIsOwner((IRole) member);
    }

    @Override
    public FilterLink currentUserIsOwner() {
      ISession session = ISession.current();
      if (session == null) {
        throw new IllegalStateException("No current session available.");
      }
      return userIsOwner(session);
    }

    @Override
    public FilterLink isOwner(String memberName) {
      // The name is resolved in the security context of the executor's security system, so an
      // executor is needed at build time. An unknown context or an unknown member gives an empty
      // result, not an exception.
      API.checkParameterNotNull(memberName, "memberName");
      ISecurityContext context = ISecurityContextRepository.instance().getById(exec().getSecuritySystemId()).orElse(null);
      if (context == null) {
        return appendFalseFilter();
      }

      ISecurityMember member = context.members().find(memberName);
      if (member == null) {
        return appendFalseFilter();
      }
      return isOwner(member);
    }

    @Override
    public FilterLink isOwner(String memberName, String applicationName) {
      // Same as isOwner(String), but the security context comes from the application with this
      // name. An unknown application, context or member all lead to the false filter.
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");
      ISecurityContext context = getSecurityContext(applicationName);
      if (context == null) {
        return appendFalseFilter();
      }

      ISecurityMember member = context.members().find(memberName);
      if (member == null) {
        return appendFalseFilter();
      }
      return isOwner(member);
    }

    /**
     * A user's ownership is checked in a subquery over the owner relation. The security member
     * filter matches the user's token, with substitutes included through
     * SubstituteInclusion.INCLUDE. The outer condition is CASE_ID IN (subquery), so a case owned
     * through several matching members still appears once.
     */
    private FilterLink userIsOwner(IUserToken userToken) {
      endColumnFilter();
      var subQuery = PersistentQuery.newBuilder();
      // The owner relation is joined into the subquery, not into this query.
      var caseOwnerIdColumn = CaseOwnerJoinHelper.joinOwnerIdIn(subQuery);
      var options = ISecurityMemberRepository.SecurityMemberFilterOptions.create()
              .column(caseOwnerIdColumn)
              .substitute(IUserToken.SubstituteInclusion.INCLUDE)
              .toOptions();
      var securityMemberFilter = PersistentFilter.newBuilder()
              .and(SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options))
              .toFilter();
      subQuery.filter(securityMemberFilter);
      getQueryBuilder().filter(
              PersistentFilter.newBuilder()
                      .in(DbCaseData.COLUMN_CASE_ID, subQuery.toQuery())
                      .toFilter());
      return new FilterLink(this);
    }

    /**
     * A role is matched directly. The owner id column is joined into this query and compared with
     * the role's security member id. No substitute handling applies here.
     */
    private FilterLink roleIsOwner(IRole role) {
      endColumnFilter();
      var caseOwnerIdColumn = CaseOwnerJoinHelper.joinOwnerIdIn(queryBuilder);
      getQueryBuilder().filter(caseOwnerIdColumn, RelationalOperator.EQUAL, role.getSecurityMemberId());
      return new FilterLink(this);
    }

    /**
     * Closes the pending step like any terminal filter, so the chain goes on normally after a
     * lookup that found nothing.
     */
    private FilterLink appendFalseFilter() {
      endColumnFilter();
      getQueryBuilder().filter(createFalseFilter());
      return new FilterLink(this);
    }

    /**
     * PK <> PK is false for every row, so the query returns no cases but stays a valid condition
     * that later and()/or() steps can extend.
     */
    private static BooleanExpression createFalseFilter() {
      return new BinaryRelation(DbCaseData.PRIMARY_KEY_COLUMN, RelationalOperator.UNEQUAL, DbCaseData.PRIMARY_KEY_COLUMN);
    }

    private static ISecurityContext getSecurityContext(String appName) {
      // Returns null when no application has this name; the caller turns that into the false
      // filter.
      return IApplicationRepository.instance().findByName(appName)
              .map(IApplication::getSecurityContext)
              .orElse(null);
    }

    @PublicAPI
    @Override
    public CaseQuery.ICustomFieldFilterQuery customField() {
      return new CustomFieldFilterQuery(this);
    }

    @PublicAPI
    @Override
    public FilterQuery not(CaseQuery otherQuery) {
      endColumnFilter();
      // Negates the whole filter of otherQuery as one expression. Returns this query itself, so a
      // column condition can follow straight away.
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery caseId() {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_CASE_ID);
    }
    
    @Override
    public IUUIDColumnFilterQuery uuid() {
      return new UUIDColumnFilterQuery(this, DbCaseData.COLUMN_UUID);
    }    

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery businessCaseId() {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_CASE_ID);
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery securitySystemId() {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery applicationId() {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_APPLICATION_ID);
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery processModelId() {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_PROCESS_MODEL_ID);
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery taskStartId() {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_TASK_START_ID);
    }

    @PublicAPI
    @Override
    public IStringColumnFilterQuery activatorId() {
      return new StringColumnFilterQuery(this, null);
    }
    
    @PublicAPI
    @Override
    public IStringColumnFilterQuery creatorId() {
      return new StringColumnFilterQuery(this, DbCaseData.COLUMN_CREATOR_ID);
    }
    
    @PublicAPI
    @Override
    public IStringColumnFilterQuery creatorUserName() {
      return new StringColumnFilterQuery(this, colCreatorName());
    }    

    @PublicAPI
    @Override
    public IStringColumnFilterQuery creatorUserDisplayName() {
      return new StringColumnFilterQuery(this, colCreatorDisplayName());
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery creatorTaskId() {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_CREATOR_TASK_ID);
    }    

    @PublicAPI
    @Override
    public IStringColumnFilterQuery name() {
      // Touching name, description or language triggers the localized join, and with it the
      // executor lookup at build time.
      return new StringColumnFilterQuery(this, colName());
    }
    
    @PublicAPI
    @Override
    public IClobColumnFilterQuery description() {
      return new ClobColumnFilterQuery(this, colDescription());
    }    

    @PublicAPI
    @Override
    public IDateColumnFilterQuery startTimestamp() {
      return new DateColumnFilterQuery(this, DbCaseData.COLUMN_START_TIMESTAMP);
    }
    
    @PublicAPI
    @Override
    public IDateColumnFilterQuery endTimestamp() {
      return new DateColumnFilterQuery(this, DbCaseData.COLUMN_END_TIMESTAMP);
    }
    
    @Override
    public IDateColumnFilterQuery modifiedTimestamp() {
      return new DateColumnFilterQuery(this, DbCaseData.COLUMN_MODIFIED_TIMESTAMP);
    }

    @PublicAPI
    @Override
    public IStringColumnFilterQuery businessCalendar() {
      return new StringColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_CALENDAR);
    }
    
    @PublicAPI
    @Override
    public INumberColumnFilterQuery workingTime() {
      return new NumberColumnFilterQuery(this, DbCaseData.COLUMN_WORKING_TIME);
    }

    @PublicAPI
    @Override
    public INumberColumnFilterQuery businessRuntime() {
      return new NumberColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_RUNTIME);
    }

    @PublicAPI
    @Override
    public ICaseStateFilterQuery state() {
      return new CaseStateFilterQuery(this, DbCaseData.COLUMN_STATE);
    }
    
    @Override
    public ICaseBusinessStateFilterQuery businessState() {
      return new CaseBusinessStateFilterQuery(this, DbCaseData.COLUMN_BUSINESS_STATE);
    }    

    @PublicAPI
    @Override
    public IWorkflowPriorityFilterQuery priority() {
      return new WorkflowPriorityFilterQuery(this, DbCaseData.COLUMN_PRIORITY);
    }

    @PublicAPI
    @Override
    public IStringColumnFilterQuery stage() {
      return new StringColumnFilterQuery(this, DbCaseData.COLUMN_STAGE);
    }

    @PublicAPI
    @Override
    public IStringColumnFilterQuery ownerId() {
      // Owner columns use the subquery variant. Each passes the joiner that adds the owner
      // relation the column refers to.
      return new CaseOwnerStringColumnFilterQuery(this, CaseData.CASEOWNER.getRelationTableForeignKey(), CaseOwnerJoinHelper::joinOwnerIdIn);
    }

    @PublicAPI
    @Override
    public IStringColumnFilterQuery ownerName() {
      return new CaseOwnerStringColumnFilterQuery(this, SecurityMemberTableJoiner.memberName("sec_member"), CaseOwnerJoinHelper::joinMemberNameIn);
    }

    @PublicAPI
    @Override
    public IStringColumnFilterQuery ownerDisplayName() {
      return new CaseOwnerStringColumnFilterQuery(this, SecurityMemberTableJoiner.displayName("sec_member"), CaseOwnerJoinHelper::joinDisplayNameIn);
    }

    @PublicAPI
    @Override
    public IStringColumnFilterQuery category() {
      return new StringColumnFilterQuery(this, DbCaseData.COLUMN_CATEGORY);
    }

    @PublicAPI
    @Override
    public IIntegerColumnFilterQuery languageId() {
      // The language id comes from the joined localized row, not from the case table itself.
      return new IntegerColumnFilterQuery(this, colLanguage());
    }
  }

  /**
   * ascending=[0-9], descending=[9-0]
   */
  @PublicAPI
  public class OrderByQuery extends CaseQuery implements IOrderByQueryColumns {

    OrderByQuery(Query<ICase> parentQuery) {
      super(parentQuery);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery caseId() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_CASE_ID);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery businessCaseId() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_BUSINESS_CASE_ID);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery securitySystemId() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery applicationId() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_APPLICATION_ID);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery processModelId() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_PROCESS_MODEL_ID);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery taskStartId() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_TASK_START_ID);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery activatorId() {
      // A null column adds no order.
      return new OrderByColumnQuery(this, null);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery creatorId() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_CREATOR_ID);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery creatorUserName() {
      return new OrderByColumnQuery(this, colCreatorName());
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery creatorUserDisplayName() {
      return new OrderByColumnQuery(this, colCreatorDisplayName());
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery creatorTaskId() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_CREATOR_TASK_ID);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery name() {
      return new OrderByColumnQuery(this, colName());
    }

    /**
     * Logs a deprecation warning, because the description is a CLOB field that can not be ordered by.
     *
     * @return Direction of the sorting for the column description.
     */
    @PublicAPI
    @Override
    @Deprecated
    public OrderByColumnQuery description() {
      // The order is still added after the warning is logged.
      DeprecationLogger.deprecatedMethod(OrderByQuery.class, "description()")
              .message("Can not order by description because its a CLOB field")
              .log();
      return new OrderByColumnQuery(this, colDescription());
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery startTimestamp() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_START_TIMESTAMP);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery endTimestamp() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_END_TIMESTAMP);
    }
    
    @Override
    public OrderByColumnQuery modifiedTimestamp() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_MODIFIED_TIMESTAMP);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery businessCalendar() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_BUSINESS_CALENDAR);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery workingTime() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_WORKING_TIME);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery businessRuntime() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_BUSINESS_RUNTIME);
    }

    @PublicAPI
    @Override
    public EnumValueOrderByColumnQuery<CaseState> state() {
      return new EnumValueOrderByColumnQuery<>(this, DbCaseData.COLUMN_STATE);
    }
    
    @PublicAPI
    @Override
    public EnumValueOrderByColumnQuery<CaseBusinessState> businessState() {
      return new EnumValueOrderByColumnQuery<>(this, DbCaseData.COLUMN_BUSINESS_STATE);
    }    

    @PublicAPI
    @Override
    public EnumValueOrderByColumnQuery<WorkflowPriority> priority() {
      return new EnumValueOrderByColumnQuery<>(this, DbCaseData.COLUMN_PRIORITY);
    }
    
    @PublicAPI
    @Override
    public OrderByColumnQuery stage() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_STAGE);
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery ownerId() {
      // A null column adds no order, so the owner orderings leave the result order unchanged.
      return new OrderByColumnQuery(this, null);
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery ownerName() {
      return new OrderByColumnQuery(this, null);
    }

    @Override
    @PublicAPI
    public OrderByColumnQuery ownerDisplayName() {
      return new OrderByColumnQuery(this, null);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery category() {
      return new OrderByColumnQuery(this, DbCaseData.COLUMN_CATEGORY);
    }

    @PublicAPI
    @Override
    public OrderByColumnQuery languageId() {
      return new OrderByColumnQuery(this, colLanguage());
    }

    @PublicAPI
    @Override
    public ICustomFieldOrderBy customField() {
      return new CustomFieldOrderBy(this);
    }
  }

  /**
   * Direction of the sorting for a specified column.
   */
  @PublicAPI
  public class OrderByColumnQuery extends OrderByQuery {

    private final ColumnName column;
    private final ValueOrder valueOrder;

    /**
     * Adds an ascending order as soon as the column is picked, so orderBy().name() without a
     * direction call already sorts ascending. A null column adds nothing, and every later
     * direction call on it then does nothing either.
     */
    private OrderByColumnQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery);
      this.column = column;
      this.valueOrder = ValueOrder.EMPTY;
      if (column != null) {
        getQueryBuilder().orderByAsc(column);
      }
    }

    /**
     * Used by values(...). It takes the column from the step that already added an order, then
     * replaces that last order with one that carries the value order, ascending unless a direction
     * call follows.
     */
    private OrderByColumnQuery(OrderByColumnQuery parentQuery, ValueOrder valueOrder) {
      super(parentQuery);
      this.column = parentQuery.column;
      this.valueOrder = valueOrder;
      orderBy(OrderDirection.ASCENDING, NullOrder.DEFAULT);
    }

    /**
     * Orders the result of the query in ascending order.
     *
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByQuery ascending() {
      return orderBy(OrderDirection.ASCENDING, NullOrder.DEFAULT);
    }

    /**
     * Orders the result of the query in ascending order. NULL values are listed before non-NULL values.
     *
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByQuery ascendingNullFirst() {
      return orderBy(OrderDirection.ASCENDING, NullOrder.NULL_FIRST);
    }

    /**
     * Orders the result of the query in ascending order. NULL values are listed after non-NULL values.
     *
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByQuery ascendingNullLast() {
      return orderBy(OrderDirection.ASCENDING, NullOrder.NULL_LAST);
    }

    /**
     * Orders the result of the query in descending order.
     *
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByQuery descending() {
      return orderBy(OrderDirection.DESCENDING, NullOrder.DEFAULT);
    }

    /**
     * Orders the result of the query in descending order. NULL values are listed before non-NULL values.
     *
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByQuery descendingNullFirst() {
      return orderBy(OrderDirection.DESCENDING, NullOrder.NULL_FIRST);
    }

    /**
     * Orders the result of the query in descending order. NULL values are listed after non-NULL values.
     *
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByQuery descendingNullLast() {
      return orderBy(OrderDirection.DESCENDING, NullOrder.NULL_LAST);
    }

    private OrderByQuery orderBy(OrderDirection direction, NullOrder nullOrder) {
      if (column != null) {
        FieldOrder order = FieldOrder.column(column)
                .direction(direction)
                .nulls(nullOrder)
                .values(valueOrder)
                .toFieldOrder();
        // Replaces instead of appending: the constructor already added an ascending order for this
        // column, so removing the last entry leaves one order per column. valueOrder is a field,
        // so descending() after values(...) keeps the value order and only flips the direction.
        getQueryBuilder().removeLastOrderBy().orderBy(order);
      }
      // A fresh OrderByQuery lets the caller pick the next column. Orders apply in the sequence
      // the columns were added.
      return new OrderByQuery(this);
    }
  }

  /**
   * Specifies the orderings on values that can be of any kind.
   * By default it uses the natural ordering on all values.
   */
  @PublicAPI
  public interface IOrderByQueryColumns {

    /**
     * Adds a order by case id clause
     *
     * @return Direction of the sorting for the column case id.
     */
    @PublicAPI
    OrderByColumnQuery caseId();

    /**
     * Adds a order by business case id clause
     *
     * @return Direction of the sorting for the column business case id.
     */
    @PublicAPI
    OrderByColumnQuery businessCaseId();

    /**
     * Adds a order by security system id clause
     *
     * @return Direction of the sorting for the column security system id.
     */
    @PublicAPI
    OrderByColumnQuery securitySystemId();

    /**
     * Adds a order by application id clause
     *
     * @return Direction of the sorting for the column application id.
     */
    @PublicAPI
    OrderByColumnQuery applicationId();

    /**
     * Adds a order by process model id clause
     *
     * @return Direction of the sorting for the column process model id.
     */
    @PublicAPI
    OrderByColumnQuery processModelId();

    /**
     * Adds a order by task start id clause
     *
     * @return Direction of the sorting for the column task start id.
     */
    @PublicAPI
    OrderByColumnQuery taskStartId();

    /**
     * Adds a order by activator id clause.
     * The activator id is the same as the user id.
     *
     * @deprecated There is no database column
     * @return Direction of the sorting for the column activator id.
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    OrderByColumnQuery activatorId();

    /**
     * Adds a order by creator id clause
     *
     * @return Direction of the sorting for the column creator id.
     */
    @PublicAPI
    OrderByColumnQuery creatorId();

    /**
     * Adds a order by creator user name clause
     *
     * @return Direction of the sorting for the column creator user name.
     */
    @PublicAPI
    OrderByColumnQuery creatorUserName();

    /**
     * Adds a order by creator user display name clause
     *
     * @return Direction of the sorting for the column creator user display name.
     */
    @PublicAPI
    OrderByColumnQuery creatorUserDisplayName();

    /**
     * Adds a order by creator task id clause
     *
     * @return Direction of the sorting for the column creator task id.
     */
    @PublicAPI
    OrderByColumnQuery creatorTaskId();

    /**
     * Adds a order by name clause
     *
     * @return Direction of the sorting for the column name.
     */
    @PublicAPI
    OrderByColumnQuery name();

    /**
     * Adds a order by description clause.
     * <p>
     * Logs a deprecation warning, because the description is a CLOB field that can not be ordered by.
     * @return Direction of the sorting for the column description.
     */
    @PublicAPI
    @Deprecated
    OrderByColumnQuery description();

    /**
     * Adds a order by start timestamp clause
     *
     * @return Direction of the sorting for the column start timestamp.
     */
    @PublicAPI
    OrderByColumnQuery startTimestamp();

    /**
     * Adds a order by end timestamp clause
     *
     * @return Direction of the sorting for the column end timestamp.
     */
    @PublicAPI
    OrderByColumnQuery endTimestamp();
    
    /**
     * Adds a order by modified timestamp column
     * 
     * @return Direction of the sorting for the column modified timestamp
     */
    @PublicAPI
    OrderByColumnQuery modifiedTimestamp();

    /**
     * Adds a order by business calendar clause
     *
     * @return Direction of the sorting for the column business calendar.
     */
    @PublicAPI
    OrderByColumnQuery businessCalendar();

    /**
     * Adds a order by working time clause
     *
     * @return Direction of the sorting for the column working time.
     */
    @PublicAPI
    OrderByColumnQuery workingTime();

    /**
     * Adds a order by business runtime clause
     *
     * @return Direction of the sorting for the column business runtime.
     */
    @PublicAPI
    OrderByColumnQuery businessRuntime();

    /**
     * Adds a order by state clause
     *
     * @return Direction or value order of the sorting for the column state
     */
    @PublicAPI
    EnumValueOrderByColumnQuery<CaseState> state();

    /**
     * Adds a order by business state clause
     *
     * @return Direction or value order of the sorting for the column business state
     */
    @PublicAPI
    EnumValueOrderByColumnQuery<CaseBusinessState> businessState();

    /**
     * Adds a order by priority clause
     *
     * @return Direction or value order of the sorting for the column priority
     */
    @PublicAPI
    EnumValueOrderByColumnQuery<WorkflowPriority> priority();

    /**
     * Adds a order by stage clause
     *
     * @return Direction of the sorting for the column stage.
     */
    @PublicAPI
    OrderByColumnQuery stage();

    /**
     * Adds a order by owner id clause. Has no effect on the ordering.
     *
     * @return Direction of the sorting for the column owner id.
     */
    @PublicAPI
    @Deprecated(since = "12.0.0", forRemoval = true)
    OrderByColumnQuery ownerId();

    /**
     * Adds a order by owner name clause. Has no effect on the ordering.
     *
     * @return Direction of the sorting for the column owner name.
     */
    @PublicAPI
    @Deprecated(since = "12.0.0", forRemoval = true)
    OrderByColumnQuery ownerName();

    /**
     * Adds a order by owner display name clause. Has no effect on the ordering.
     *
     * @return Direction of the sorting for the column owner display name.
     */
    @PublicAPI
    @Deprecated(since = "12.0.0", forRemoval = true)
    OrderByColumnQuery ownerDisplayName();

    /**
     * Adds a order by category clause
     *
     * @return Direction of the sorting for the column category.
     */
    @PublicAPI
    OrderByColumnQuery category();
    
    /**
     * Orders by the language id of the joined localized row. Picking it needs an executor at build
     * time because of the language join.
     */
    @PublicAPI
    OrderByColumnQuery languageId();

    /**
    * Adds a order by custom field clause
    *
    * @return Direction of the sorting by the column custom field
    */
    @PublicAPI
    ICustomFieldOrderBy customField();
  }

  /**
   * Order step on a string column that can also order by a given list of values.
   */
  @PublicAPI
  public class StringValueOrderByColumnQuery extends OrderByColumnQuery {

    private StringValueOrderByColumnQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * Order by the column values using the element order of the passed list
     *
     * @param valueOrder The value list is the ordered list to order by
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByColumnQuery values(List<String> valueOrder) {
      return new OrderByColumnQuery(this, ValueOrder.ofStrings(valueOrder));
    }

    /**
     * Order by the column values using the element order of the array elements.
     *
     * @param valueOrder To order the elements with
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByColumnQuery values(String... valueOrder) {
      // Example: values("HIGH", "LOW") orders rows holding "HIGH" before rows holding "LOW",
      // ascending by default.
      return new OrderByColumnQuery(this, ValueOrder.of(valueOrder));
    }
  }

  /**
   * Order step on a number column that can also order by a given list of values.
   */
  @PublicAPI
  public class LongValueOrderByColumnQuery extends OrderByColumnQuery {

    private LongValueOrderByColumnQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * Order by the column values using the element order of the passed list
     *
     * @param valueOrder The value list is the ordered list to order by
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByColumnQuery values(List<Long> valueOrder) {
      return new OrderByColumnQuery(this, ValueOrder.ofLongs(valueOrder));
    }

    /**
     * Order by the column values using the element order of the array elements.
     *
     * @param valueOrder To order the elements with
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByColumnQuery values(long... valueOrder) {
      // Example: values(3, 1) orders rows holding 3 before rows holding 1.
      return new OrderByColumnQuery(this, ValueOrder.of(valueOrder));
    }
  }

  /**
   * Order step on an enumeration column that can also order by a given list of enum values.
   */
  @PublicAPI
  public class EnumValueOrderByColumnQuery<T extends IPersistentEnumeration> extends OrderByColumnQuery {

    private EnumValueOrderByColumnQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * Order by the column values using the element order of the passed list
     *
     * @param valueOrder The value list is the ordered list to order by
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByColumnQuery values(List<T> valueOrder) {
      return new OrderByColumnQuery(this, ValueOrder.ofEnumerations(valueOrder));
    }

    /**
     * Order by the column values using the element order of the array elements.
     *
     * @param valueOrder To order the elements with
     * @return reference to the query so that further order can be applied
     */
    @PublicAPI
    public OrderByColumnQuery values(T... valueOrder) {
      return new OrderByColumnQuery(this, ValueOrder.of(valueOrder));
    }
  }

  /**
   * Filter operations for all kind of columns.
   * <p>
   * This is the parent query that allows to navigate to other filters with "and" and "or" operators.
   * </p>
   */
  @PublicAPI
  public interface IFilterQuery extends IFilterableColumns, IFilterLink {

  }

  /**
   * Filter operations for all kind of columns.
   * <p>
   * This is the parent query that allows to navigate to other filters with "and" and "or" operators.
   * </p>
   */
  @PublicAPI
  public interface IFilterableColumns {

    /**
     * Filters for business cases (cases without a parent business case).
     *
     * @return new filter link
     */
    @PublicAPI
    FilterLink isBusinessCase();

    /**
     * Filters for sub cases (cases with a parent business case).
     *
     * @return new filter link
     */
    @PublicAPI
    FilterLink isNotBusinessCase();

    /**
     * Filters and joins on tasks of business cases and sub cases. To
     * filter on all involved cases use {@link #isInvolved(ISecurityMember)}.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param taskQuery encapsulates the task filter
     * @return new filter link
     */
    @PublicAPI
    FilterLink tasks(TaskQuery taskQuery);

    /**
     * Filters and joins on tasks that triggered the case
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param taskQuery encapsulates the task filter
     * @return new filter link
     */
    @PublicAPI
    FilterLink triggeredByTasks(TaskQuery taskQuery);

    /**
     * Filters for cases where the user or role has been involved to create, work or accessed the case.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param member The user or role to get involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink isInvolved(ISecurityMember member);

    /**
     * Filters for cases where the user or role has been involved to create, work or accessed the case.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param memberName The user or role to get involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink isInvolved(String memberName);

    /**
     * Filters for cases where the user or role has been involved to create, work or accessed the case. Uses provided application name
     * instead of sub query to get security context.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param memberName The user or role to get involved cases from.
     * @param applicationName is security context of the member
     * @return new filter link
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isInvolved(String memberName, String applicationName);

    /**
     * Filters for cases the user or role can work on.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param member The user or role to get involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink canWorkOn(ISecurityMember member);

    /**
     * Filters for cases a user can work on.
     *
     * @param userToken
     * @return filter link
     */
    @PublicAPI
    FilterLink canWorkOn(IUserToken userToken);

    /**
     * Filters for cases the user or role has been involved.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param role
     * @return new filter link
     */
    @PublicAPI
    FilterLink roleIsInvolved(IRole role);

    /**
     * Filters for cases the user or role has been involved.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param roleName The user or role to get involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink roleIsInvolved(String roleName);

    /**
     * Filters for cases where the user or role has been involved. Uses provided application name instead of sub query to get
     * security context.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param roleName The user or role to get involved cases from.
     * @param applicationName is security context of the member
     * @return new filter link
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink roleIsInvolved(String roleName, String applicationName);

    /**
     * Filters for cases where the user has been involved.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param user The user to get involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink userIsInvolved(IUser user);

    /**
     * Filters for cases where the user has been involved. Prepends '#' when needed.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param userName The user to get involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink userIsInvolved(String userName);

    /**
     * Filters for cases where the user has been involved. Prepends '#' when needed. Uses provided application name instead of sub query to get security
     * context.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param userName The user to get involved cases from.
     * @param applicationName is security context of the member
     * @return new filter link
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink userIsInvolved(String userName, String applicationName);

    /**
     * Filters for cases where the user or one of his roles has been involved. Use this filter method if the user performed an act on behalf of a role and the
     * user has forgot to specify the actor.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param user The user to get involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink userOrHisRolesAreInvolved(IUser user);

    /**
     * Filters for cases where the user or one of his roles has been involved. Use this filter method if the user performed an act on behalf of a role and the
     * user has forgot to specify the actor. Prepends '#' when needed.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param userName The user to get involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink userOrHisRolesAreInvolved(String userName);

    /**
     * Filters for cases where the user or one of his roles has been involved. Use this filter method if the user performed an act on behalf of a role and the
     * user has forgot to specify the actor.
     * <p>
     * Prepends '#' when needed. Uses provided application name instead of sub query to get security context.
     * </p>
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param userName is the user to check for
     * @param applicationName is the member's security context
     * @return new filter link
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink userOrHisRolesAreInvolved(String userName, String applicationName);

    /**
     * Filters for cases where the current user has been involved.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @return new filter link
     */
    @PublicAPI
    FilterLink currentUserIsInvolved();

    /**
     * Filters for cases where the current user or one of his roles has been involved. Use this filter method if the current user performed an act on behalf
     * of a role and the user has forgot to specify the actor.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @return new filter link
     */
    @PublicAPI
    FilterLink currentUserOrHisRolesAreInvolved();

    /**
     * Filters for cases the user can work on.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param user The user to get the involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink userCanWorkOn(IUser user);

    /**
     * Filters for cases the role can work on.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param role The role to get involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink roleCanWorkOn(IRole role);

    /**
     * Filters for cases started by this user.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param member The user to get involved cases from.
     * @return new filter link
     * @deprecated roles are no longer supported for cases
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink hasStarted(ISecurityMember member);

    /**
     * Filters for cases started by this user.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param user The user to get involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink hasStarted(IUser user);

    /**
     * Filters for cases started by the user. Prepends '#'.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param userName The user to get involved cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink hasStarted(String userName);

    /**
     * Filters for cases started by the member. Uses provided application name instead of sub query to get security context.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @param memberName The member to get involved cases from.
     * @param applicationName is security context of the member
     * @return new filter link
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink hasStarted(String memberName, String applicationName);

    /**
     * Filters for cases started by the current session.
     * <p>
     * See other <tt>task</tt>-methods for possible task column filters.
     * </p>
     *
     * @return new filter link
     */
    @PublicAPI
    FilterLink currentUserHasStarted();

    /**
     * Filters for cases the current user is owner of.
     *
     * @return new filter link
     */
    @PublicAPI
    FilterLink currentUserIsOwner();

    /**
     * Filters for cases the user is owner of.
     *
     * @param member The user to get owned cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink isOwner(ISecurityMember member);

    /**
     * Filters for cases the user is owner of.
     *
     * @param memberName The user to get owned cases from.
     * @return new filter link
     */
    @PublicAPI
    FilterLink isOwner(String memberName);

    /**
     * Filters for cases the user is owner of. Uses provided application name instead of sub query to get security context.
     *
     * @param memberName The member to get owned cases from.
     * @param applicationName is security context of the member
     * @return new filter link
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isOwner(String memberName, String applicationName);

    /**
     * Filters on custom fields of the cases.
     *
     * @return custom field filter query
     */
    @PublicAPI
    ICustomFieldFilterQuery customField();

    /**
     * Filters for not cases that are satisfied by another case query.
     *
     * @param otherQuery
     * @return filter query
     */
    @PublicAPI
    FilterQuery not(CaseQuery otherQuery);

    /**
     * Filters on the unique id of the case. A case is returned if the case id matches to any given case id.
     *
     * @return Filter criteria (equal, unequal, like (where uuid starts with), not like (where uuid starts not with))
     *         for the column uniqueId.
     */
    @PublicAPI
    IIntegerColumnFilterQuery caseId();

    /**
     * Filters on the unique id of the case. A case is returned if the case uuid matches to any given case uuid.
     *
     * @return Filter criteria (equal, in, not in) for the column uuid.
     */
    @PublicAPI
    IUUIDColumnFilterQuery uuid();    
    
    
    /**
     * Filters on the unique id of the business case (parent case).
     *
     * @return Filter criteria (equal, unequal, like (where uuid starts with), not like (where uuid starts not with))
     *         for the column uniqueId.
     */
    @PublicAPI
    IIntegerColumnFilterQuery businessCaseId();

    /**
     * Filters on the security system id
     *
     * @return Filter criteria (equal, unequal, like (where uuid starts with), not like (where uuid starts not with))
     *         for the column security system id.
     */
    @PublicAPI
    IIntegerColumnFilterQuery securitySystemId();

    /**
     * Filters on the application id
     *
     * @return Filter criteria (equal, unequal, like (where uuid starts with), not like (where uuid starts not with))
     *         for the column application id.
     */
    @PublicAPI
    IIntegerColumnFilterQuery applicationId();

    /**
     * Filters on the process model id
     *
     * @return Filter criteria (equal, unequal, like (where uuid starts with), not like (where uuid starts not with))
     *         for the column process model id.
     */
    @PublicAPI
    IIntegerColumnFilterQuery processModelId();

    /**
     * Filters on the task start id
     *
     * @return Filter criteria (equal, unequal, like (where uuid starts with), not like (where uuid starts not with))
     *         for the column task start id.
     */
    @PublicAPI
    IIntegerColumnFilterQuery taskStartId();

    /**
     * Filters on the case activator id.
     * <p>
     * The activatorId id is the same as the userId.
     * </p>
     *
     * @deprecated There are no longer columns in the database used
     * @return filter criteria for the (NOT USED ACTIVATORID) column activator id.
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    IStringColumnFilterQuery activatorId();

    /**
     * Filters on the and id for the starter user of the case.
     *
     * @return filter criteria (equal, unequal, like, not like) for the column creatorId
     */
    @PublicAPI
    IStringColumnFilterQuery creatorId();

    /**
     * Filters on the user name of the starter user of the case.
     *
     * @return filter criteria (equal, unequal, like, not like) for the column creatorUserName
     */
    @PublicAPI
    IStringColumnFilterQuery creatorUserName();

    /**
     * Filters on the display name of the starter user of the case.
     *
     * @return filter criteria (equal, unequal, like, not like) for the column creatorUserDisplayName
     */
    @PublicAPI
    IStringColumnFilterQuery creatorUserDisplayName();

    /**
     * Filters on the id of the task with which the case was created.<br/>
     * The value is null if the case was not created from a task.
     *
     * @return filter criteria for the column creatorTaskId
     */
    @PublicAPI
    IIntegerColumnFilterQuery creatorTaskId();

    /**
     * Filters on the case name.
     *
     * @return filter criteria for the column name
     */
    @PublicAPI
    IStringColumnFilterQuery name();

    /**
     * Filters on the case description.
     *
     * @return filter criteria for the column description
     */
    @PublicAPI
    IClobColumnFilterQuery description();

    /**
     * Filters on the start timestamp of the case.
     *
     * @return filter criteria for the column start timestamp
     */
    @PublicAPI
    IDateColumnFilterQuery startTimestamp();
    
    /**
     * Filters on the end timestamp of the case.
     *
     * @return filter criteria for the column end timestamp
     */
    @PublicAPI
    IDateColumnFilterQuery endTimestamp();
    
    /**
     * Filters on the modified timestamp of the case.
     */
    @PublicAPI
    IDateColumnFilterQuery modifiedTimestamp();

    /**
     * Filters on the business calendar.
     *
     * @return Filter criteria (equal, unequal, like (where uuid starts with), not like (where uuid starts not with))
     *         for the column business calendar.
     */
    @PublicAPI
    IStringColumnFilterQuery businessCalendar();

    /**
     * Filters on the working time.
     *
     * @return Filter criteria (equal, unequal, like (where uuid starts with), not like (where uuid starts not with))
     *         for the column working time.
     */
    @PublicAPI
    INumberColumnFilterQuery workingTime();

    /**
     * Filters on the business runtime.
     *
     * @return Filter criteria (equal, unequal, like (where uuid starts with), not like (where uuid starts not with))
     *         for the column business runtime.
     */
    @PublicAPI
    INumberColumnFilterQuery businessRuntime();

    /**
     * Filters on the case state.
     *
     * @return Filter criteria (equal, unequal, in, notIn) for the column state
     */
    @PublicAPI
    ICaseStateFilterQuery state();
    
    /**
     * Filters on {@link CaseBusinessState}
     *
     * @return Filter criteria for the column business state
     */
    @PublicAPI
    ICaseBusinessStateFilterQuery businessState();    

    /**
     * Filters on the priority of cases.
     *
     * @return Condition (equal, unequal, in, notIn) for the column priority.
     */
    @PublicAPI
    IWorkflowPriorityFilterQuery priority();

    /**
     * Filters on the stage.
     *
     * @return Filter criteria (equal, unequal, like (where uuid starts with), not like (where uuid starts not with)) for the column stage.
     */
    @PublicAPI
    IStringColumnFilterQuery stage();

    /**
     * Filters on the owner.
     *
     * @return Filter criteria for the column owner id.
     */
    @PublicAPI
    @Deprecated(since = "12.0.0", forRemoval = true)
    IStringColumnFilterQuery ownerId();

    /**
     * Filters on the owner name.
     *
     * @return Filter criteria for the owner name.
     */
    @PublicAPI
    @Deprecated(since = "12.0.0", forRemoval = true)
    IStringColumnFilterQuery ownerName();

    /**
     * Filters on the owner display name.
     *
     * @return Filter criteria for the owner display name.
     */
    @PublicAPI
    @Deprecated(since = "12.0.0", forRemoval = true)
    IStringColumnFilterQuery ownerDisplayName();

    /**
     * Filters on the case category.
     *
     * @return Filter criteria for the category column
     */
    @PublicAPI
    IStringColumnFilterQuery category();
    
    /**
     * Filters on the language id of the joined localized row. Using it needs an executor at build
     * time because of the language join.
     */
    @PublicAPI
    IIntegerColumnFilterQuery languageId();
  }

  /**
   * Group by for the cases
   */
  @PublicAPI
  public class GroupByQuery extends CaseQuery implements IGroupByQueryColumns {

    GroupByQuery(Query<ICase> parentQuery) {
      super(parentQuery);
    }

    @PublicAPI
    @Override
    public GroupByQuery caseId() {
      // The second argument is the result alias under which the grouped value comes back.
      getQueryBuilder().groupBy(DbCaseData.COLUMN_CASE_ID, "CaseId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery businessCaseId() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_BUSINESS_CASE_ID, "BusinessCaseId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery securitySystemId() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_SECURITY_SYSTEM_ID, "SecuritySystemId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery applicationId() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_APPLICATION_ID, "ApplicationId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery processModelId() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_PROCESS_MODEL_ID, "ProcessModelId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery taskStartId() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_TASK_START_ID, "TaskStartId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery activatorId() {
      // Always throws, whatever the query contains.
      throw new UnsupportedOperationException("grouping by activator id is no longer possible");
    }

    @PublicAPI
    @Override
    public GroupByQuery creatorId() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_CREATOR_ID, "CreatorId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery creatorUserName() {
      getQueryBuilder().groupBy(colCreatorName(), "CreatorUserName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery creatorUserDisplayName() {
      getQueryBuilder().groupBy(colCreatorDisplayName(), "CreatorUserDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery creatorTaskId() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_CREATOR_TASK_ID, "CreatorTaskId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery name() {
      getQueryBuilder().groupBy(colName(), "Name");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery description() {
      getQueryBuilder().groupBy(colDescription(), "Description");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery startTimestamp() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_START_TIMESTAMP, "StartTimestamp");
      return this;
    }
    
    @PublicAPI
    @Override
    public GroupByQuery endTimestamp() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_END_TIMESTAMP, "EndTimestamp");
      return this;
    }    

    @PublicAPI
    @Override
    public GroupByQuery businessCalendar() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_BUSINESS_CALENDAR, "BusinessCalendar");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery workingTime() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_WORKING_TIME, "WorkingTime");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery businessRuntime() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_BUSINESS_RUNTIME, "BusinessRuntime");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery state() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_STATE, "State");
      return this;
    }
    
    @PublicAPI
    @Override
    public GroupByQuery businessState() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_BUSINESS_STATE, "BusinessState");
      return this;
    }
    
    @PublicAPI
    @Override
    public GroupByQuery priority() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_PRIORITY, "Priority");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery stage() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_STAGE, "Stage");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery ownerId() {
      // Owner groupings join the owner relation into this query itself. Owner filters, by
      // contrast, use a subquery.
      ColumnName column = CaseOwnerJoinHelper.joinOwnerId(getQueryBuilder());
      getQueryBuilder().groupBy(column, "OwnerId");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery ownerName() {
      ColumnName column = CaseOwnerJoinHelper.joinMemberName(getQueryBuilder());
      getQueryBuilder().groupBy(column, "OwnerName");
      return this;
    }
    
    @PublicAPI
    @Override
    public GroupByQuery ownerDisplayName() {
      ColumnName column = CaseOwnerJoinHelper.joinDisplayName(getQueryBuilder());
      getQueryBuilder().groupBy(column, "OwnerDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery category() {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_CATEGORY, "Category");
      return this;
    }

    @PublicAPI
    @Override
    public GroupByQuery languageId() {
      getQueryBuilder().groupBy(colLanguage(), "LanguageId");
      return this;
    }

    @PublicAPI
    @Override
    public ICustomFieldGroupBy customField() {
      return new CustomFieldGroupBy(this);
    }

  }

  /**
   * Group by columns for cases.
   */
  @PublicAPI
  public interface IGroupByQueryColumns {

    /**
     * Groups by case id
     *
     * @return current group by query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery caseId();

    /**
     * Groups by business case id
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery businessCaseId();

    /**
     * Groups by security system id
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery securitySystemId();

    /**
     * Groups by application id
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery applicationId();

    /**
     * Groups by process model id
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery processModelId();

    /**
     * Groups by task start id
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery taskStartId();

    /**
     * Groups by activator id.
     *
     * @return current group by query
     * @deprecated group by on activator id is no longer possible
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery activatorId();

    /**
     * Groups by creator id
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery creatorId();

    /**
     * Groups by creator user name
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery creatorUserName();

    /**
     * Groups by creator user display name
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery creatorUserDisplayName();

    /**
     * Groups by the creator task id
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery creatorTaskId();

    /**
     * Groups by name
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery name();

    /**
     * Groups by description
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery description();

    /**
     * Groups by start timestamp
     *
     * @return current group by query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery startTimestamp();
    
    /**
     * Groups by end timestamp
     *
     * @return current group by query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    GroupByQuery endTimestamp();    

    /**
     * Groups by business calendar
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery businessCalendar();

    /**
     * Groups by working time
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery workingTime();

    /**
     * Groups by business runtime
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery businessRuntime();

    /**
     * Groups by state
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery state();
    
    /**
     * Groups by business state 
     * 
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery businessState();

    /**
     * Groups by priority
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery priority();

    /**
     * Groups by stage
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery stage();

    /**
     * Groups by owner id
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery ownerId();

    /**
     * Groups by owner name
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery ownerName();
    
    /**
     * Groups by owner display name
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery ownerDisplayName();

    /**
     * Groups by category
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery category();

    /**
     * Groups by the user language id
     *
     * @return current group by query
     */
    @PublicAPI
    GroupByQuery languageId();

    /**
     * Grouping query for a custom field
     *
     * @return current group by query
     */
    @PublicAPI
    ICustomFieldGroupBy customField();
  }

  /**
   * Use this class to access the query columns of "group by" allowing in addition, to select custom fields for grouping
   */
  @PublicAPI
  public interface ICustomFieldGroupBy {
    /**
     * Build query with a string custom field in the group by clause and return to group by columns allowing to add e.g. additional columns to the group, order by, aggregation, ...
     *
     * @param fieldName The name of the custom field
     * @return current group by query DslObject
     */
    @PublicAPI
    GroupByQuery stringField(String fieldName);

    /**
     * Build query with a number custom field in the group by clause and return to group by columns allowing to add additional columns to the group, order by, aggregation, ...
     *
     * @param fieldName The name of the custom field
     * @return current group by query DslObject
     */
    @PublicAPI
    GroupByQuery numberField(String fieldName);

    /**
     * Build query with a timestamp custom field in the group by clause and return to group by columns allowing to add additional columns to the group, order by, aggregation, ...
     *
     * @param fieldName The name of the custom field
     * @return current group by query DslObject
     */
    @PublicAPI
    GroupByQuery timestampField(String fieldName);
  }

  /**
   * Aggregates values of rows.
   */
  @PublicAPI
  public class AggregationQuery extends CaseQuery implements IAggregationQuery {

    AggregationQuery(Query<ICase> parentQuery) {
      super(parentQuery);
    }

    @PublicAPI
    @Override
    public AggregationQuery countRows() {
      // The row count comes back under the alias "Count".
      getQueryBuilder().addCount("Count");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minCaseId() {
      getQueryBuilder().addMin(DbCaseData.COLUMN_CASE_ID, "MinCaseId");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxCaseId() {
      getQueryBuilder().addMax(DbCaseData.COLUMN_CASE_ID, "MaxCaseId");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minCreatorUserName() {
      getQueryBuilder().addMin(colCreatorName(), "MinCreatorUserName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxCreatorUserName() {
      getQueryBuilder().addMax(colCreatorName(), "MaxCreatorUserName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minCreatorUserDisplayName() {
      getQueryBuilder().addMin(colCreatorDisplayName(), "MinCreatorUserDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxCreatorUserDisplayName() {
      getQueryBuilder().addMax(colCreatorDisplayName(), "MaxCreatorUserDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minName() {
      getQueryBuilder().addMin(colName(), "MinName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxName() {
      getQueryBuilder().addMax(colName(), "MaxName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgStartTimestamp() {
      getQueryBuilder().addAvg(DbCaseData.COLUMN_START_TIMESTAMP, "AvgStartTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minStartTimestamp() {
      getQueryBuilder().addMin(DbCaseData.COLUMN_START_TIMESTAMP, "MinStartTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxStartTimestamp() {
      getQueryBuilder().addMax(DbCaseData.COLUMN_START_TIMESTAMP, "MaxStartTimestamp");
      return this;
    }
    
    @PublicAPI
    @Override
    public AggregationQuery avgEndTimestamp() {
      getQueryBuilder().addAvg(DbCaseData.COLUMN_END_TIMESTAMP, "AvgEndTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minEndTimestamp() {
      getQueryBuilder().addMin(DbCaseData.COLUMN_END_TIMESTAMP, "MinEndTimestamp");
      return this;
    }
    
    @Override
    public AggregationQuery minModifiedTimestamp() {
      getQueryBuilder().addMin(DbCaseData.COLUMN_MODIFIED_TIMESTAMP, "MinModifiedTimestamp");
      return this;
    }
    
    @Override
    public AggregationQuery maxModifiedTimestamp() {
      getQueryBuilder().addMax(DbCaseData.COLUMN_MODIFIED_TIMESTAMP, "MaxModifiedTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxEndTimestamp() {
      getQueryBuilder().addMax(DbCaseData.COLUMN_END_TIMESTAMP, "MaxEndTimestamp");
      return this;
    }

    @PublicAPI
    @Override
    public CaseQuery.AggregationQuery minBusinessCalendar() {
      getQueryBuilder().addMin(DbCaseData.COLUMN_BUSINESS_CALENDAR, "MinBusinessCalendar");
      return this;
    }

    @PublicAPI
    @Override
    public CaseQuery.AggregationQuery maxBusinessCalendar() {
      getQueryBuilder().addMax(DbCaseData.COLUMN_BUSINESS_CALENDAR, "MaxBusinessCalendar");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery sumWorkingTime() {
      getQueryBuilder().addSum(DbCaseData.COLUMN_WORKING_TIME, "SumWorkingTime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgWorkingTime() {
      getQueryBuilder().addAvg(DbCaseData.COLUMN_WORKING_TIME, "AvgWorkingTime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minWorkingTime() {
      getQueryBuilder().addMin(DbCaseData.COLUMN_WORKING_TIME, "MinWorkingTime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxWorkingTime() {
      getQueryBuilder().addMax(DbCaseData.COLUMN_WORKING_TIME, "MaxWorkingTime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery sumBusinessRuntime() {
      getQueryBuilder().addSum(DbCaseData.COLUMN_BUSINESS_RUNTIME, "SumBusinessRuntime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery avgBusinessRuntime() {
      getQueryBuilder().addAvg(DbCaseData.COLUMN_BUSINESS_RUNTIME, "AvgBusinessRuntime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minBusinessRuntime() {
      getQueryBuilder().addMin(DbCaseData.COLUMN_BUSINESS_RUNTIME, "MinBusinessRuntime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxBusinessRuntime() {
      getQueryBuilder().addMax(DbCaseData.COLUMN_BUSINESS_RUNTIME, "MaxBusinessRuntime");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minStage() {
      getQueryBuilder().addMin(DbCaseData.COLUMN_STAGE, "MinStage");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxStage() {
      getQueryBuilder().addMax(DbCaseData.COLUMN_STAGE, "MaxStage");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minOwnerName() {
      // Joins the owner's member name into this query, so the minimum runs over the joined owner
      // rows.
      ColumnName column = CaseOwnerJoinHelper.joinMemberName(getQueryBuilder());
      getQueryBuilder().addMin(column, "MinOwnerName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxOwnerName() {
      ColumnName column = CaseOwnerJoinHelper.joinMemberName(getQueryBuilder());
      getQueryBuilder().addMax(column, "MaxOwnerName");
      return this;
    }
    
    @PublicAPI
    @Override
    public AggregationQuery minOwnerDisplayName() {
      ColumnName column = CaseOwnerJoinHelper.joinDisplayName(getQueryBuilder());
      getQueryBuilder().addMin(column, "MinOwnerDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxOwnerDisplayName() {
      ColumnName column = CaseOwnerJoinHelper.joinDisplayName(getQueryBuilder());
      getQueryBuilder().addMax(column, "MaxOwnerDisplayName");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery minCategory() {
      getQueryBuilder().addMin(DbCaseData.COLUMN_CATEGORY, "MinCategory");
      return this;
    }

    @PublicAPI
    @Override
    public AggregationQuery maxCategory() {
      getQueryBuilder().addMax(DbCaseData.COLUMN_CATEGORY, "MaxCategory");
      return this;
    }

    @PublicAPI
    @Override
    public ICustomFieldAggregationQuery customField() {
      return new CustomFieldAggregationQuery(this);
    }
  }

  /**
   * Aggregates values of rows.
   */
  @PublicAPI
  public interface IAggregationQuery {

    /**
     * Counts the rows
     *
     * @return the counting query
     */
    @PublicAPI
    AggregationQuery countRows();

    /**
     * Returns minimum case id.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minCaseId();

    /**
     * Returns maximum case id.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxCaseId();

    /**
     * Returns the smallest creator user name in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minCreatorUserName();

    /**
     * Returns the greatest creator user name in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxCreatorUserName();

    /**
     * Returns the smallest creator user display name in the result set as defined by the security system.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minCreatorUserDisplayName();

    /**
     * Returns the greatest creator user display name in the result set as defined by the security system.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxCreatorUserDisplayName();

    /**
     * Returns the smallest case name in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minName();

    /**
     * Returns the greatest case name in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxName();

    /**
     * Returns the average of the case start timestamp values.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery avgStartTimestamp();

    /**
     * Returns the smallest case start timestamp in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery minStartTimestamp();

    /**
     * Returns the greatest case start timestamp in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery maxStartTimestamp();
    
    /**
     * Returns the average of the case end timestamp values.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery avgEndTimestamp();    

    /**
     * Returns the smallest case end timestamp in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery minEndTimestamp();
    
    /**
     * Returns the smallest case modified timestamp in the result set.
     *  
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery minModifiedTimestamp();
    
    /**
     * Returns the greatest case modified timestamp in the result set.
     * 
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery maxModifiedTimestamp();    

    /**
     * Returns the greatest case end timestamp in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery maxEndTimestamp();

    /**
     * Returns the smallest case business calendar in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minBusinessCalendar();

    /**
     * Returns the greatest case business calendar in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxBusinessCalendar();

    /**
     * Returns the sum of the case working time values.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery sumWorkingTime();

    /**
     * Returns the average of the case working time values.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery avgWorkingTime();

    /**
     * Returns the smallest working time in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery minWorkingTime();

    /**
     * Returns the greatest working time in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery maxWorkingTime();

    /**
     * Returns the sum of the business runtime case values.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery sumBusinessRuntime();

    /**
     * Returns the average of the case business runtime values.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery avgBusinessRuntime();

    /**
     * Returns the smallest case business runtime in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery minBusinessRuntime();

    /**
     * Returns the greatest case business runtime in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    AggregationQuery maxBusinessRuntime();

    /**
     * Returns the smallest case stage in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minStage();

    /**
     * Returns the greatest case stage in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxStage();

    /**
     * Returns the smallest case owner name in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minOwnerName();

    /**
     * Returns the greatest case owner name in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxOwnerName();

    /**
     * Returns the smallest case owner display name in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minOwnerDisplayName();

    /**
     * Returns the greatest case owner display name in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxOwnerDisplayName();

    /**
     * Returns the smallest case category in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery minCategory();

    /**
     * Returns the greatest case category in the result set.
     *
     * @return the aggregation query instance
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxCategory();

    /**
     * Aggregation query for a custom field
     *
     * @return the custom field aggregation query
     */
    @PublicAPI
    ICustomFieldAggregationQuery customField();
  }

  /**
   * Aggregations on custom field values. Each result alias is the prefix followed by the field
   * name.
   */
  @PublicAPI
  public interface ICustomFieldAggregationQuery {

    /**
     * Returns the smallest case string custom field in the result set.
     *
     * @return minimum value query
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    AggregationQuery minStringField(String string);

    /**
     * Returns the greatest case string custom field in the result set.
     *
     * @return the maximum value query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery maxStringField(String string);

    /**
     * Returns the smallest case number custom field in the result set.
     *
     * @return minimum value query
     */
    @PublicAPI
    AggregationQuery minNumberField(String string);

    /**
     * Returns the greatest case number custom field in the result set.
     *
     * @return the maximum value query
     */
    @PublicAPI
    AggregationQuery maxNumberField(String string);

    /**
     * Returns the average of the case number custom field values.
     *
     * @return average number query
     */
    @PublicAPI
    AggregationQuery avgNumberField(String string);

    /**
     * Returns the sum of the case number custom field values.
     *
     * @return sum number query
     */
    @PublicAPI
    AggregationQuery sumNumberField(String string);

    /**
     * Returns the smallest case timestamp custom field in the result set.
     *
     * @return minimum value query
     */
    AggregationQuery minTimestampField(String string);

    /**
     * Returns the greatest case timestamp custom field in the result set.
     *
     * @return the maximum value query
     */
    @PublicAPI
    AggregationQuery maxTimestampField(String string);

    /**
     * Returns the average of the case timestamp custom field values.
     *
     * @return average number query
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    @PublicAPI
    AggregationQuery avgTimestampField(String string);

    /**
     * Returns the sum of the case timestamp custom field values.
     *
     * @return sum number query
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    AggregationQuery sumTimestampField(String string);
  }

  /**
   * Last column filter and logical operator.
   */
  @PublicAPI
  public interface IColumnFilterQuery {

    /**
     * Filters for cases where the column value is NULL.
     *
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNull();

    /**
     * Filters for cases where the column value is not NULL.
     *
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotNull();
  }

  /**
   * Last column filter and logical operator.
   */
  @PublicAPI
  public interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery {

    /**
     * Filters for cases where the column value is equal to the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isEqual(int value);

    /**
     * Filters for cases where the column value is equal to the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isEqual(long value);

    /**
     * Filters for cases where the column value is different from the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotEqual(int value);

    /**
     * Filters for cases where the column value is different from the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotEqual(long value);

    /**
     * Filters for cases where the column value is greater than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isGreaterThan(int value);

    /**
     * Filters for cases where the column value is greater than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isGreaterThan(long value);

    /**
     * Filters for cases where the column value is greater or equal than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(int value);

    /**
     * Filters for cases where the column value is greater or equal than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(long value);

    /**
     * Filters for cases where the column value is lower than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isLowerThan(int value);

    /**
     * Filters for cases where the column value is lower than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isLowerThan(long value);

    /**
     * Filters for cases where the column value is lower or equal than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(int value);

    /**
     * Filters for cases where the column value is lower or equal than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(long value);

    /**
     * Filters for cases where the column value is one of the passed values.
     *
     * @param values the list of the single values of which at least one has to be contained in the column value
     * @return next filter step
     */
    @PublicAPI
    FilterLink isIn(long... values);

    /**
     * Filters for cases where the column value is in the passed list.
     *
     * @param values the list of the single values of which at least one has to be contained in the column value
     * @return next filter step
     */
    @PublicAPI
    FilterLink isIn(List<Long> values);

    /**
     * Filters for cases where the column value is none of the passed values.
     *
     * @param values the list of the single values of which no one may be contained in the column value
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotIn(long... values);

    /**
     * Filters for cases where the column value is not in the passed list.
     *
     * @param values the list of the single values of which no one may be contained in the column value
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotIn(List<Long> values);
  }

  /**
   * Filter criteria for a pattern based column.
   */
  @PublicAPI
  public interface IPatternColumnFilterQuery extends IColumnFilterQuery {

    /**
     * Filters for cases where the column matches the passed pattern.
     * <p>
     * Is case insensitive depending on the database configuration.
     * </p>
     *
     * @param pattern the pattern that is used for comparing the column value
     * @return next filter step
     */
    @PublicAPI
    FilterLink isLike(String pattern);

    /**
     * Filters for cases where the column matches the passed pattern.
     * <p>
     * Matches the pattern in a case insensitive mode.
     * </p>
     *
     * @param pattern the pattern that is used for comparing the column value
     * @return next filter step
     */
    @PublicAPI
    FilterLink isLikeIgnoreCase(String pattern);

    /**
     * Filters for cases where the column does not match the passed pattern.
     *
     * @param pattern the pattern that is used for comparing the column value
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotLike(String pattern);

    /**
     * Filters for cases where the column does not match the passed pattern.
     * <p>
     * Is case always insensitive.
     * </p>
     *
     * @param pattern the pattern that is used for comparing the column value
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotLikeIgnoreCase(String pattern);
  }

  /**
   * Filter criteria for a date column.
   */
  @PublicAPI
  public interface IDateColumnFilterQuery extends IColumnFilterQuery {

    /**
     * Filters for cases where the column value is equal to the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isEqual(Date value);

    /**
     * Filters for cases where the column value is different from the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isNotEqual(Date value);

    /**
     * Filters for cases where the column value is greater than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isGreaterThan(Date value);

    /**
     * Filters for cases where the column value is greater or equal than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Date value);

    /**
     * Filters for cases where the column value is lower than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isLowerThan(Date value);

    /**
     * Filters for cases where the column value is lower or equal than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Date value);
  }

  /**
   * Filter criteria for a numeric column.
   */
  @PublicAPI
  public interface INumberColumnFilterQuery extends IPatternColumnFilterQuery {

    /**
     * Filters for cases where the column value is equal to the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isEqual(Number value);

    /**
     * Filters for cases where the column value is different from the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotEqual(Number value);

    /**
     * Filters for cases where the column value is greater than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isGreaterThan(Number value);

    /**
     * Filters for cases where the column value is greater or equal than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Number value);

    /**
     * Filters for cases where the column value is lower than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isLowerThan(Number value);

    /**
     * Filters for cases where the column value is lower or equal than the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Number value);
  }

  /**
   * Filter criteria for a String column.
   */
  @PublicAPI
  public interface IStringColumnFilterQuery extends IPatternColumnFilterQuery {

    /**
     * Filters for cases where the column is exactly equal to the passed string.
     * <p>
     * Is case insensitive depending on the database configuration.
     * </p>
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isEqual(String value);

    /**
     * Filters for cases where the column is exactly equal to the passed string.
     * <p>
     * Is case insensitive always.
     * </p>
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isEqualIgnoreCase(String value);

    /**
     * Filters for cases where the column is different from the passed string.
     * <p>
     * Is case insensitive depending on the database configuration.
     * </p>
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotEqual(String value);

    /**
     * Filters for cases where the column is different from the passed string.
     * <p>
     * Is case insensitive always.
     * </p>
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotEqualIgnoreCase(String value);

    /**
     * Filters for cases where the column is greater than to the passed string.
     *
     * @param value the string that is used to compare
     * @return next filter step
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isGreaterThan(String value);

    /**
     * Filters for cases where the column is greater or equal to the passed string.
     *
     * @param value the string that is used to compare
     * @return next filter step
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isGreaterOrEqualThan(String value);

    /**
     * Filters for cases where the column is lower than the passed string.
     *
     * @param value the string that is used to compare
     * @return next filter step
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isLowerThan(String value);

    /**
     * Filters for cases where the column is lower or equal to the passed string.
     *
     * @param value the string that is used to compare
     * @return next filter step
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isLowerOrEqualThan(String value);
  }

  /**
   * Filter criteria for a uuid column.
   */
  @PublicAPI
  public interface IUUIDColumnFilterQuery {

    /**
     * Filters for cases where the column is exactly equal to the passed string.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isEqual(String value);

    /**
     * Filters for cases where the column is exactly one of the given strings.
     *
     * @param values the expected values of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isIn(String... values);

    /**
     * Filters for cases where the column is exactly one of the given strings.
     *
     * @param values the expected values of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isIn(List<String> values);

    /**
     * Filters for cases where the column is none of the given strings.
     *
     * @param values the excluded values of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotIn(String... values);

    /**
     * Filters for cases where the column is none of the given strings.
     *
     * @param values the excluded values of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotIn(List<String> values);
  }

  /**
   * UUID filter: equality and IN lists only, with no patterns or null checks.
   */
  private static class UUIDColumnFilterQuery extends CaseQuery implements CaseQuery.IUUIDColumnFilterQuery {
    private final ColumnName column;

    private UUIDColumnFilterQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery);
      // Same open-then-close rule as ColumnFilterQuery: the step opens here, and each isEqual/isIn
      // variant closes it before adding its condition.
      startColumnFilter(column);
      this.column = column;
    }

    private FilterLink createFilterLink() {
      return new FilterLink(this);
    }

    /**
     * Filters for cases where the column is exactly equal to the passed string.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @Override
    public FilterLink isEqual(String value) {
      endColumnFilter();
      getQueryBuilder().equal(column, value);
      return createFilterLink();
    }

    /**
     * Filters for cases where the column is exactly one of the given strings
     *
     * @param values the expected values of the column
     * @return next filter step
     */
    @Override
    public FilterLink isIn(List<String> values) {
      endColumnFilter();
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
   * Package visible so the owner and any-field subquery variants can extend it and override
   * createFilterLink.
   */
  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements CaseQuery.IStringColumnFilterQuery {

    public StringColumnFilterQuery(Query<ICase> parentQuery, ColumnName column) {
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
      // The ordering comparisons reject a null value through the API parameter check. The equality
      // variants pass null to the builder unchecked.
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
   * Adds the LIKE variants on top of the null checks. Each one rejects a null pattern.
   */
  static class PatternColumnFilterQuery extends ColumnFilterQuery implements CaseQuery.IPatternColumnFilterQuery {

    public PatternColumnFilterQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String value) {
      // Every LIKE variant rejects a null pattern before the step is closed, so a failed check
      // adds no condition.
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
   * Filter criteria selection of a CLOB column.
   */
  @PublicAPI
  public interface IClobColumnFilterQuery extends IPatternColumnFilterQuery {

  }

  /**
   * The CLOB description column gets only pattern and null checks, with no equality or ordering
   * comparisons.
   */
  static class ClobColumnFilterQuery extends PatternColumnFilterQuery implements CaseQuery.IClobColumnFilterQuery {

    public ClobColumnFilterQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }
  }

  /**
   * Filter conditions for the case state. States are compared by their int value, and null is
   * passed through for equality.
   */
  @PublicAPI
  public interface ICaseStateFilterQuery extends IColumnFilterQuery {

    @PublicAPI
    FilterLink isEqual(CaseState value);

    @PublicAPI
    FilterLink isNotEqual(CaseState value);

    @PublicAPI
    FilterLink isIn(CaseState... values);

    @PublicAPI
    FilterLink isIn(List<CaseState> values);

    @PublicAPI
    FilterLink isNotIn(CaseState... values);

    @PublicAPI
    FilterLink isNotIn(List<CaseState> values);
  }

  /**
   * Boolean filter; isTrue and isFalse are shortcuts for is(true) and is(false).
   */
  @PublicAPI
  public interface IBoolFilterQuery {
    @PublicAPI
    public default FilterLink isFalse() {
      return is(false);
    }

    @PublicAPI
    public default FilterLink isTrue() {
      return is(true);
    }

    @PublicAPI
    public FilterLink is(boolean b);

  }

  /**
   * Base of the column filters. It holds the column and opens the filter step that every terminal
   * method must close.
   */
  private static class ColumnFilterQuery extends CaseQuery implements CaseQuery.IColumnFilterQuery {

    private final ColumnName column;

    /**
     * Opens the column filter step before anything else. Each terminal method such as isNull or
     * isEqual closes it with endColumnFilter, adds its condition, and returns a new FilterLink. A
     * terminal method that skipped endColumnFilter would leave the step open.
     */
    private ColumnFilterQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery);
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn() {
      return column;
    }

    /**
     * Overridden by the subquery variants, which attach their condition to a parent query instead
     * of this one.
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

  private static class CaseStateFilterQuery extends ColumnFilterQuery implements CaseQuery.ICaseStateFilterQuery {

    private CaseStateFilterQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(CaseState value) {
      endColumnFilter();
      // The enum is stored by intValue(). A null value is passed on as null instead of being
      // dereferenced.
      getQueryBuilder().equal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(CaseState value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(CaseState... values) {
      // Only the array itself is checked for null; its elements go to the builder as they are.
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<CaseState> values) {
      API.checkParameterNotNull(values, "values");
      // Converts to an array and delegates, so the list and varargs variants build the same IN.
      return isIn(values.toArray(CaseState[]::new));
    }

    @Override
    public FilterLink isNotIn(CaseState... values) {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<CaseState> values) {
      API.checkParameterNotNull(values, "values");
      return isNotIn(values.toArray(CaseState[]::new));
    }
  }

  private static class CaseBusinessStateFilterQuery extends ColumnFilterQuery implements CaseQuery.ICaseBusinessStateFilterQuery {

    private CaseBusinessStateFilterQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(CaseBusinessState value) {
      endColumnFilter();
      // Business states are compared by intValue(), like CaseState; a null value is passed on as
      // null.
      getQueryBuilder().equal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(CaseBusinessState value) {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value == null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(CaseBusinessState... values) {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<CaseBusinessState> values) {
      API.checkParameterNotNull(values, "values");
      return isIn(values.toArray(CaseBusinessState[]::new));
    }

    @Override
    public FilterLink isNotIn(CaseBusinessState... values) {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<CaseBusinessState> values) {
      API.checkParameterNotNull(values, "values");
      return isNotIn(values.toArray(CaseBusinessState[]::new));
    }
  }

  private static class WorkflowPriorityFilterQuery extends ColumnFilterQuery implements CaseQuery.IWorkflowPriorityFilterQuery {

    private WorkflowPriorityFilterQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(WorkflowPriority value) {
      endColumnFilter();
      // Priorities are compared by intValue(); a null value is passed on as null.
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
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<WorkflowPriority> values) {
      API.checkParameterNotNull(values, "values");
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

  static class CaseOwnerStringColumnFilterQuery extends StringColumnFilterQuery implements CaseQuery.IStringColumnFilterQuery {
    private final CaseQuery parentQuery;
    private final Consumer<PersistentQuery.Builder> joiner;

    /**
     * The condition is built on a separate query from CaseQuery.create(), with its own builder,
     * not on the parent. This keeps the owner join out of the parent query. parentQuery is where
     * the finished condition is attached.
     */
    public CaseOwnerStringColumnFilterQuery(CaseQuery parentQuery, ColumnName column, Consumer<PersistentQuery.Builder> joiner) {
      // CaseQuery.create() gives a separate query with its own builder for the subquery condition.
      super(CaseQuery.create(), column);
      this.parentQuery = parentQuery;
      this.joiner = joiner;
    }

    @Override
    protected FilterLink createFilterLink() {
      // The order of steps matters. By now the filter method has put its condition on the subquery
      // builder. This step adds the owner join to that subquery, closes the parent's pending
      // filter step, and adds CASE PK IN (subquery) to the parent. The IN lists each case at most
      // once, however many owner rows match.
      joiner.accept(getQueryBuilder());
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbCaseData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLink(parentQuery);
    }
  }

  static class AnyCustomStringFieldColumnFilterQuery extends StringColumnFilterQuery {

    private final CaseQuery parentQuery;

    public AnyCustomStringFieldColumnFilterQuery(CaseQuery parentQuery) {
      // Uses the same subquery pattern, on the value column of the string custom field table. The
      // join over any field is added only in createFilterLink, once the condition is set. A case
      // matches if at least one of its string custom fields satisfies the condition.
      super(CaseQuery.create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.CASE_STRING));
      this.parentQuery = parentQuery;
    }

    @Override
    protected FilterLink createFilterLink() {
      // The any-field join goes on the subquery builder; the parent only receives the PK IN
      // condition.
      new CustomFieldJoiner(getQueryBuilder()).joinAnyAndReturnValueColumn(CustomFieldTable.CASE_STRING);
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbCaseData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLink(parentQuery);
    }
  }

  static class AnyCustomNumberFieldColumnFilterQuery extends NumberColumnFilterQuery {

    private final CaseQuery parentQuery;

    public AnyCustomNumberFieldColumnFilterQuery(CaseQuery parentQuery) {
      // Number counterpart of the any-string-field subquery: a case matches if any of its number
      // custom fields satisfies the condition.
      super(CaseQuery.create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.CASE_NUMBER));
      this.parentQuery = parentQuery;
    }

    @Override
    protected FilterLink createFilterLink() {
      new CustomFieldJoiner(getQueryBuilder()).joinAnyAndReturnValueColumn(CustomFieldTable.CASE_NUMBER);
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbCaseData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLink(parentQuery);
    }
  }

  static class AnyCustomTimestampFieldColumnFilterQuery extends DateColumnFilterQuery {

    private final CaseQuery parentQuery;

    public AnyCustomTimestampFieldColumnFilterQuery(CaseQuery parentQuery) {
      // Timestamp counterpart of the any-string-field subquery: a case matches if any of its
      // timestamp custom fields satisfies the condition.
      super(CaseQuery.create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.CASE_TIMESTAMP));
      this.parentQuery = parentQuery;
    }

    @Override
    protected FilterLink createFilterLink() {
      new CustomFieldJoiner(getQueryBuilder()).joinAnyAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP);
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbCaseData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLink(parentQuery);
    }
  }

  /**
   * Number filter for case columns and number custom fields. Its IN variants are package visible
   * for the integer filter.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements CaseQuery.INumberColumnFilterQuery {

    private NumberColumnFilterQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * Equality passes null through to the builder. The ordering comparisons below reject null.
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
     * Package visible so IntegerColumnFilterQuery can call it with its converted list. A null list
     * is rejected.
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
   * Integer filters take int and long arguments and delegate to a Number-based filter on the same
   * column.
   */
  public static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements CaseQuery.IIntegerColumnFilterQuery {

    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery, column);
      // Comparisons and IN lists go to a NumberColumnFilterQuery on the same parent query and
      // column. Null checks and LIKE variants come from the inherited PatternColumnFilterQuery.
      this.numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(int value) {
      // The int is boxed to Integer, and the long overload to Long, before it reaches the
      // Number-based filter.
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
      // Example: isIn(3, 5) becomes the list [3L, 5L]. An empty argument list gives an empty list.
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      // The raw cast is needed because List<Long> is not a List<Number> in Java generics. Every
      // element here is a Long, and so a Number.
      return numberFilter.isIn((List) values);
    }

    @Override
    public FilterLink isNotIn(long... values) {
      API.checkParameterNotNull(values, "values");
      return isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isNotIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isNotIn((List) values);
    }
  }

  /**
   * Date filter for timestamp columns and timestamp custom fields.
   */
  private static class DateColumnFilterQuery extends ColumnFilterQuery implements CaseQuery.IDateColumnFilterQuery {

    private DateColumnFilterQuery(Query<ICase> parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /**
     * Equality passes the Date through unchecked, null included. The ordering comparisons reject
     * null.
     */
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
   * Entry point for custom field conditions. Named fields join into this query, while the
   * any-field variants use a subquery.
   */
  private static class CustomFieldFilterQuery extends CaseQuery implements CaseQuery.ICustomFieldFilterQuery {

    public CustomFieldFilterQuery(Query<ICase> parentQuery) {
      super(parentQuery);
    }

    @Override
    public CaseQuery.IStringColumnFilterQuery stringField(String fieldName) {
      // Each named field joins the custom field table for that name and filters on its value
      // column. The condition lands in this query, not in a subquery as with the any-field
      // variants.
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_STRING, fieldName);
      return new StringColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public IStringColumnFilterQuery anyStringField() {
      return new AnyCustomStringFieldColumnFilterQuery(this);
    }

    @Override
    public CaseQuery.IStringColumnFilterQuery textField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_TEXT, fieldName);
      return new StringColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public CaseQuery.INumberColumnFilterQuery numberField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      return new NumberColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public INumberColumnFilterQuery anyNumberField() {
      return new AnyCustomNumberFieldColumnFilterQuery(this);
    }

    @Override
    public IDateColumnFilterQuery timestampField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      return new DateColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public IDateColumnFilterQuery anyTimestampField() {
      return new AnyCustomTimestampFieldColumnFilterQuery(this);
    }
  }

  /**
   * Custom field orderings. Each call joins the field's value table and starts an ascending order
   * on its value column.
   */
  private static class CustomFieldOrderBy extends CaseQuery implements ICustomFieldOrderBy {
    public CustomFieldOrderBy(Query<ICase> parentQuery) {
      super(parentQuery);
    }

    @Override
    public CaseQuery.StringValueOrderByColumnQuery stringField(String fieldName) {
      // String custom fields return the type that also supports values(...) ordering.
      ColumnName customFieldValueColumn = joinStringField(fieldName);
      return new CaseQuery.StringValueOrderByColumnQuery(this, customFieldValueColumn);
    }

    private ColumnName joinStringField(String fieldName) {
      return new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_STRING, fieldName);
    }

    @Override
    public CaseQuery.LongValueOrderByColumnQuery numberField(String fieldName) {
      ColumnName customFieldValueColumn = joinNumberField(fieldName);
      return new CaseQuery.LongValueOrderByColumnQuery(this, customFieldValueColumn);
    }

    private ColumnName joinNumberField(String fieldName) {
      return new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
    }

    @Override
    public CaseQuery.OrderByColumnQuery timestampField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      // Timestamp custom fields support direction only, with no value order.
      return new OrderByColumnQuery(this, customFieldValueColumn);
    }
  }

  /**
   * Custom field groupings. Each call joins the field's value table, groups by it and returns to
   * the group by step.
   */
  private static class CustomFieldGroupBy extends CaseQuery implements CaseQuery.ICustomFieldGroupBy {

    private CustomFieldGroupBy(Query<ICase> parentQuery) {
      super(parentQuery);
    }

    @Override
    public GroupByQuery stringField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_STRING, fieldName);
      // The custom field name also serves as the result alias of the group: stringField("region")
      // groups under "region".
      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQuery(this);
    }

    @Override
    public GroupByQuery numberField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQuery(this);
    }

    @Override
    public GroupByQuery timestampField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQuery(this);
    }

  }

  /**
   * Custom field aggregations. Each call asks CustomFieldJoiner for the field's value column and
   * adds one aggregate for it.
   */
  private static class CustomFieldAggregationQuery extends CaseQuery implements CaseQuery.ICustomFieldAggregationQuery {

    private CustomFieldAggregationQuery(Query<ICase> parentQuery) {
      super(parentQuery);
    }

    @Override
    public AggregationQuery minStringField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_STRING, fieldName);
      // The result alias is the prefix followed by the field name as given:
      // minStringField("region") yields the column "Minregion".
      getQueryBuilder().addMin(customFieldValueColumn, "Min" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery maxStringField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_STRING, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery minNumberField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      getQueryBuilder().addMin(customFieldValueColumn, "Min" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery maxNumberField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery avgNumberField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      getQueryBuilder().addAvg(customFieldValueColumn, "Avg" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery sumNumberField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      getQueryBuilder().addSum(customFieldValueColumn, "Sum" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery minTimestampField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      getQueryBuilder().addMin(customFieldValueColumn, "Min" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery maxTimestampField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery avgTimestampField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      getQueryBuilder().addAvg(customFieldValueColumn, "Avg" + fieldName);
      return new AggregationQuery(this);
    }

    @Override
    public AggregationQuery sumTimestampField(String fieldName) {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder()).joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      getQueryBuilder().addSum(customFieldValueColumn, "Sum" + fieldName);
      return new AggregationQuery(this);
    }
  }

  /**
   * Filter conditions for the case business state.
   */
  @PublicAPI
  public interface ICaseBusinessStateFilterQuery extends IColumnFilterQuery {

    /**
     * Restrict the business state column to be exactly equal to the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isEqual(CaseBusinessState value);

    /**
     * Restrict the business state column to be different to the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotEqual(CaseBusinessState value);

    /**
     * Restrict the business state column to be one of the passed set.
     *
     * @param values the set of business states which shall be equal to the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isIn(CaseBusinessState... values);

    /**
     * Restrict the business state column to be one of the passed set.
     *
     * @param values to get the set of business states which shall be equal to the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isIn(List<CaseBusinessState> values);

    /**
     * Restrict the business state column to be none of the passed set.
     *
     * @param values the set of business states which shall not be equal to the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotIn(CaseBusinessState... values);

    /**
     * Restrict the business state column to be none of the passed set.
     *
     * @param values to get the set of business states which shall not be equal to the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotIn(List<CaseBusinessState> values);
  }

  /**
   * Filter conditions for the case priority.
   */
  @PublicAPI
  public interface IWorkflowPriorityFilterQuery extends IColumnFilterQuery {

    /**
     * Restrict the priority column to be exactly equal to the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isEqual(WorkflowPriority value);

    /**
     * Restrict the priority column to be different to the passed one.
     *
     * @param value the expected value of the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotEqual(WorkflowPriority value);

    /**
     * Restrict the priority column to be one of the passed set.
     *
     * @param values the set of priorities which shall be equal to the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isIn(WorkflowPriority... values);

    /**
     * Restrict the priority column to be one of the passed set.
     *
     * @param values to get the set of priorities which shall be equal to the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isIn(List<WorkflowPriority> values);

    /**
     * Restrict the priority column to be none of the passed set.
     *
     * @param values the set of priorities which shall not be equal to the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotIn(WorkflowPriority... values);

    /**
     * Restrict the priority column to be none of the passed set.
     *
     * @param values to get the set of priorities which shall not be equal to the column
     * @return next filter step
     */
    @PublicAPI
    FilterLink isNotIn(List<WorkflowPriority> values);
  }

  /**
   * Use this class to access the query columns of "order by" allowing in addition, to select custom fields for ordering
   */
  @PublicAPI
  public interface ICustomFieldOrderBy {
    /**
     * Orders by a string custom field; the returned step can also order by an explicit list of
     * values.
     */
    @PublicAPI
    StringValueOrderByColumnQuery stringField(String fieldName);

    /**
     * Orders by a number custom field; the returned step can also order by an explicit list of
     * values.
     */
    @PublicAPI
    LongValueOrderByColumnQuery numberField(String fieldName);

    /**
     * Orders by a timestamp custom field, by direction only.
     */
    @PublicAPI
    OrderByColumnQuery timestampField(String fieldName);
  }

  /**
   * Allows to select custom fields for conditions.
   */
  @PublicAPI
  public interface ICustomFieldFilterQuery {

    /**
     * Build query with a string custom field condition
     *
     * @param fieldName The name of the custom field
     * @return query builder
     */
    @PublicAPI
    IStringColumnFilterQuery stringField(String fieldName);

    /**
     * Build query with a string custom field condition for any field
     *
     * @return query builder
     */
    @PublicAPI
    IStringColumnFilterQuery anyStringField();

    /**
     * Build query with a text custom field condition
     *
     * @param fieldName The name of the custom field
     * @return query builder
     */
    @PublicAPI
    IStringColumnFilterQuery textField(String fieldName);

    /**
     * Build query with a number custom field condition
     *
     * @param fieldName The name of the custom field
     * @return query builder
     */
    @PublicAPI
    INumberColumnFilterQuery numberField(String fieldName);

    /**
     * Query for any number field
     *
     * @return the created number custom field query object
     */
    @PublicAPI
    INumberColumnFilterQuery anyNumberField();

    /**
     * Build query with a timestamp custom field condition
     *
     * @param fieldName The name of the custom field
     * @return query builder
     */
    @PublicAPI
    IDateColumnFilterQuery timestampField(String fieldName);

    /**
     * Build query with a any timestamp custom field condition
     *
     * @return query builder
     */
    @PublicAPI
    IDateColumnFilterQuery anyTimestampField();
  }

}
