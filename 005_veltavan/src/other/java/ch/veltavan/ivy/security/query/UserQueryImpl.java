/*
 * Builds user queries through a fluent chain in which every step returns a new query object
 * created with the current one as its parent. Entry points groupBy(), orderBy() and where() call
 * validate() and then hand out grouping, ordering or filter builders. Filter builders open a
 * column filter when constructed and close it with endColumnFilter() before they write a condition
 * to getQueryBuilder(), returning a FilterLink through which and(), or() or andOverall() start the
 * next condition. Ordering adds an ascending entry as soon as a column is chosen and replaces that
 * last entry when a direction is picked. executor() turns the finished query into a fluent
 * executor, falling back to a provider when no executor was supplied.
 */
package ch.veltavan.ivy.security.query;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.internal.user.query.BoolFilterQueryEnabled;
import ch.veltavan.ivy.security.internal.user.query.BoolFilterQueryExternal;
import ch.veltavan.ivy.security.internal.user.query.UserQueryExecutorProvider;
import ch.veltavan.ivy.security.internal.user.query.UserQueryFilterFactory;

import java.time.Instant;
import java.util.List;
import java.util.stream.LongStream;

public class UserQueryImpl extends QueryImpl<IUser> implements UserQuery
{

  /**
   * Adds GROUP BY columns; each method returns this same object, so calls like
   * groupBy().name().fullName() group by both columns in call order, and the second groupBy
   * argument is the alias the column is given.
   */
  private static class GroupByQueryImpl extends UserQueryImpl implements GroupByQuery
  {
    GroupByQueryImpl(UserQuery parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public GroupByQueryImpl name()
    {
      getQueryBuilder().groupBy(DbUserData.COLUMN_NAME, "Name");
      return this;
    }

    @Override
    public GroupByQueryImpl fullName()
    {
      getQueryBuilder().groupBy(DbUserData.COLUMN_FULL_NAME, "FullName");
      return this;
    }

    @Override
    public GroupByQueryImpl securitySystemId()
    {
      getQueryBuilder().groupBy(DbUserData.COLUMN_SECURITY_SYSTEM_ID, "SecuritySystemId");
      return this;
    }

    @Override
    public GroupByQueryImpl externalId()
    {
      getQueryBuilder().groupBy(DbUserData.COLUMN_EXTERNAL_ID, "ExternalId");
      return this;
    }

    @Override
    public GroupByQueryImpl eMailAddress()
    {
      getQueryBuilder().groupBy(DbUserData.COLUMN_E_MAIL_ADDRESS, "EMailAddress");
      return this;
    }

    @Override
    public GroupByQueryImpl securityMemberId()
    {
      getQueryBuilder().groupBy(DbUserData.COLUMN_SECURITY_MEMBER_ID, "SecurityMemberId");
      return this;
    }
  }

  /**
   * Leaves the executor unset, so executor() later falls back to UserQueryExecutorProvider; used
   * by create() and by no-argument construction.
   */
  protected UserQueryImpl()
  {}

  /**
   * Used by every builder step to derive a new query object from the one before it.
   */
  public UserQueryImpl(UserQuery parentQuery)
  {
    super(parentQuery);
  }

  public static UserQuery create()
  {
    return new UserQueryImpl();
  }

  /**
   * Stores the given executor directly in the inherited field, so executor() uses it and skips the
   * provider lookup.
   */
  public static UserQuery create(IQueryExecutor<IUser> executor)
  {
    var query = new UserQueryImpl();
    query.executor = executor;
    return query;
  }

  @Override
  public IFluentQueryExecutor<IUser> executor()
  {
    // Reads the field once into a local so the null checks and the wrapper below all see the same
    // value.
    var exec = this.executor;
    if (exec == null)
    { // fall back to the default user query executor
      // A new provider is created on each call without a stored executor; if it also yields null,
      // the query cannot run and an IllegalStateException names the factory method that supplies
      // an executor.
      exec = new UserQueryExecutorProvider().get();
      if (exec == null)
      {
        throw new IllegalStateException("query must be set up with the method "
                + "create(IQueryExecutor<IUser> executor) "
                + "in order to be executuable");
      }
    }
    // The wrapper is built with this query object, so it reflects whatever step of the chain
    // executor() is called on.
    return new FluentQueryExecutor<>(exec, this);
  }

