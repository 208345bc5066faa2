/*
 * Builds case queries through a fluent chain in which every step is a small CaseQueryImpl subclass
 * that wraps the step before it through the parent constructor and works on the inherited
 * queryBuilder. where() opens filter conditions. Each column accessor returns a typed column
 * filter whose operator adds one condition and yields a FilterLink, which chains further
 * conditions with and/or. aggregate(), groupBy() and orderBy() open the other clauses in the same
 * way. A case scope stored on the builder (business cases or sub cases) becomes an extra overall
 * condition when the persistent query is produced. Execution uses either an executor handed to
 * create(executor) or one from CaseQueryExecutorProvider, which also supplies language and
 * security-system ids while the query is being built.
 */
package ch.veltavan.ivy.workflow.query.impl;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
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
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.ICaseQueryExecutor;
import ch.veltavan.ivy.workflow.query.TaskQuery;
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

/**
 * Raw and unchecked warnings are suppressed for the whole class because several filters bridge
 * generic types through raw lists. One example is IntegerColumnFilterQuery, which hands a
 * List<Long> to a method that takes List<Number>.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CaseQueryImpl extends QueryImpl<ICase> implements CaseQuery
{
  // Alias under which colCreatorName and colCreatorDisplayName join the security-member table on
  // the creator id. Both methods use this same alias, so a name and a display-name condition refer
  // to one creator join.
  private static final String CREATOR_JOIN_ALIAS = "CREATOR";

  // Used only by the static factories, which set the executor and case scope on the new instance
  // afterwards; without them the query has neither.
  protected CaseQueryImpl()
  {
  }

  // Every fluent step calls this constructor, handing over the query it continues from, so
  // conditions, joins and clauses added earlier are carried into the next step object.
  public CaseQueryImpl(CaseQueryImpl parentQuery)
  {
    super(parentQuery);
  }

  // Creates a query without an executor and without a case scope, so exec() falls back to
  // CaseQueryExecutorProvider and no scope condition is added when the persistent query is
  // produced.
  public static CaseQueryImpl create()
  {
    return new CaseQueryImpl();
  }

  // Same as create() but limited to business cases: the scope set here makes toPersistentQuery add
  // a condition that the business case id is empty.
  public static CaseQueryImpl businessCases()
  {
    var query = new CaseQueryImpl();
    applyDefaultsForBusinessCaseQuery(query);
    return query;
  }

  // The scope is stored on the builder as the enum constant's name, and createCaseScopeFilter
  // turns it back into the enum through CaseScope.value before choosing the condition.
  private static void applyDefaultsForBusinessCaseQuery(CaseQueryImpl query)
  {
    query.queryBuilder.caseScope(CaseTaskJoiner.Builder.CaseScope.BUSINESS_CASE.name());
  }

  // Same as create() but limited to sub cases: the scope set here later becomes a condition that
  // the business case id is present.
  public static CaseQueryImpl subCases()
  {
    var query = new CaseQueryImpl();
    applyDefaultsForSubCaseQuery(query);
    return query;
  }

  // Stores the SUB_CASE name, which createCaseScopeFilter maps to a not-null test on the business
  // case id column.
  private static void applyDefaultsForSubCaseQuery(CaseQueryImpl query)
  {
    query.queryBuilder.caseScope(CaseTaskJoiner.Builder.CaseScope.SUB_CASE.name());
  }

  // Adds the scope condition as an overall filter only when one applies and the builder does not
  // already hold an equal one, so converting a scoped query twice does not stack the same
  // condition; in every other case the superclass conversion is used unchanged.
  @Override
  public PersistentQuery toPersistentQuery()
  {
    var caseScopeFilter = createCaseScopeFilter();
    if (caseScopeFilter != null && !queryBuilder.hasOverall(caseScopeFilter))
    {
      return queryBuilder.andOverall(caseScopeFilter).toQuery();
    }
    return super.toPersistentQuery();
  }

  @SuppressWarnings("PMD.UseTryWithResources")
  @Override
  public PersistentQuery toSecuredPersistentQuery(PersistentQuery securityQuery)
  {
    // Without a scope the superclass builds the secured query. With one, the scope filter is
    // joined overall and the security query is applied on top of it. Here no hasOverall check is
    // made first.
    var caseScopeFilter = createCaseScopeFilter();
    if (caseScopeFilter == null)
    {
      return super.toSecuredPersistentQuery(securityQuery);
    }
    return queryBuilder.andOverall(caseScopeFilter).toSecuredQuery(securityQuery);
  }

  // Maps the stored scope to a filter on the business case id. BUSINESS_CASE yields IS NULL,
  // because a business case is recognised by an empty business case id. SUB_CASE yields IS NOT
  // NULL. Any other scope yields null, which the callers read as no extra condition.
  private PersistentFilter createCaseScopeFilter()
  {
    var caseScope = CaseTaskJoiner.Builder.CaseScope.value(queryBuilder.caseScope());
    PersistentFilter filter;
    switch (caseScope)
    {
      case BUSINESS_CASE:
        filter = PersistentFilter.newBuilder().isNull(DbCaseData.COLUMN_BUSINESS_CASE_ID).toFilter();
        break;
      case SUB_CASE:
        filter = PersistentFilter.newBuilder().isNotNull(DbCaseData.COLUMN_BUSINESS_CASE_ID).toFilter();
        break;
      default:
        filter = null;
    }
    return filter;
  }

  // The executor is stored as given. exec() later casts it to CaseQueryExecutor, so an executor of
  // any other type fails with a ClassCastException when the query first needs it.
  public static CaseQueryImpl create(IQueryExecutor<ICase> executor)
  {
    CaseQueryImpl query = new CaseQueryImpl();
    query.executor = executor;
    return query;
  }
  // Combines create(executor) with the business-case scope; the executor is set before the scope,
  // and neither step depends on the other.
  public static CaseQueryImpl businessCases(IQueryExecutor<ICase> executor)
  {
    var query = create(executor);
    applyDefaultsForBusinessCaseQuery(query);
    return query;
  }

  // Combines create(executor) with the sub-case scope, the counterpart of businessCases(executor).
  public static CaseQueryImpl subCases(IQueryExecutor<ICase> executor)
  {
    var query = create(executor);
    applyDefaultsForSubCaseQuery(query);
    return query;
  }

  // Wraps the resolved executor together with this query, so any failure of exec() surfaces here,
  // when the fluent executor is requested, rather than at the first fetch.
  @Override
  public IFluentQueryExecutor<ICase> executor()
  {
    return new FluentQueryExecutor<>(exec(), this);
  }

  // Resolution order: an executor given to create(executor) wins. Otherwise
  // CaseQueryExecutorProvider is asked. If it returns null, an IllegalStateException tells the
  // caller to use create(executor). Both paths cast the result to CaseQueryExecutor.
  public CaseQueryExecutor exec()
  {
    if (executor != null)
    {
      return (CaseQueryExecutor)executor;
    }

    // A new provider is created on each call that has no stored executor, so the fallback is
    // looked up again every time exec() runs.
    ICaseQueryExecutor exec = new CaseQueryExecutorProvider().get();
    if (exec == null)
    {
      throw new IllegalStateException(
              "query must be set up with the method create(IQueryExecutor<ICase> executor) in order to be executuable");
    }
    return (CaseQueryExecutor)exec;
  }

  // Joins the security-member table on the creator id under CREATOR_JOIN_ALIAS and returns the
  // name column of that join, for use in filters, aggregates, grouping and ordering alike.
  protected ColumnName colCreatorName()
  {
    return SecurityMemberTableJoiner.joinName(queryBuilder, DbCaseData.COLUMN_CREATOR_ID, CREATOR_JOIN_ALIAS);
  }

  // Like colCreatorName, but returns the display-name column of the same creator join.
  protected ColumnName colCreatorDisplayName()
  {
    return SecurityMemberTableJoiner.joinDisplayName(queryBuilder, DbCaseData.COLUMN_CREATOR_ID, CREATOR_JOIN_ALIAS);
  }

  // The localized join has to be on the builder before the returned column can be used, so
  // joinCaseLocalized runs first; that join needs exec(), so these column methods fail without a
  // resolvable executor.
  protected ColumnName colLanguage()
  {
    joinCaseLocalized();
    return DbCaseLocalizedData.COLUMN_LANGUAGE_ID;
  }

  // Returns the localized name column after the localized-table join; each call requests that join
  // again through joinCaseLocalized.
  protected ColumnName colName()
  {
    joinCaseLocalized();
    return DbCaseLocalizedData.COLUMN_NAME;
  }

  // Returns the localized description column after the same localized-table join as colName.
  protected ColumnName colDescription()
  {
    joinCaseLocalized();
    return DbCaseLocalizedData.COLUMN_DESCRIPTION;
  }

  // Left-joins the localized case table so that cases without a matching localized row are kept,
  // with their localized columns empty. The join condition restricts rows to the executor's
  // workflow language ids.
  private void joinCaseLocalized()
  {
    long[] ids = exec().workflowLanguageIds();
    BooleanExpression exp = languageExpression(ids);
    queryBuilder.leftJoin("IWA_CaseLocalized", exp, "IWA_CaseLocalized");
  }

  // Builds the join condition as an And of two relations. The first matches the case id on both
  // tables and the second takes the localized language id IN the given ids. For ids {1, 3} the
  // condition reads CaseId = CaseLocalized.CaseId AND LanguageId IN (1, 3).
  private static BooleanExpression languageExpression(long[] workflowLanguageIds)
  {
    List<NumericConstant> values = Arrays.stream(workflowLanguageIds).mapToObj(NumericConstant::new)
              .collect(Collectors.toList());
    ListConstant<NumericConstant> ids = new ListConstant<>(values);
    BinaryRelation relation = new BinaryRelation(DbCaseLocalizedData.COLUMN_LANGUAGE_ID, RelationalOperator.IN, ids);
    return new And(new BinaryRelation(DbCaseData.COLUMN_CASE_ID, RelationalOperator.EQUAL, DbCaseLocalizedData
              .COLUMN_CASE_ID), relation);
  }

  // validate() runs before the aggregation step is created, so whatever it rejects is reported
  // before any aggregate is added.
  @Override
  public IAggregationQuery aggregate()
  {
    validate();
    return new AggregationQueryImpl(this);
  }

  // Validates, then starts a grouping step that continues from this query.
  @Override
  public IGroupByQueryColumns groupBy()
  {
    validate();
    return new GroupByQueryImpl(this);
  }

  // Validates, then starts an ordering step; each column method on it adds a default ascending
  // order right away.
  @Override
  public IOrderByQueryColumns orderBy()
  {
    validate();
    return new OrderByQueryImpl(this);
  }

  // Validates, then opens the first condition. The FilterQueryImpl returned is also a FilterLink,
  // because it extends FilterLinkImpl.
  @Override
  public IFilterQuery where()
  {
    validate();
    return new FilterQueryImpl(this);
  }

  // Substitutes the case table name for the placeholder in the superclass SQL with a
  // case-sensitive replace that includes the trailing space. For example "SELECT * FROM ? WHERE x"
  // becomes "SELECT * FROM IWA_Case WHERE x", while "from ? " in lower case stays as it is.
  @Override
  public String toString()
  {
    String sql = super.toString();
    return Strings.CS.replace(sql, "FROM ? ", "FROM IWA_Case ");
  }

  // Base of the single-column filters. The constructor opens a column filter for its column, and
  // every operator first calls endColumnFilter, then adds its condition on the builder and hands
  // back a link from createFilterLink.
  private static class ColumnFilterQuery extends CaseQueryImpl implements IColumnFilterQuery
  {
    private final ColumnName column;

    private ColumnFilterQuery(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery);
      // Opening the column filter here, before any operator is called, pairs it with the
      // endColumnFilter call that each operator makes as its first builder step.
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn()
    {
      return column;
    }

    /**
     * Hook that produces the link after a condition has been added. The owner and any-custom-field
     * filters override it to move the condition into the parent query through a sub-query.
     */
    protected FilterLink createFilterLink()
    {
      return new FilterLinkImpl(this);
    }

    /**
     * Null tests need no value, so they are the only operators every subclass of this type shares;
     * the condition is added on this step's builder.
     */
    @Override
    public FilterLink isNull()
    {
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

  // Adds LIKE and NOT LIKE, with and without ignoring case, to the column filter. Each one rejects
  // a null pattern before endColumnFilter runs, so a rejected call leaves the column filter open.
  private static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery
  {
    public PatternColumnFilterQuery(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().like(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLikeIgnoreCase(String value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().likeIgnoreCase(getColumn(), value);
      return createFilterLink();
    }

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

  // Integer columns get the pattern and null tests through its own superclass, while every
  // comparison and IN test is delegated to numberFilter. int and long arguments are boxed to
  // Integer and Long on the way to the Number overloads.
  private static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery
  {
    /**
     * Second filter built from the same parent query and column; it opens its own column filter in
     * its constructor and returns its own links.
     */
    private final NumberColumnFilterQuery numberFilter;

    private IntegerColumnFilterQuery(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
      // Created after the superclass constructor has opened the column filter for this object, so
      // both objects have started a filter on the same column.
      numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    /**
     * isEqual(5) boxes the argument to Integer 5 and calls numberFilter.isEqual(Number); the long
     * overload boxes to Long in the same way.
     */
    @Override
    public FilterLink isEqual(int value)
    {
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

    /**
     * Converts the primitive array into a List<Long> and reuses the list overload, so both IN
     * paths reach numberFilter the same way. isIn(3, 7) becomes the list [3, 7]; an empty array
     * becomes an empty list.
     */
    @Override
    public FilterLink isIn(long... values)
    {
      API.checkParameterNotNull(values, "values");
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      // Java generics do not let a List<Long> stand in for a List<Number>, so the list is passed
      // raw; this is why the class suppresses raw and unchecked warnings.
      return numberFilter.isIn((List) values);
    }

    @Override
    public FilterLink isNotIn(long... values)
    {
      API.checkParameterNotNull(values, "values");
      // The NOT IN counterpart of the array overload above: the array is turned into a List<Long>
      // and handed to the list overload.
      return isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isNotIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isNotIn((List) values);
    }
  }

  // Equality and inequality take any Number and do not check for null, so a null value goes
  // straight to the builder; range comparisons reject null before endColumnFilter. Integer columns
  // reach this class through IntegerColumnFilterQuery.
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery
  {
    private NumberColumnFilterQuery(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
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
     * Package-private and not part of the public filter interface; it is reached only from
     * IntegerColumnFilterQuery with a list whose element type is bridged to Number.
     */
    FilterLink isIn(List<Number> values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    /**
     * Mirrors isIn with notIn; a null list is rejected before the column filter is closed.
     */
    FilterLink isNotIn(List<Number> values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }
  }

  // String comparisons: equality variants, with or without ignoring case, accept null unchecked,
  // while greater and lower comparisons require a value. The pattern operators come from
  // PatternColumnFilterQuery.
  private static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery
  {
    public StringColumnFilterQuery(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(String value)
    {
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

    /**
     * Ignore-case equality is delegated to the builder's equalIgnoreCase, and the value, null
     * included, is passed on unchecked.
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

  // Priority filter: single values are compared through their intValue, while IN and NOT IN hand
  // the enum array to the builder. The list overloads convert to an array and delegate.
  private static class WorkflowPriorityFilterQuery extends ColumnFilterQuery implements IWorkflowPriorityFilterQuery
  {
    private WorkflowPriorityFilterQuery(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(WorkflowPriority value)
    {
      endColumnFilter();
      // A null priority is passed on as null instead of calling intValue, which would throw; any
      // other value is compared as its integer value.
      getQueryBuilder().equal(getColumn(), value==null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(WorkflowPriority value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value==null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(WorkflowPriority... values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    /**
     * Converts the list to an array and delegates to the varargs overload, so only that overload
     * closes the column filter and touches the builder.
     */
    @Override
    public FilterLink isIn(List<WorkflowPriority> values)
    {
      API.checkParameterNotNull(values, "values");
      return isIn(values.toArray(WorkflowPriority[]::new));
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
      return isNotIn(values.toArray(WorkflowPriority[]::new));
    }
  }

  // Same shape as the priority filter for the case state column: intValue for equality, arrays for
  // IN, and lists converted to arrays.
  private static class CaseStateFilterQuery extends ColumnFilterQuery implements ICaseStateFilterQuery
  {
    private CaseStateFilterQuery(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(CaseState value)
    {
      endColumnFilter();
      // A null state becomes a null comparison value; any other state is compared by its intValue.
      getQueryBuilder().equal(getColumn(), value==null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(CaseState value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value==null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(CaseState... values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<CaseState> values)
    {
      API.checkParameterNotNull(values, "values");
      return isIn(values.toArray(CaseState[]::new));
    }

    @Override
    public FilterLink isNotIn(CaseState... values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<CaseState> values)
    {
      API.checkParameterNotNull(values, "values");
      return isNotIn(values.toArray(CaseState[]::new));
    }
  }

  // Same shape as the priority filter for the business state column.
  private static class CaseBusinessStateFilterQuery extends ColumnFilterQuery implements ICaseBusinessStateFilterQuery
  {
    private CaseBusinessStateFilterQuery(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(CaseBusinessState value)
    {
      endColumnFilter();
      // A null business state becomes a null comparison value; any other business state is
      // compared by its intValue.
      getQueryBuilder().equal(getColumn(), value==null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isNotEqual(CaseBusinessState value)
    {
      endColumnFilter();
      getQueryBuilder().unequal(getColumn(), value==null ? null : value.intValue());
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(CaseBusinessState... values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<CaseBusinessState> values)
    {
      API.checkParameterNotNull(values, "values");
      return isIn(values.toArray(CaseBusinessState[]::new));
    }

    @Override
    public FilterLink isNotIn(CaseBusinessState... values)
    {
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<CaseBusinessState> values)
    {
      API.checkParameterNotNull(values, "values");
      return isNotIn(values.toArray(CaseBusinessState[]::new));
    }
  }

  // Extends CaseQueryImpl directly instead of ColumnFilterQuery, so it offers no null or pattern
  // tests. It keeps its own column and a private createFilterLink, and its operators check no
  // argument for null.
  private static class UUIDColumnFilterQuery extends CaseQueryImpl implements IUUIDColumnFilterQuery
  {
    private final ColumnName column;

    private UUIDColumnFilterQuery(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery);
      startColumnFilter(column);
      this.column = column;
    }

    private FilterLink createFilterLink()
    {
      return new FilterLinkImpl(this);
    }

    @Override
    public FilterLink isEqual(String value)
    {
      endColumnFilter();
      getQueryBuilder().equal(column, value);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(List<String> values)
    {
      endColumnFilter();
      // List arguments use the builder's inStringList, while array arguments use the general in
      // method.
      getQueryBuilder().inStringList(column, values);
      return createFilterLink();
    }

    @Override
    public FilterLink isIn(String... values)
    {
      endColumnFilter();
      // The cast hands the String[] to in as its array of values instead of as one single value.
      getQueryBuilder().in(column, (Object[]) values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(List<String> values)
    {
      endColumnFilter();
      // The NOT IN list counterpart, using the builder's notInStringList.
      getQueryBuilder().notInStringList(column, values);
      return createFilterLink();
    }

    @Override
    public FilterLink isNotIn(String... values)
    {
      endColumnFilter();
      getQueryBuilder().notIn(column, (Object[]) values);
      return createFilterLink();
    }
  }

  // Date filter: equality and inequality accept null unchecked, and range comparisons require a
  // date. The anonymous custom timestamp filter extends this class.
  private static class DateColumnFilterQuery extends ColumnFilterQuery implements IDateColumnFilterQuery
  {
    private DateColumnFilterQuery(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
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
      // A null date is rejected before endColumnFilter, so a rejected range comparison leaves the
      // column filter open.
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

  // Large text columns get only the null and pattern tests inherited from
  // PatternColumnFilterQuery; no equality or range operators exist for them.
  private static class ClobColumnFilterQuery extends PatternColumnFilterQuery implements IClobColumnFilterQuery
  {
    public ClobColumnFilterQuery(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }
  }

  // Entry point for choosing one condition. Because it extends FilterLinkImpl, the step after
  // where() or and() is also a link. Every condition method closes the pending column filter, adds
  // its condition and returns a new FilterLinkImpl.
  private static class FilterQueryImpl extends FilterLinkImpl implements FilterQuery
  {
    private FilterQueryImpl(CaseQueryImpl parentQuery)
    {
      super(parentQuery);
    }

    /**
     * Restricts cases through a join with the given task query, for both cases and business cases.
     * The task query must not be null, and the pending column filter is closed first.
     */
    @Override
    public FilterLink tasks(TaskQuery taskQuery)
    {
      API.checkParameterNotNull(taskQuery, "taskQuery");

      endColumnFilter();

      CaseTaskJoiner.joinCaseAndBusinessCaseWithTask(this.getQueryBuilder(), taskQuery).toBuilder();

      return new FilterLinkImpl(this);
    }

    @Override
    public FilterLink triggeredByTasks(TaskQuery taskQuery)
    {
      API.checkParameterNotNull(taskQuery, "taskQuery");

      endColumnFilter();

      // The relation pairs the case's creator task id with the task id, so a case matches when the
      // task that created it satisfies the task query.
      BinaryRelation relation = new BinaryRelation(DbCaseData.COLUMN_CREATOR_TASK_ID,
                                                   RelationalOperator.EQUAL,
                                                   DbTaskData.COLUMN_TASK_ID);
      // The task query is cast to TaskQueryImpl to obtain its persistent query as the join
      // condition, so any other TaskQuery implementation fails with a ClassCastException.
      this.queryBuilder.innerJoin("IWA_Task", relation, ((TaskQueryImpl) taskQuery).toPersistentQuery(),
              "IWA_Case");

      return new FilterLinkImpl(this);
    }

    /**
     * Dispatches on member type. Users go to userIsInvolved, which uses a case filter; roles go to
     * roleIsInvolved, which uses a task sub-query.
     */
    @Override
    public FilterLink isInvolved(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
      if (member.isUser())
      {
        return userIsInvolved((IUser) member);
      }
      else
      {
        return roleIsInvolved((IRole) member);
      }
    }

    /**
     * Dispatches on member type to userCanWorkOn or roleCanWorkOn. Both of them end up in
     * addTaskFilter with a can-work-on task condition.
     */
    @Override
    public FilterLink canWorkOn(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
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
     * The task condition is built from the token by the factory passed into addTaskFilter, so the
     * case matches through its tasks.
     */
    @Override
    public FilterLink canWorkOn(IUserToken userToken)
    {
      API.checkParameterNotNull(userToken, "userToken");

      endColumnFilter();

      addTaskFilter(factory -> factory.canWorkOnFilter(userToken));

      return new FilterLinkImpl(this);
    }

    /**
     * Matches by member name in the executor's security system. The id is supplied through a
     * lambda, so exec() is called only when the filter asks for it, not while the condition is
     * added.
     */
    @Override
    public FilterLink isInvolved(final String memberName)
    {
      API.checkParameterNotNull(memberName, "memberName");

      endColumnFilter();

      // The application name is null here, and the case scope of this builder is passed along so
      // that the filter can respect business-case or sub-case queries.
      PersistentFilter filter = PersistentFilter.newBuilder().filter(
      new CaseFilterFactory.IsMemberInvolvedCaseFilter(memberName, null, ()->exec().getSecuritySystemId(), this.getQueryBuilder().caseScope())).toFilter();

      this.getQueryBuilder().filter(filter);

      return new FilterLinkImpl(this);
    }

    /**
     * With an application name given, the supplier for the security system id is null, and the
     * member is looked up in the named application instead.
     */
    @Override
    public FilterLink isInvolved(final String memberName, final String applicationName)
    {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");

      endColumnFilter();

      PersistentFilter filter = PersistentFilter.newBuilder().filter(
      new CaseFilterFactory.IsMemberInvolvedCaseFilter(memberName, applicationName, null, this.getQueryBuilder().caseScope())).toFilter();
      this.getQueryBuilder().filter(filter);

      return new FilterLinkImpl(this);
    }

    /**
     * The whole body runs inside Sudo.get, and its link is returned from there. A missing current
     * session raises IllegalStateException before the column filter is closed.
     */
    @Override
    public FilterLink currentUserIsInvolved()
    {
      return Sudo.get(()-> {
        ISession session = ISession.current();
        if (session == null)
        {
          throw new IllegalStateException("No current session available.");
        }

        API.checkParameterNotNull(session, "session");

        endColumnFilter();

        // The session is passed to the factory together with the builder's case scope.
        this.getQueryBuilder().filter(CaseFilterFactory.createInvolvedFilter(this.getQueryBuilder().caseScope(), session));

        return new FilterLinkImpl(this);
      });
    }

    /**
     * Same sequence as currentUserIsInvolved, but the factory filter also matches cases where one
     * of the session user's roles is involved.
     */
    @Override
    public FilterLink currentUserOrHisRolesAreInvolved()
    {
      return Sudo.get(() -> {
        ISession session = ISession.current();
        if (session == null)
        {
          throw new IllegalStateException("No current session available.");
        }

        API.checkParameterNotNull(session, "session");

        endColumnFilter();

        this.getQueryBuilder().filter(
                CaseFilterFactory.createUserOrHisRolesInvolvedFilter(this.getQueryBuilder().caseScope(), session));

        return new FilterLinkImpl(this);
      });
    }

    /**
     * Role involvement is decided through a task sub-query built by addTaskFilter, unlike user
     * involvement, which uses a case filter from CaseFilterFactory.
     */
    @Override
    public FilterLink roleIsInvolved(final IRole role)
    {
      API.checkParameterNotNull(role, "role");

      endColumnFilter();

      addTaskFilter( factory -> factory.isInvolvedFilter(role));

      return new FilterLinkImpl(this);
    }

    /**
     * Passes the role name on unchanged, without the '#' prefix that the user-name variants add
     * before looking up a member.
     */
    @Override
    public FilterLink roleIsInvolved(String roleName)
    {
      API.checkParameterNotNull(roleName, "roleName");
      return isInvolved(roleName);
    }

    @Override
    public FilterLink roleIsInvolved(String roleName, String applicationName)
    {
      API.checkParameterNotNull(roleName, "roleName");
      API.checkParameterNotNull(applicationName, "applicationName");
      return isInvolved(roleName, applicationName);
    }

    /**
     * Builds the involvement filter from the user's token and the builder's case scope; user must
     * not be null.
     */
    @Override
    public FilterLink userIsInvolved(IUser user)
    {
      API.checkParameterNotNull(user, "user");

      endColumnFilter();

      this.getQueryBuilder().filter(CaseFilterFactory.createInvolvedFilter(this.getQueryBuilder().caseScope(), user.getUserToken()));

      return new FilterLinkImpl(this);
    }

    @Override
    public FilterLink userIsInvolved(String userName)
    {
      API.checkParameterNotNull(userName, "userName");
      // A leading '#' is added only when it is missing: "worker" becomes "#worker", and "#worker"
      // stays as it is.
      String memberName = userName.startsWith("#") ? userName : "#" + userName;
      return isInvolved(memberName);
    }

    @Override
    public FilterLink userIsInvolved(String userName, String applicationName)
    {
      API.checkParameterNotNull(userName, "userName");
      API.checkParameterNotNull(applicationName, "applicationName");
      String memberName = userName.startsWith("#") ? userName : "#" + userName;
      return isInvolved(memberName, applicationName);
    }

    /**
     * Token-based variant of the user-or-roles filter; it is added directly on this builder like
     * userIsInvolved.
     */
    @Override
    public FilterLink userOrHisRolesAreInvolved(IUser user)
    {
      API.checkParameterNotNull(user, "user");

      endColumnFilter();

      this.getQueryBuilder().filter(
              CaseFilterFactory.createUserOrHisRolesInvolvedFilter(this.getQueryBuilder().caseScope(), user.getUserToken()));

      return new FilterLinkImpl(this);
    }

    /**
     * Prefixes the name as userIsInvolved does, and resolves the security system id lazily through
     * exec(), so the executor is needed only when the filter uses it.
     */
    @Override
    public FilterLink userOrHisRolesAreInvolved(String userName)
    {
      API.checkParameterNotNull(userName, "userName");
      String memberName = userName.startsWith("#") ? userName : "#" + userName;

      return userOrHisRolesAreInvolved(new CaseFilterFactory.IsUserOrHisRolesInvolvedCaseFilter(memberName, null,
              () -> exec().getSecuritySystemId(), this.getQueryBuilder().caseScope()));
    }

    /**
     * The application name selects where the member is looked up, so no security system id
     * supplier is passed.
     */
    @Override
    public FilterLink userOrHisRolesAreInvolved(String userName, String applicationName)
    {
      API.checkParameterNotNull(userName, "userName");
      API.checkParameterNotNull(applicationName, "applicationName");
      String memberName = userName.startsWith("#") ? userName : "#" + userName;

      return userOrHisRolesAreInvolved(new CaseFilterFactory.IsUserOrHisRolesInvolvedCaseFilter(memberName, applicationName, null,
              this.getQueryBuilder().caseScope()));
    }

    /**
     * Shared tail of both name-based overloads: it closes the column filter, wraps the case filter
     * in a PersistentFilter and adds it.
     */
    private FilterLink userOrHisRolesAreInvolved(CaseFilterFactory.IsUserOrHisRolesInvolvedCaseFilter caseFilter)
    {
      endColumnFilter();

      PersistentFilter filter = PersistentFilter.newBuilder().filter(caseFilter).toFilter();
      this.getQueryBuilder().filter(filter);

      return new FilterLinkImpl(this);
    }

    /**
     * The user's token is captured in the lambda, and the factory turns it into the task-level
     * can-work-on condition inside addTaskFilter.
     */
    @Override
    public FilterLink userCanWorkOn(final IUser user)
    {
      API.checkParameterNotNull(user, "user");

      endColumnFilter();

      addTaskFilter( factory -> factory.canWorkOnFilter(user.getUserToken()));

      return new FilterLinkImpl(this);
    }

    /**
     * Builds one sub-query filter linking cases and business cases to tasks. The given function
     * receives a TaskFilterFactory and returns the task condition, and the builder's case scope is
     * passed in with it.
     */
    private void addTaskFilter(Function<TaskFilterFactory, PersistentFilter> filterFactory)
    {
      PersistentFilter filter = CaseTaskJoiner.subQueryCaseAndBusinessCaseWithTask(this.getQueryBuilder().caseScope(), filterFactory);

      this.getQueryBuilder().filter(filter);
    }

    /**
     * Same as userCanWorkOn, but the task condition is built from the role.
     */
    @Override
    public FilterLink roleCanWorkOn(final IRole role)
    {
      API.checkParameterNotNull(role, "role");

      endColumnFilter();

      addTaskFilter( factory -> factory.canWorkOnFilter(role));

      return new FilterLinkImpl(this);
    }

    /**
     * Only users are accepted; a role raises IllegalStateException with no condition added.
     */
    @Override
    public FilterLink hasStarted(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
      if (member.isUser())
      {
        return hasStarted((IUser) member);
      }
      else
      {
        throw new IllegalStateException("Roles are no longer supported for hasStarted case queries");
      }
    }

    /**
     * The user name always gets a leading '#' here, so "worker" is looked up as "#worker". The
     * security system id comes lazily from exec().
     */
    @Override
    public FilterLink hasStarted(final String userName)
    {
      endColumnFilter();

      this.getQueryBuilder().filter(new CaseFilterFactory.UserStartedFilter("#" + userName, null, () -> exec().getSecuritySystemId()));

      return new FilterLinkImpl(this);
    }

    /**
     * The member name is used exactly as given, and the application name selects the lookup, so no
     * security system id supplier is passed.
     */
    @Override
    public FilterLink hasStarted(final String memberName, final String applicationName)
    {
      endColumnFilter();

      this.getQueryBuilder().filter(new CaseFilterFactory.UserStartedFilter(memberName, applicationName, null));

      return new FilterLinkImpl(this);
    }

    /**
     * Filters on the creator through the user's token; user must not be null, because its token is
     * read before any check.
     */
    @Override
    public FilterLink hasStarted(IUser user)
    {
      endColumnFilter();

      this.getQueryBuilder().filter(CaseFilterFactory.createCreatorUserFilter(user.getUserToken()));

      return new FilterLinkImpl(this);
    }

    /**
     * Needs a current session; the session is handed to the same creator filter factory method
     * that the user-token overload uses.
     */
    @Override
    public FilterLink currentUserHasStarted()
    {
      ISession session = ISession.current();

      if (session == null)
      {
        throw new IllegalStateException("No current session available.");
      }

      API.checkParameterNotNull(session, "session");

      endColumnFilter();

      this.getQueryBuilder().filter(
              CaseFilterFactory.createCreatorUserFilter(session));
      return new FilterLinkImpl(this);
    }

    /**
     * Same rule as the business-case scope filter: a business case has an empty business case id.
     * It is expressed as an IS NULL test on a fresh integer column filter.
     */
    @Override
    public FilterLink isBusinessCase()
    {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_CASE_ID).isNull();
    }

    /**
     * The negative form: a case with a business case id set belongs to a business case.
     */
    @Override
    public FilterLink isNotBusinessCase()
    {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_CASE_ID).isNotNull();
    }

    /**
     * Users are matched through an owner sub-query that includes substitutes, and roles through a
     * direct equality on the owner id.
     */
    @Override
    public FilterLink isOwner(ISecurityMember member)
    {
      API.checkParameterNotNull(member, "member");
      if (member.isUser())
      {
        return userIsOwner(((IUser)member).getUserToken());
      }
      else
      {
        return roleIsOwner((IRole)member);
      }
    }

    /**
     * Needs a current session, which is passed as the user token for the owner sub-query.
     */
    @Override
    public FilterLink currentUserIsOwner()
    {
      ISession session = ISession.current();
      if (session == null)
      {
        throw new IllegalStateException("No current session available.");
      }
      return userIsOwner(session);
    }

    /**
     * Resolves the member in the executor's security context. When the context or the member
     * cannot be found, a condition that no row can satisfy is added instead of throwing, so the
     * query still runs and returns nothing for this part.
     */
    @Override
    public FilterLink isOwner(String memberName)
    {
      API.checkParameterNotNull(memberName, "memberName");
      ISecurityContext context = ISecurityContextRepository.instance().getById(exec().getSecuritySystemId()).orElse(null);
      if (context == null)
      {
        return appendFalseFilter();
      }

      ISecurityMember member = context.members().find(memberName);
      if (member == null)
      {
        return appendFalseFilter();
      }

      return isOwner(member);
    }

    /**
     * Same as isOwner(String), but the security context comes from the released application with
     * the given name.
     */
    @Override
    public FilterLink isOwner(String memberName, String applicationName)
    {
      API.checkParameterNotNull(memberName, "memberName");
      API.checkParameterNotNull(applicationName, "applicationName");
      ISecurityContext context = getSecurityContext(applicationName);
      if (context == null)
      {
        return appendFalseFilter();
      }

      ISecurityMember member = context.members().find(memberName);
      if (member == null)
      {
        return appendFalseFilter();
      }

      return isOwner(member);
    }

    /**
     * Builds a separate query that joins the case owners and keeps owners matching the token,
     * substitutes included, and then restricts this query to case ids IN that sub-query.
     */
    @SuppressWarnings("PMD.UseTryWithResources")
    private FilterLink userIsOwner(IUserToken userToken)
    {
      endColumnFilter();

      PersistentQuery.Builder subQuery = PersistentQuery.newBuilder();
      // The owner join is placed in the sub-query builder, and the returned owner id column is
      // what the security-member filter options point at.
      var caseOwnerIdColumn = CaseOwnerJoinHelper.joinOwnerIdIn(subQuery);
      var options = ISecurityMemberRepository.SecurityMemberFilterOptions.create()
              .column(caseOwnerIdColumn)
              .substitute(IUserToken.SubstituteInclusion.INCLUDE)
              .toOptions();

      PersistentFilter securityMemberFilter = PersistentFilter.newBuilder()
              .and(SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options))
              .toFilter();
      subQuery.filter(securityMemberFilter);

      // Only the case id links the sub-query to the main query, so the owner join never adds rows
      // to the main result.
      PersistentFilter filter = PersistentFilter.newBuilder().in(DbCaseData.COLUMN_CASE_ID, subQuery.toQuery()).toFilter();
      this.getQueryBuilder().filter(filter);

      return new FilterLinkImpl(this);
    }

    /**
     * Joins the owner ids straight into this query and compares them with the role's security
     * member id. Only cases owned by exactly this role match, without the substitute handling used
     * for users.
     */
    private FilterLink roleIsOwner(IRole role)
    {
      endColumnFilter();
      var caseOwnerIdColumn = CaseOwnerJoinHelper.joinOwnerIdIn(queryBuilder);
      getQueryBuilder().filter(caseOwnerIdColumn, RelationalOperator.EQUAL, role.getSecurityMemberId());
      return new FilterLinkImpl(this);
    }

    /**
     * Closes the pending column filter before adding the always-false condition, like every other
     * condition method.
     */
    private FilterLink appendFalseFilter()
    {
      endColumnFilter();
      getQueryBuilder().filter(createFalseFilter());
      return new FilterLinkImpl(this);
    }

    /**
     * Compares the primary key with itself using not-equal, which no row with a key satisfies: for
     * a case with key 42 the test is 42 <> 42.
     */
    private static BooleanExpression createFalseFilter()
    {
      return new BinaryRelation(DbCaseData.PRIMARY_KEY_COLUMN, RelationalOperator.UNEQUAL, DbCaseData.PRIMARY_KEY_COLUMN);
    }

    /**
     * Only released applications are searched; no match gives null, which the caller turns into an
     * always-false condition.
     */
    private static ISecurityContext getSecurityContext(String appName)
    {
      Application app = ApplicationRepository.instance().findReleasedByName(appName);
      if (app == null)
      {
        return null;
      }
      return app.securityContext();
    }

    /**
     * Custom fields have their own selector, which joins the named field's table before a typed
     * column filter is returned.
     */
    @Override
    public ICustomFieldFilterQuery customField()
    {
      return new CustomFieldFilterQuery(this);
    }

    /**
     * Adds the negation of the other query's sub-expression and returns this FilterQuery, so the
     * caller still picks the next condition from the same step.
     */
    @Override
    public FilterQuery not(CaseQuery otherQuery)
    {
      endColumnFilter();
      this.getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    /**
     * Each column accessor builds a new typed filter continuing from this step; the filter type
     * decides which operators exist for the column.
     */
    @Override
    public IIntegerColumnFilterQuery caseId()
    {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_CASE_ID);
    }

    @Override
    public IUUIDColumnFilterQuery uuid()
    {
      return new UUIDColumnFilterQuery(this, DbCaseData.COLUMN_UUID);
    }

    @Override
    public IIntegerColumnFilterQuery businessCaseId()
    {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_CASE_ID);
    }

    @Override
    public IIntegerColumnFilterQuery securitySystemId()
    {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public IIntegerColumnFilterQuery applicationId()
    {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_APPLICATION_ID);
    }

    @Override
    public IIntegerColumnFilterQuery taskStartId()
    {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_TASK_START_ID);
    }

    @Override
    public IStringColumnFilterQuery activatorId()
    {
      return new StringColumnFilterQuery(this, null);
    }

    @Override
    public IStringColumnFilterQuery creatorId()
    {
      return new StringColumnFilterQuery(this, DbCaseData.COLUMN_CREATOR_ID);
    }

    @Override
    public IStringColumnFilterQuery creatorUserName()
    {
      // The creator join is requested when the accessor is called, before any operator chooses the
      // condition.
      return new StringColumnFilterQuery(this, colCreatorName());
    }

    @Override
    public IStringColumnFilterQuery creatorUserDisplayName()
    {
      return new StringColumnFilterQuery(this, colCreatorDisplayName());
    }

    @Override
    public IIntegerColumnFilterQuery creatorTaskId()
    {
      return new IntegerColumnFilterQuery(this, DbCaseData.COLUMN_CREATOR_TASK_ID);
    }

    @Override
    public IStringColumnFilterQuery name()
    {
      // Calls colName, which joins the localized table and therefore needs a resolvable executor
      // as soon as the accessor runs.
      return new StringColumnFilterQuery(this, colName());
    }

    @Override
    public IClobColumnFilterQuery description()
    {
      // The description column is exposed as a large-text filter, so only pattern and null tests
      // can be applied to it.
      return new ClobColumnFilterQuery(this, colDescription());
    }

    @Override
    public IDateColumnFilterQuery startTimestamp()
    {
      return new DateColumnFilterQuery(this, DbCaseData.COLUMN_START_TIMESTAMP);
    }

    @Override
    public IDateColumnFilterQuery endTimestamp()
    {
      return new DateColumnFilterQuery(this, DbCaseData.COLUMN_END_TIMESTAMP);
    }

    @Override
    public IDateColumnFilterQuery modifiedTimestamp()
    {
      return new DateColumnFilterQuery(this, DbCaseData.COLUMN_MODIFIED_TIMESTAMP);
    }

    @Override
    public IStringColumnFilterQuery businessCalendar()
    {
      return new StringColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_CALENDAR);
    }

    @Override
    public INumberColumnFilterQuery workingTime()
    {
      return new NumberColumnFilterQuery(this, DbCaseData.COLUMN_WORKING_TIME);
    }

    @Override
    public INumberColumnFilterQuery businessRuntime()
    {
      return new NumberColumnFilterQuery(this, DbCaseData.COLUMN_BUSINESS_RUNTIME);
    }

    @Override
    public ICaseStateFilterQuery state()
    {
      return new CaseStateFilterQuery(this, DbCaseData.COLUMN_STATE);
    }

    @Override
    public ICaseBusinessStateFilterQuery businessState()
    {
      return new CaseBusinessStateFilterQuery(this, DbCaseData.COLUMN_BUSINESS_STATE);
    }

    @Override
    public IWorkflowPriorityFilterQuery priority()
    {
      return new WorkflowPriorityFilterQuery(this, DbCaseData.COLUMN_PRIORITY);
    }

    @Override
    public IStringColumnFilterQuery stage()
    {
      return new StringColumnFilterQuery(this, DbCaseData.COLUMN_STAGE);
    }

    @Override
    public IStringColumnFilterQuery ownerId()
    {
      // Owner columns use a filter that builds its condition in a sub-query; the joiner passed
      // here adds the owner join there when the condition is complete.
      return new CaseOwnerStringColumnFilterQuery(this, CaseData.CASEOWNER.getRelationTableForeignKey(), CaseOwnerJoinHelper::joinOwnerIdIn);
    }

    @Override
    public IStringColumnFilterQuery ownerName()
    {
      // The member-name column is named through the "sec_member" alias and passed together with
      // the member-name joiner.
      return new CaseOwnerStringColumnFilterQuery(this, SecurityMemberTableJoiner.memberName("sec_member"), CaseOwnerJoinHelper::joinMemberNameIn);
    }

    @Override
    public IStringColumnFilterQuery ownerDisplayName()
    {
      return new CaseOwnerStringColumnFilterQuery(this, SecurityMemberTableJoiner.displayName("sec_member"), CaseOwnerJoinHelper::joinDisplayNameIn);
    }

    @Override
    public IStringColumnFilterQuery category()
    {
      return new StringColumnFilterQuery(this, DbCaseData.COLUMN_CATEGORY);
    }

    @Override
    public IIntegerColumnFilterQuery languageId()
    {
      return new IntegerColumnFilterQuery(this, colLanguage());
    }
  }

  // Starts from a new query via create() instead of the parent, so the string condition lands in a
  // separate builder that has no executor and no case scope.
  private static class CaseOwnerStringColumnFilterQuery extends StringColumnFilterQuery implements IStringColumnFilterQuery
  {
    /**
     * The query that finally receives the IN restriction and from which filtering continues.
     */
    private final CaseQueryImpl parentQuery;
    /**
     * Adds the owner joins to the sub-query builder; set per owner column by the accessor that
     * creates this filter.
     */
    private final Consumer<PersistentQuery.Builder> joiner;

    public CaseOwnerStringColumnFilterQuery(CaseQueryImpl parentQuery, ColumnName column,
            Consumer<PersistentQuery.Builder> joiner)
    {
      super(create(), column);
      this.parentQuery = parentQuery;
      this.joiner = joiner;
    }

    // the owner condition is built in a separate query whose case ids restrict the parent query
    @Override
    protected FilterLink createFilterLink()
    {
      // The joiner runs only here, after the operator has put its condition on the sub-query
      // builder, so the owner join goes into that builder and not into the parent's.
      joiner.accept(getQueryBuilder());
      parentQuery.endColumnFilter();
      // The parent keeps only cases whose primary key appears in the sub-query, and the returned
      // link continues from the parent, not from the sub-query.
      parentQuery.getQueryBuilder().in(DbCaseData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLinkImpl(parentQuery);
    }
  }

  // Each method adds one aggregate under a fixed result name, such as "MinCaseId" or
  // "SumWorkingTime", and returns this same step, so several aggregates can be chained.
  private static class AggregationQueryImpl extends CaseQueryImpl implements AggregationQuery
  {
    private AggregationQueryImpl(CaseQueryImpl parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public AggregationQuery countRows()
    {
      // A row count under the result name "Count"; it needs no column.
      getQueryBuilder().addCount("Count");
      return this;
    }

    @Override
    public AggregationQuery minCaseId()
    {
      getQueryBuilder().addMin(DbCaseData.COLUMN_CASE_ID, "MinCaseId");
      return this;
    }

    @Override
    public AggregationQuery maxCaseId()
    {
      getQueryBuilder().addMax(DbCaseData.COLUMN_CASE_ID, "MaxCaseId");
      return this;
    }

    @Override
    public AggregationQuery minCreatorUserName()
    {
      // Aggregates over the creator's name use the creator join under CREATOR_JOIN_ALIAS, added to
      // the main builder.
      getQueryBuilder().addMin(colCreatorName(), "MinCreatorUserName");
      return this;
    }

    @Override
    public AggregationQuery maxCreatorUserName()
    {
      getQueryBuilder().addMax(colCreatorName(), "MaxCreatorUserName");
      return this;
    }

    @Override
    public AggregationQuery minCreatorUserDisplayName()
    {
      getQueryBuilder().addMin(colCreatorDisplayName(), "MinCreatorUserDisplayName");
      return this;
    }

    @Override
    public AggregationQuery maxCreatorUserDisplayName()
    {
      getQueryBuilder().addMax(colCreatorDisplayName(), "MaxCreatorUserDisplayName");
      return this;
    }

    @Override
    public AggregationQuery minName()
    {
      // Aggregating the localized name joins the localized table first, so this requires a
      // resolvable executor.
      getQueryBuilder().addMin(colName(), "MinName");
      return this;
    }

    @Override
    public AggregationQuery maxName()
    {
      getQueryBuilder().addMax(colName(), "MaxName");
      return this;
    }

    @Override
    public AggregationQuery avgStartTimestamp()
    {
      getQueryBuilder().addAvg(DbCaseData.COLUMN_START_TIMESTAMP, "AvgStartTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minStartTimestamp()
    {
      getQueryBuilder().addMin(DbCaseData.COLUMN_START_TIMESTAMP, "MinStartTimestamp");
      return this;
    }

    @Override
    public AggregationQuery maxStartTimestamp()
    {
      getQueryBuilder().addMax(DbCaseData.COLUMN_START_TIMESTAMP, "MaxStartTimestamp");
      return this;
    }

    @Override
    public AggregationQuery avgEndTimestamp()
    {
      getQueryBuilder().addAvg(DbCaseData.COLUMN_END_TIMESTAMP, "AvgEndTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minEndTimestamp()
    {
      getQueryBuilder().addMin(DbCaseData.COLUMN_END_TIMESTAMP, "MinEndTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minModifiedTimestamp()
    {
      getQueryBuilder().addMin(DbCaseData.COLUMN_MODIFIED_TIMESTAMP, "MinModifiedTimestamp");
      return this;
    }

    @Override
    public AggregationQuery maxModifiedTimestamp()
    {
      getQueryBuilder().addMax(DbCaseData.COLUMN_MODIFIED_TIMESTAMP, "MaxModifiedTimestamp");
      return this;
    }

    @Override
    public AggregationQuery maxEndTimestamp()
    {
      getQueryBuilder().addMax(DbCaseData.COLUMN_END_TIMESTAMP, "MaxEndTimestamp");
      return this;
    }

    @Override
    public AggregationQuery minBusinessCalendar()
    {
      getQueryBuilder().addMin(DbCaseData.COLUMN_BUSINESS_CALENDAR, "MinBusinessCalendar");
      return this;
    }

    @Override
    public AggregationQuery maxBusinessCalendar()
    {
      getQueryBuilder().addMax(DbCaseData.COLUMN_BUSINESS_CALENDAR, "MaxBusinessCalendar");
      return this;
    }

    @Override
    public AggregationQuery sumWorkingTime()
    {
      getQueryBuilder().addSum(DbCaseData.COLUMN_WORKING_TIME, "SumWorkingTime");
      return this;
    }

    @Override
    public AggregationQuery avgWorkingTime()
    {
      getQueryBuilder().addAvg(DbCaseData.COLUMN_WORKING_TIME, "AvgWorkingTime");
      return this;
    }

    @Override
    public AggregationQuery minWorkingTime()
    {
      getQueryBuilder().addMin(DbCaseData.COLUMN_WORKING_TIME, "MinWorkingTime");
      return this;
    }

    @Override
    public AggregationQuery maxWorkingTime()
    {
      getQueryBuilder().addMax(DbCaseData.COLUMN_WORKING_TIME, "MaxWorkingTime");
      return this;
    }

    @Override
    public AggregationQuery sumBusinessRuntime()
    {
      getQueryBuilder().addSum(DbCaseData.COLUMN_BUSINESS_RUNTIME, "SumBusinessRuntime");
      return this;
    }

    @Override
    public AggregationQuery avgBusinessRuntime()
    {
      getQueryBuilder().addAvg(DbCaseData.COLUMN_BUSINESS_RUNTIME, "AvgBusinessRuntime");
      return this;
    }

    @Override
    public AggregationQuery minBusinessRuntime()
    {
      getQueryBuilder().addMin(DbCaseData.COLUMN_BUSINESS_RUNTIME, "MinBusinessRuntime");
      return this;
    }

    @Override
    public AggregationQuery maxBusinessRuntime()
    {
      getQueryBuilder().addMax(DbCaseData.COLUMN_BUSINESS_RUNTIME, "MaxBusinessRuntime");
      return this;
    }

    @Override
    public AggregationQuery minStage()
    {
      getQueryBuilder().addMin(DbCaseData.COLUMN_STAGE, "MinStage");
      return this;
    }

    @Override
    public AggregationQuery maxStage()
    {
      getQueryBuilder().addMax(DbCaseData.COLUMN_STAGE, "MaxStage");
      return this;
    }

    @Override
    public AggregationQuery minOwnerName()
    {
      // Owner aggregates join the owner tables into the main builder, unlike owner filters, which
      // use a separate sub-query.
      var column = CaseOwnerJoinHelper.joinMemberName(getQueryBuilder());
      getQueryBuilder().addMin(column, "MinOwnerName");
      return this;
    }

    @Override
    public AggregationQuery maxOwnerName()
    {
      var column = CaseOwnerJoinHelper.joinMemberName(getQueryBuilder());
      getQueryBuilder().addMax(column, "MaxOwnerName");
      return this;
    }

    @Override
    public AggregationQuery minOwnerDisplayName()
    {
      var column = CaseOwnerJoinHelper.joinDisplayName(getQueryBuilder());
      getQueryBuilder().addMin(column, "MinOwnerDisplayName");
      return this;
    }

    @Override
    public AggregationQuery maxOwnerDisplayName()
    {
      var column = CaseOwnerJoinHelper.joinDisplayName(getQueryBuilder());
      getQueryBuilder().addMax(column, "MaxOwnerDisplayName");
      return this;
    }

    @Override
    public AggregationQuery minCategory()
    {
      getQueryBuilder().addMin(DbCaseData.COLUMN_CATEGORY, "MinCategory");
      return this;
    }

    @Override
    public AggregationQuery maxCategory()
    {
      getQueryBuilder().addMax(DbCaseData.COLUMN_CATEGORY, "MaxCategory");
      return this;
    }

    /**
     * Opens aggregates over custom fields, whose methods return to a fixed-column aggregation step
     * afterwards.
     */
    @Override
    public ICustomFieldAggregationQuery customField()
    {
      return new CustomFieldAggregationQuery(this);
    }
  }

  // Each method adds a grouping column under a fixed result name, for example "State" for the
  // state column, and returns this step for chaining.
  private static class GroupByQueryImpl extends CaseQueryImpl implements GroupByQuery
  {
    GroupByQueryImpl(CaseQueryImpl parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public GroupByQuery caseId()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_CASE_ID, "CaseId");
      return this;
    }

    @Override
    public GroupByQuery businessCaseId()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_BUSINESS_CASE_ID, "BusinessCaseId");
      return this;
    }

    @Override
    public GroupByQuery securitySystemId()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_SECURITY_SYSTEM_ID, "SecuritySystemId");
      return this;
    }

    @Override
    public GroupByQuery applicationId()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_APPLICATION_ID, "ApplicationId");
      return this;
    }

    @Override
    public GroupByQuery taskStartId()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_TASK_START_ID, "TaskStartId");
      return this;
    }

    /**
     * Grouping by the activator id always throws UnsupportedOperationException, and no grouping is
     * added.
     */
    @Override
    public GroupByQuery activatorId()
    {
      throw new UnsupportedOperationException("grouping by activator id is no longer possible");
    }

    @Override
    public GroupByQuery creatorId()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_CREATOR_ID, "CreatorId");
      return this;
    }

    @Override
    public GroupByQuery creatorUserName()
    {
      // Grouping by creator name uses the creator join under CREATOR_JOIN_ALIAS.
      getQueryBuilder().groupBy(colCreatorName(), "CreatorUserName");
      return this;
    }

    @Override
    public GroupByQuery creatorUserDisplayName()
    {
      getQueryBuilder().groupBy(colCreatorDisplayName(), "CreatorUserDisplayName");
      return this;
    }

    @Override
    public GroupByQuery creatorTaskId()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_CREATOR_TASK_ID, "CreatorTaskId");
      return this;
    }

    @Override
    public GroupByQuery name()
    {
      getQueryBuilder().groupBy(colName(), "Name");
      return this;
    }

    @Override
    public GroupByQuery description()
    {
      getQueryBuilder().groupBy(colDescription(), "Description");
      return this;
    }

    @Override
    public GroupByQuery startTimestamp()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_START_TIMESTAMP, "StartTimestamp");
      return this;
    }

    @Override
    public GroupByQuery endTimestamp()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_END_TIMESTAMP, "EndTimestamp");
      return this;
    }

    @Override
    public GroupByQuery businessCalendar()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_BUSINESS_CALENDAR, "BusinessCalendar");
      return this;
    }

    @Override
    public GroupByQuery workingTime()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_WORKING_TIME, "WorkingTime");
      return this;
    }

    @Override
    public GroupByQuery businessRuntime()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_BUSINESS_RUNTIME, "BusinessRuntime");
      return this;
    }

    @Override
    public GroupByQuery state()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_STATE, "State");
      return this;
    }

    @Override
    public GroupByQuery businessState()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_BUSINESS_STATE, "BusinessState");
      return this;
    }

    @Override
    public GroupByQuery priority()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_PRIORITY, "Priority");
      return this;
    }

    @Override
    public GroupByQuery stage()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_STAGE, "Stage");
      return this;
    }

    @Override
    public GroupByQuery ownerId()
    {
      // Owner groupings join the owner tables into the main builder and group on the column that
      // the join returns.
      var column = CaseOwnerJoinHelper.joinOwnerId(getQueryBuilder());
      getQueryBuilder().groupBy(column, "OwnerId");
      return this;
    }

    @Override
    public GroupByQuery ownerName()
    {
      var column = CaseOwnerJoinHelper.joinMemberName(getQueryBuilder());
      getQueryBuilder().groupBy(column, "OwnerName");
      return this;
    }

    @Override
    public GroupByQuery ownerDisplayName()
    {
      var column = CaseOwnerJoinHelper.joinDisplayName(getQueryBuilder());
      getQueryBuilder().groupBy(column, "OwnerDisplayName");
      return this;
    }

    @Override
    public GroupByQuery category()
    {
      getQueryBuilder().groupBy(DbCaseData.COLUMN_CATEGORY, "Category");
      return this;
    }

    @Override
    public GroupByQuery languageId()
    {
      // Grouping by language joins the localized table, so the executor must be resolvable.
      getQueryBuilder().groupBy(colLanguage(), "LanguageId");
      return this;
    }

    @Override
    public ICustomFieldGroupBy customField()
    {
      return new CustomFieldGroupBy(this);
    }
  }

  // Groups on a custom field value. Each method joins the named field's value table and groups
  // under the field name, then returns a fixed-column grouping step for chaining.
  private static class CustomFieldGroupBy extends CaseQueryImpl implements ICustomFieldGroupBy
  {
    private CustomFieldGroupBy(CaseQueryImpl parentQuery)
    {
      super(parentQuery);
    }

    /**
     * For fieldName "region", the string custom-field table is joined for that field, and its
     * value column is grouped under the result name "region".
     */
    @Override
    public GroupByQuery stringField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_STRING, fieldName);

      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQueryImpl(this);
    }

    @Override
    public GroupByQuery numberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQueryImpl(this);
    }

    @Override
    public GroupByQuery timestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      getQueryBuilder().groupBy(customFieldValueColumn, fieldName);
      return new GroupByQueryImpl(this);
    }
  }

  // Joins the condition just added to the next one. The no-argument and/or forms return a
  // FilterQuery for picking the next condition, while the sub-query forms combine a whole other
  // query and return this link.
  public static class FilterLinkImpl extends CaseQueryImpl implements FilterLink
  {
    public FilterLinkImpl(CaseQueryImpl parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public FilterQuery and()
    {

      // The connective goes onto the builder first; startAndOrOperation is then called with the
      // operation's label before a FilterQueryImpl is created for the next condition.
      this.getQueryBuilder().and();
      startAndOrOperation("and()");
      return new FilterQueryImpl(this);

    }

    @Override
    public FilterLink and(CaseQuery subQuery)
    {
      // Combines the other query's filter expression in one step, so no FilterQuery is opened and
      // this link is returned for further chaining.
      this.getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    public FilterQuery andOverall()
    {

      // Overall variant of and(); it is marked with the label "overallAnd()" before the next
      // condition is opened.
      this.getQueryBuilder().andOverall();
      startAndOrOperation("overallAnd()");
      return new FilterQueryImpl(this);

    }

    @Override
    public FilterLink andOverall(final CaseQuery subQuery)
    {
      // Overall combination of another query's filter expression, returning this link like
      // and(subQuery).
      this.getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    public FilterQuery or()
    {

      // The or connective is added on the builder and marked as an and/or operation before the
      // next condition is opened.
      this.getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQueryImpl(this);

    }

    @Override
    public FilterLink or(final CaseQuery subQuery)
    {
      // Combines another query's expression with or; no new FilterQuery is opened.
      this.getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }
  }

  // Named custom fields are joined into this builder right away, before a typed filter is
  // returned, while the any-field variants defer their join to a sub-query.
  private static class CustomFieldFilterQuery extends CaseQueryImpl implements ICustomFieldFilterQuery
  {
    public CustomFieldFilterQuery(CaseQueryImpl parentQuery)
    {
      super(parentQuery);
    }

    /**
     * For fieldName "region", the string custom-field table is joined for that field, and the
     * returned filter compares its value column.
     */
    @Override
    public IStringColumnFilterQuery stringField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_STRING, fieldName);
      return new StringColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public IStringColumnFilterQuery anyStringField()
    {
      // No join happens here; the returned filter joins custom string values without a field name
      // inside its own sub-query.
      return new AnyCustomStringFieldColumnFilterQuery(this);
    }

    @Override
    public IStringColumnFilterQuery textField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_TEXT, fieldName);
      return new StringColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public INumberColumnFilterQuery numberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      return new NumberColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public INumberColumnFilterQuery anyNumberField()
    {
      return new AnyCustomNumberFieldColumnFilterQuery(this);
    }

    @Override
    public IDateColumnFilterQuery timestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      return new DateColumnFilterQuery(this, customFieldValueColumn);
    }

    @Override
    public IDateColumnFilterQuery anyTimestampField()
    {
      return new AnyCustomTimestampFieldColumnFilterQuery(this);
    }
  }

  // Orders by a custom field value. Each method joins the named field's value table and returns an
  // ordering step that starts ascending.
  private static class CustomFieldOrderBy extends CaseQueryImpl implements ICustomFieldOrderBy
  {
    public CustomFieldOrderBy(CaseQueryImpl parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public StringValueOrderByColumnQuery stringField(String fieldName)
    {
      ColumnName customFieldValueColumn = joinStringField(fieldName);
      // String custom fields get an ordering step that also accepts an explicit value order.
      return new StringValueOrderByColumnQueryImpl(this, customFieldValueColumn);
    }

    private ColumnName joinStringField(String fieldName)
    {
      return new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_STRING, fieldName);
    }

    @Override
    public LongValueOrderByColumnQuery numberField(String fieldName)
    {
      ColumnName customFieldValueColumn = joinNumberField(fieldName);
      // Number custom fields get an ordering step that also accepts an explicit order of long
      // values.
      return new LongValueOrderByColumnQueryImpl(this, customFieldValueColumn);
    }

    private ColumnName joinNumberField(String fieldName)
    {
      return new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
    }

    @Override
    public OrderByColumnQuery timestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      // Timestamp custom fields get a plain ordering step, without value ordering.
      return new OrderByColumnQueryImpl(this, customFieldValueColumn);
    }
  }

  // Ordering step for enum columns that also accepts an explicit order of enum values. The values
  // become a ValueOrder, and a new step reapplies ascending order with it.
  private static class EnumValueOrderByColumnQueryImpl<T extends IPersistentEnumeration> extends OrderByColumnQueryImpl
          implements EnumValueOrderByColumnQuery<T>
  {
    private EnumValueOrderByColumnQueryImpl(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public OrderByColumnQuery values(List<T> valueOrder)
    {
      // The new step's constructor orders ascending right away with these values, replacing the
      // plain ascending order that this step's constructor added.
      return new OrderByColumnQueryImpl(this, ValueOrder.ofEnumerations(valueOrder));
    }

    @SuppressWarnings("unchecked")
    @Override
    public OrderByColumnQuery values(T... valueOrder)
    {
      return new OrderByColumnQueryImpl(this, ValueOrder.of(valueOrder));
    }
  }

  // Same as the enum variant, but the explicit value order is made of strings.
  private static class StringValueOrderByColumnQueryImpl extends OrderByColumnQueryImpl
          implements StringValueOrderByColumnQuery
  {
    private StringValueOrderByColumnQueryImpl(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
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

  // Same as the enum variant, but the explicit value order is made of long values.
  private static class LongValueOrderByColumnQueryImpl extends OrderByColumnQueryImpl
          implements LongValueOrderByColumnQuery
  {
    private LongValueOrderByColumnQueryImpl(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public OrderByColumnQuery values(List<Long> valueOrder)
    {
      return new OrderByColumnQueryImpl(this, ValueOrder.ofLongs(valueOrder));
    }

    @Override
    public OrderByColumnQuery values(long... valueOrder)
    {
      return new OrderByColumnQueryImpl(this, ValueOrder.of(valueOrder));
    }
  }

  // One ordering column. The constructor with a column adds an ascending order right away, so a
  // chain that never names a direction still sorts. Each direction method replaces that last order
  // entry with a FieldOrder carrying direction, null placement and value order.
  private static class OrderByColumnQueryImpl extends OrderByQueryImpl implements OrderByColumnQuery
  {
    private final ColumnName column;
    private final ValueOrder valueOrder;

    private OrderByColumnQueryImpl(CaseQueryImpl parentQuery, ColumnName column)
    {
      super(parentQuery);
      this.column = column;
      // No explicit value order unless the ValueOrder constructor supplies one.
      this.valueOrder = ValueOrder.EMPTY;

      if (column != null)
      {
        // Without a column no order is added, and the direction methods then also add nothing.
        getQueryBuilder().orderByAsc(column);
      }
    }

    private OrderByColumnQueryImpl(OrderByColumnQueryImpl parentQuery, ValueOrder valueOrder)
    {
      super(parentQuery);
      this.column = parentQuery.column;
      this.valueOrder = valueOrder;

      // Takes over the parent's column and immediately replaces the parent's last order entry with
      // an ascending order that uses the new value order.
      orderBy(OrderDirection.ASCENDING, NullOrder.DEFAULT);
    }

    @Override
    public OrderByQuery ascending()
    {
      return orderBy(OrderDirection.ASCENDING, NullOrder.DEFAULT);
    }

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
     * Removes the last order entry and adds the new one, which works because the last entry is the
     * one this column added. For example, descending() turns "ORDER BY col ASC" into "ORDER BY col
     * DESC".
     */
    private OrderByQuery orderBy(OrderDirection direction, NullOrder nullOrder)
    {
      if (column != null)
      {
        FieldOrder order = FieldOrder.column(column)
                .direction(direction)
                .nulls(nullOrder)
                .values(valueOrder)
                .toFieldOrder();
        getQueryBuilder().removeLastOrderBy().orderBy(order);
      }
      return new OrderByQueryImpl(this);
    }
  }

  // Aggregates over custom fields. Each method joins the named field's value table and adds the
  // aggregate under a prefix plus the field name, then returns a fixed-column aggregation step.
  private static class CustomFieldAggregationQuery extends CaseQueryImpl implements ICustomFieldAggregationQuery
  {
    private CustomFieldAggregationQuery(CaseQueryImpl parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public AggregationQuery minStringField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_STRING, fieldName);
      // The result name is the prefix joined directly to the field name, with no separator:
      // "region" becomes "Minregion".
      getQueryBuilder().addMin(customFieldValueColumn, "Min"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery maxStringField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_STRING, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery minNumberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      getQueryBuilder().addMin(customFieldValueColumn, "Min"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery maxNumberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery avgNumberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      getQueryBuilder().addAvg(customFieldValueColumn, "Avg"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery sumNumberField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_NUMBER, fieldName);
      // For fieldName "amount" the sum is returned under the result name "Sumamount".
      getQueryBuilder().addSum(customFieldValueColumn, "Sum"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery minTimestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      getQueryBuilder().addMin(customFieldValueColumn, "Min"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery maxTimestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      getQueryBuilder().addMax(customFieldValueColumn, "Max"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery avgTimestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      getQueryBuilder().addAvg(customFieldValueColumn, "Avg"+fieldName);
      return new AggregationQueryImpl(this);
    }

    @Override
    public AggregationQuery sumTimestampField(String fieldName)
    {
      ColumnName customFieldValueColumn = new CustomFieldJoiner(getQueryBuilder())
              .joinAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP, fieldName);
      getQueryBuilder().addSum(customFieldValueColumn, "Sum"+fieldName);
      return new AggregationQueryImpl(this);
    }
  }

  // Matches cases through a separate query over custom string values, without a field name. The
  // condition is built in a fresh query, and only matching case ids restrict the parent query.
  private static class AnyCustomStringFieldColumnFilterQuery extends StringColumnFilterQuery
  {
    private final CaseQueryImpl parentQuery;

    public AnyCustomStringFieldColumnFilterQuery(CaseQueryImpl parentQuery)
    {
      // The value column is taken without a join, because the join is added to the fresh query
      // only once the condition is complete in createFilterLink.
      super(create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.CASE_STRING));
      this.parentQuery = parentQuery;
    }

    @Override
    protected FilterLink createFilterLink()
    {
      // Joins the string custom-field table without a field name into the sub-query builder. The
      // parent's column filter is then closed, and the parent is restricted to case ids IN the
      // sub-query.
      new CustomFieldJoiner(getQueryBuilder()).joinAnyAndReturnValueColumn(CustomFieldTable.CASE_STRING);
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbCaseData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLinkImpl(parentQuery);
    }
  }

  // Number counterpart of the any-string filter, with numeric comparison operators.
  private static class AnyCustomNumberFieldColumnFilterQuery extends NumberColumnFilterQuery
  {
    private final CaseQueryImpl parentQuery;

    public AnyCustomNumberFieldColumnFilterQuery(CaseQueryImpl parentQuery)
    {
      super(create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.CASE_NUMBER));
      this.parentQuery = parentQuery;
    }

    @Override
    protected FilterLink createFilterLink()
    {
      // Same sequence as the string variant: join into the sub-query, close the parent's column
      // filter, restrict the parent by case id.
      new CustomFieldJoiner(getQueryBuilder()).joinAnyAndReturnValueColumn(CustomFieldTable.CASE_NUMBER);
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbCaseData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLinkImpl(parentQuery);
    }
  }

  // Timestamp counterpart of the any-string filter, with date comparison operators.
  private static class AnyCustomTimestampFieldColumnFilterQuery extends DateColumnFilterQuery
  {
    private final CaseQueryImpl parentQuery;

    public AnyCustomTimestampFieldColumnFilterQuery(CaseQueryImpl parentQuery)
    {
      super(create(), CustomFieldJoiner.getValueColumn(CustomFieldTable.CASE_TIMESTAMP));
      this.parentQuery = parentQuery;
    }

    @Override
    protected FilterLink createFilterLink()
    {
      // Same sequence as the string variant, using the timestamp custom-field table.
      new CustomFieldJoiner(getQueryBuilder()).joinAnyAndReturnValueColumn(CustomFieldTable.CASE_TIMESTAMP);
      parentQuery.endColumnFilter();
      parentQuery.getQueryBuilder().in(DbCaseData.PRIMARY_KEY_COLUMN, toPersistentQuery());
      return new FilterLinkImpl(parentQuery);
    }
  }

  // Each method creates an ordering step for one column that starts ascending. Chaining several
  // columns adds several order entries in the order the methods are called.
  private static class OrderByQueryImpl extends CaseQueryImpl implements OrderByQuery
  {
    private OrderByQueryImpl(CaseQueryImpl parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public OrderByColumnQuery caseId()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_CASE_ID);
    }

    @Override
    public OrderByColumnQuery businessCaseId()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_BUSINESS_CASE_ID);
    }

    @Override
    public OrderByColumnQuery securitySystemId()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public OrderByColumnQuery applicationId()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_APPLICATION_ID);
    }

    @Override
    public OrderByColumnQuery taskStartId()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_TASK_START_ID);
    }

    @Override
    public OrderByColumnQuery activatorId()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery creatorId()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_CREATOR_ID);
    }

    @Override
    public OrderByColumnQuery creatorUserName()
    {
      // Ordering by creator name uses the creator join under CREATOR_JOIN_ALIAS.
      return new OrderByColumnQueryImpl(this, colCreatorName());
    }

    @Override
    public OrderByColumnQuery creatorUserDisplayName()
    {
      return new OrderByColumnQueryImpl(this, colCreatorDisplayName());
    }

    @Override
    public OrderByColumnQuery creatorTaskId()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_CREATOR_TASK_ID);
    }

    @Override
    public OrderByColumnQuery name()
    {
      // Ordering by localized name joins the localized table, so the executor must be resolvable.
      return new OrderByColumnQueryImpl(this, colName());
    }

    /**
     * Every call logs a deprecation notice and then orders by the localized description column,
     * like any other column.
     */
    @Deprecated
    @Override
    public OrderByColumnQuery description()
    {
      DeprecationLogger.deprecatedMethod(OrderByQuery.class, "description()")
              .message("Can not order by description because its a CLOB field").log();
      return new OrderByColumnQueryImpl(this, colDescription());
    }

    @Override
    public OrderByColumnQuery startTimestamp()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_START_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery endTimestamp()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_END_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery modifiedTimestamp()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_MODIFIED_TIMESTAMP);
    }

    @Override
    public OrderByColumnQuery businessCalendar()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_BUSINESS_CALENDAR);
    }

    @Override
    public OrderByColumnQuery workingTime()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_WORKING_TIME);
    }

    @Override
    public OrderByColumnQuery businessRuntime()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_BUSINESS_RUNTIME);
    }

    @Override
    public EnumValueOrderByColumnQuery<CaseState> state()
    {
      // State, business state and priority return steps that accept an explicit order of enum
      // values.
      return new EnumValueOrderByColumnQueryImpl<>(this, DbCaseData.COLUMN_STATE);
    }

    @Override
    public EnumValueOrderByColumnQuery<CaseBusinessState> businessState()
    {
      return new EnumValueOrderByColumnQueryImpl<>(this, DbCaseData.COLUMN_BUSINESS_STATE);
    }

    @Override
    public EnumValueOrderByColumnQuery<WorkflowPriority> priority()
    {
      return new EnumValueOrderByColumnQueryImpl<>(this, DbCaseData.COLUMN_PRIORITY);
    }

    @Override
    public OrderByColumnQuery stage()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_STAGE);
    }

    @Override
    public OrderByColumnQuery ownerId()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery ownerName()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery ownerDisplayName()
    {
      return new OrderByColumnQueryImpl(this, null);
    }

    @Override
    public OrderByColumnQuery category()
    {
      return new OrderByColumnQueryImpl(this, DbCaseData.COLUMN_CATEGORY);
    }

    @Override
    public OrderByColumnQuery languageId()
    {
      // Ordering by language joins the localized table and therefore needs a resolvable executor.
      return new OrderByColumnQueryImpl(this, colLanguage());
    }

    @Override
    public ICustomFieldOrderBy customField()
    {
      // Custom-field ordering joins the chosen field's value table before its ordering step is
      // created.
      return new CustomFieldOrderBy(this);
    }
  }

}