  @Override
  public IGroupByQueryColumns groupBy()
  {
    // validate() runs before any builder is handed out, so a query that fails it cannot be
    // extended by grouping, ordering or filtering.
    validate();
    return new GroupByQueryImpl(this);
  }

  @Override
  public IOrderByQueryColumns orderBy()
  {
    validate();
    return new OrderByQueryImpl(this);
  }

  @Override
  public IFilterQuery where()
  {
    validate();
    return new FilterQueryImpl(this);
  }

  /**
   * Starting point of each condition: picks a column, a role test, a boolean flag or a negated
   * sub-query, and is created again after every and(), or() and andOverall().
   */
  private static class FilterQueryImpl extends FilterLinkImpl implements FilterQuery
  {
    private FilterQueryImpl(UserQuery parentQuery)
    {
      super(parentQuery);
    }

    /**
     * Rejects a null role before the column filter is closed, so a failed check leaves the builder
     * untouched.
     */
    @Override
    public FilterLink hasRole(IRole role)
    {
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      UserQueryFilterFactory.hasRole(getQueryBuilder(), role);
      return new FilterLinkImpl(this);
    }

    @Override
    public FilterLink hasRole(String roleName)
    {
      // Resolves the name to an IRole first; any lookup failure is thrown from findRole before a
      // filter is added.
      return hasRole(findRole(roleName));
    }

    @Override
    public FilterLink hasRoleAssigned(IRole role)
    {
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      UserQueryFilterFactory.hasRoleAssigned(getQueryBuilder(), role);
      return new FilterLinkImpl(this);
    }

    @Override
    public FilterLink hasRoleAssigned(String roleName)
    {
      return hasRoleAssigned(findRole(roleName));
    }

    @Override
    public IBoolFilterQuery enabled()
    {
      // The boolean builders get this filter query as their parent; how they write the condition
      // is up to those classes.
      return new BoolFilterQueryEnabled(this);
    }

    @Override
    public IBoolFilterQuery external()
    {
      return new BoolFilterQueryExternal(this);
    }

    /**
     * Needs a current security context: without one this throws IllegalStateException, and an
     * unknown name throws IllegalArgumentException, both carrying the role name.
     */
    private IRole findRole(String roleName)
    {
      API.checkParameterNotNull(roleName, "roleName");
      var secContext = ISecurityContext.current();
      if (secContext == null)
      {
        throw new IllegalStateException("Out of security context scope. Not able to resolve role with name " + roleName);
      }
      var role = secContext.roles().find(roleName);
      if (role == null)
      {
        throw new IllegalArgumentException("Role with name " + roleName + " not found");
      }
      return role;
    }

    /**
     * Closes any open column filter, then wraps the other query's filter in NOT; it returns this
     * FilterQuery rather than a FilterLink, so the next call in the chain picks a condition again.
     */
    @Override
    public FilterQuery not(UserQuery otherQuery)
    {
      endColumnFilter();
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      return this;
    }

    /**
     * Each column method only picks the column and the matching filter type; the condition itself
     * is written by the method called on the returned object.
     */
    @Override
    public IStringColumnFilterQuery name()
    {
      return new StringColumnFilterQuery(this, DbUserData.COLUMN_NAME);
    }

    @Override
    public IStringColumnFilterQuery fullName()
    {
      return new StringColumnFilterQuery(this, DbUserData.COLUMN_FULL_NAME);
    }

    @Override
    public IIntegerColumnFilterQuery securitySystemId()
    {
      return new IntegerColumnFilterQuery(this, DbUserData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public IStringColumnFilterQuery externalId()
    {
      return new StringColumnFilterQuery(this, DbUserData.COLUMN_EXTERNAL_ID);
    }

    @Override
    public IStringColumnFilterQuery eMailAddress()
    {
      return new StringColumnFilterQuery(this, DbUserData.COLUMN_E_MAIL_ADDRESS);
    }

    @Override
    public IStringColumnFilterQuery securityMemberId()
    {
      return new StringColumnFilterQuery(this, DbUserData.COLUMN_SECURITY_MEMBER_ID);
    }

    @Override
    public IInstantColumnFilterQuery lastLoginTimestamp()
    {
      return new InstantColumnFilterQuery(this, DbUserData.COLUMN_LAST_LOGIN_TIMESTAMP);
    }
  }

  /**
   * Base of the typed column filters; the constructor opens a column filter for its column, and
   * each terminal method closes it with endColumnFilter() before writing its condition and
   * returning a link.
   */
  private static class ColumnFilterQuery extends UserQueryImpl implements IColumnFilterQuery
  {
    private final ColumnName column;

    private ColumnFilterQuery(UserQuery parentQuery, ColumnName column)
    {
      super(parentQuery);
      // startColumnFilter is called while the parent-based construction is done, before the column
      // field is assigned.
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn()
    {
      return column;
    }

    /**
     * Links are built on this column filter object, so and() or or() continue from the query as it
     * stands after the condition.
     */
    protected FilterLink createFilterLink()
    {
      return new FilterLinkImpl(this);
    }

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

  /**
   * Adds LIKE and NOT LIKE conditions; every method here rejects a null pattern before closing the
   * column filter.
   */
  private static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery
  {
    public PatternColumnFilterQuery(UserQuery parentQuery, ColumnName column)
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

  /**
   * Filters text columns; inherits the pattern and null checks and adds equality and ordering
   * comparisons.
   */
  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery
  {
    public StringColumnFilterQuery(UserQuery parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(String value)
    {
      // No null check here, unlike the comparison methods below, so a null value is handed to the
      // builder as is; how it is rendered is decided there.
      endColumnFilter();
      getQueryBuilder().equal(getColumn(), value);
      return createFilterLink();
    }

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
      // Ordering comparisons reject null, since greater or lower than null has no meaning to
      // compare against.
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
   * Works on any Number, so int and long values from the integer filter arrive here boxed as
   * Integer or Long.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery
  {
    private NumberColumnFilterQuery(UserQuery parentQuery, ColumnName column)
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
     * Package-private and no override: only reachable through IntegerColumnFilterQuery, which
     * passes its List<Long> through a raw cast.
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
   * Inherits isNull and the LIKE methods from the pattern chain on this object, while every
   * numeric comparison is delegated to a separate number filter.
   */
  static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery
  {
    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(UserQuery parentQuery, ColumnName column)
    {
      super(parentQuery, column);
      // The delegate is built from the same parent query and column rather than from this object,
      // so its own constructor runs the column filter start again and its links are built on the
      // delegate.
      numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(int value)
    {
      // The int is boxed to Integer when passed as Number; the long overload boxes to Long, so
      // both reach the same builder call.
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

    @Override
    public FilterLink isIn(long... values)
    {
      API.checkParameterNotNull(values, "values");
      // Boxes each element, for example isIn(3, 7) becomes the list [3L, 7L]; an empty array
      // yields an empty list that is passed on unchanged, and the result list cannot be modified.
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      // Java generics do not let a List<Long> be passed where a List<Number> is expected, so a raw
      // cast is used; the elements are Long objects and so still Numbers at run time.
      return numberFilter.isIn((List) values);
    }

    @Override
    public FilterLink isNotIn(long... values)
    {
      API.checkParameterNotNull(values, "values");
      // Same boxing as isIn, ending in the NOT IN builder call.
      return isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isNotIn(List<Long> values)
    {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isNotIn((List) values);
    }
  }

  /**
   * Extends ColumnFilterQuery directly, so timestamps get null checks and ordering comparisons but
   * no LIKE or equality methods.
   */
  private static class InstantColumnFilterQuery extends ColumnFilterQuery implements IInstantColumnFilterQuery
  {
    InstantColumnFilterQuery(UserQuery parentQuery, ColumnName column)
    {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isGreaterThan(Instant value)
    {
      // A null instant is rejected before the column filter is closed, so the builder stays
      // unchanged on failure.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isGreaterOrEqualThan(Instant value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerThan(Instant value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(getColumn(), value);
      return createFilterLink();
    }

    @Override
    public FilterLink isLowerOrEqualThan(Instant value)
    {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(getColumn(), value);
      return createFilterLink();
    }

  }

  /**
   * Joins finished conditions; the argument-free operators open a new condition through a fresh
   * FilterQueryImpl, while the sub-query forms add a whole filter and return this same link.
   */
  public static class FilterLinkImpl extends UserQueryImpl implements FilterLink
  {
    public FilterLinkImpl(UserQuery parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public FilterQuery and()
    {
      // The operator is written to the builder first, then startAndOrOperation is told which call
      // began it, passing the label given as its string argument.
      getQueryBuilder().and();
      startAndOrOperation("and()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink and(UserQuery subQuery)
    {
      // The sub-query's filter is attached in one step, so no new column filter is opened and the
      // chain can be joined again at once.
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    public FilterQuery andOverall()
    {
      // Same pattern as and(), using the builder's andOverall operation; the label handed on is
      // "overallAnd()".
      getQueryBuilder().andOverall();
      startAndOrOperation("overallAnd()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink andOverall(UserQuery subQuery)
    {
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    @Override
    public FilterQuery or()
    {
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQueryImpl(this);
    }

    @Override
    public FilterLink or(UserQuery subQuery)
    {
      // Adds the other query's filter as an OR branch and keeps this link for further joining.
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }

  }

  /**
   * Picks the next sort column; each call creates a column step that has already added its ORDER
   * BY entry.
   */
  private static class OrderByQueryImpl extends UserQueryImpl implements OrderByQuery
  {
    OrderByQueryImpl(UserQuery parentQuery)
    {
      super(parentQuery);
    }

    @Override
    public OrderByColumnQuery name()
    {
      return new OrderByColumnQueryImpl(this, DbUserData.COLUMN_NAME);
    }

    @Override
    public OrderByColumnQuery fullName()
    {
      return new OrderByColumnQueryImpl(this, DbUserData.COLUMN_FULL_NAME);
    }

    @Override
    public OrderByColumnQuery securitySystemId()
    {
      return new OrderByColumnQueryImpl(this, DbUserData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public OrderByColumnQuery externalId()
    {
      return new OrderByColumnQueryImpl(this, DbUserData.COLUMN_EXTERNAL_ID);
    }

    @Override
    public OrderByColumnQuery eMailAddress()
    {
      return new OrderByColumnQueryImpl(this, DbUserData.COLUMN_E_MAIL_ADDRESS);
    }

    @Override
    public OrderByColumnQuery securityMemberId()
    {
      return new OrderByColumnQueryImpl(this, DbUserData.COLUMN_SECURITY_MEMBER_ID);
    }

    @Override
    public OrderByColumnQuery lastLoginTimestamp()
    {
      return new OrderByColumnQueryImpl(this, DbUserData.COLUMN_LAST_LOGIN_TIMESTAMP);
    }
  }

  /**
   * A chosen sort column; because it is also an OrderByQuery, another column can be picked without
   * naming a direction, leaving this one ascending.
   */
  static class OrderByColumnQueryImpl extends OrderByQueryImpl implements OrderByColumnQuery
  {
    private final ColumnName column;

    OrderByColumnQueryImpl(UserQuery parentQuery, ColumnName column)
    {
      super(parentQuery);
      this.column = column;
      // Adds an ascending entry at once, so orderBy().name() sorts by name ascending even if no
      // direction method is called.
      getQueryBuilder().orderByAsc(column);
    }

    @Override
    public OrderByQuery ascending()
    {
      // Replaces the entry this constructor added, which only works while that entry is still the
      // last one; for example orderBy().name().descending() adds ASC name, removes it and adds
      // DESC name.
      getQueryBuilder().removeLastOrderBy().orderByAsc(column);
      // Returns a fresh OrderByQuery so the next column can be chosen, and no direction can be
      // applied twice to one column step.
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullFirst()
    {
      // A FieldOrder carries the null placement that plain orderByAsc and orderByDesc do not; it
      // then takes the place of the last entry the same way.
      var order = FieldOrder.column(column).ascending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullLast()
    {
      var order = FieldOrder.column(column).ascending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descending()
    {
      // Same replacement as ascending(), with a descending entry in place of the ascending one.
      getQueryBuilder().removeLastOrderBy().orderByDesc(column);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullFirst()
    {
      var order = FieldOrder.column(column).descending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullLast()
    {
      // Descending with nulls after all other values, replacing the last entry like the other
      // null-ordering forms.
      var order = FieldOrder.column(column).descending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQueryImpl(this);
    }
  }

  @Override
  public String toString()
  {
    // The base string leaves the table as a placeholder; String.replace swaps every literal
    // occurrence of "FROM ? " for the user table name, so the printed query names IWA_User.
    return super.toString().replace("FROM ? ", "FROM IWA_User ");
  }
}
