package ch.veltavan.ivy.security.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;

import java.time.Instant;
import java.util.List;

/**
 * Fluent user query. Each step returns a narrower interface, so only calls that are valid at that
 * point compile: where() starts conditions, FilterLink chains them, and orderBy()/groupBy() add
 * columns.
 */
@PublicAPI
public interface UserQuery extends Query<IUser>
{

  /**
   * Creates a default user query without any restrictions.
   * @return new UserQuery
   */
  @PublicAPI
  static UserQuery create()
  {
    // The query is created without an executor, unlike create(IQueryExecutor).
    return UserQueryImpl.create();
  }

  /**
   * Creates a default user query.
   * @param executor executor to execute the query
   * @return new UserQuery
   */
  static UserQuery create(IQueryExecutor<IUser> executor)
  {
    // UserQueryExecutor.createUserQuery passes itself here, so the query carries that executor and
    // its restriction.
    return UserQueryImpl.create(executor);
  }

  /**
   * Offers to directly execute the query.
   *
   * @return gives access to methods to directly execute the query
   */
  @PublicAPI
  IFluentQueryExecutor<IUser> executor();

  /**
   * Defines the columns of the query to group by.
   *
   * @return defines the columns of the query to group by
   */
  @PublicAPI
  IGroupByQueryColumns groupBy();

  /**
   * Defines the columns of the query to order the results by.
   *
   * @return defines the columns of the query to order the results by
   */
  @PublicAPI
  IOrderByQueryColumns orderBy();

  /**
   * Defines the columns and column values to filter
   *
   * @return defines the columns and column values to filter
   */
  @PublicAPI
  IFilterQuery where();

  /**
   * Returned where a condition may follow and the query may also be linked further, for example
   * after not(...).
   */
  @PublicAPI
  interface FilterQuery extends UserQuery.FilterLink, IFilterQuery
  {
    //simply an interface for combination of the filtering methods in an FilterLink query context
  }

  /**
   * After each group column the query is still a UserQuery, so another column can be added or the
   * query executed.
   */
  @PublicAPI
  interface GroupByQuery extends UserQuery, IGroupByQueryColumns
  {
    //simply an interface for combination of the GroupBy methods in a GroupBy query context
  }

  /**
   * After each order column and direction the query is still a UserQuery, so another column can be
   * added or the query executed.
   */
  @PublicAPI
  interface OrderByQuery extends UserQuery, IOrderByQueryColumns
  {
    //simply an interface for combination of the ordering methods in an OrderBy query context
  }

  /**
   * Returned after every completed condition. Because it is a UserQuery, the query can be
   * executed, ordered or grouped at this point, or linked with and/or.
   */
  @PublicAPI
  interface FilterLink extends UserQuery, IFilterLink
  {
    //simply an interface for combination of the Filter-Link methods in an FilterLink query context
  }

  /**
   * Extends OrderByQuery, so a further column or execution may follow a column without any
   * direction call.
   */
  @PublicAPI
  interface OrderByColumnQuery extends UserQuery.OrderByQuery
  {

    /**
     * Defines to order the query results by the preceding column in ascending order
     *
     * @return {@code UserQuery.OrderByQuery} query to define an other column or execute the query
     */
    @PublicAPI
    UserQuery.OrderByQuery ascending();

    /**
     * Defines to order the query results by the preceding column in ascending order and put null values as first entries
     *
     * @return {@code UserQuery.OrderByQuery} query to define an other column or execute the query
     */
    @PublicAPI
    UserQuery.OrderByQuery ascendingNullFirst();

    /**
     * Defines to order the query results by the preceding column in ascending order and put null values as last entries
     *
     * @return {@code UserQuery.OrderByQuery} query to define an other column or execute the query
     */
    @PublicAPI
    UserQuery.OrderByQuery ascendingNullLast();

    /**
     *  Defines to order the query results by the preceding column in descending order
     *
     * @return {@code UserQuery.OrderByQuery} query to define an other column or execute the query
     */
    @PublicAPI
    UserQuery.OrderByQuery descending();

    /**
     * Defines to order the query results by the preceding column in descending order and put null values as first entries
     *
     * @return {@code UserQuery.OrderByQuery} query to define an other column or execute the query
     */
    @PublicAPI
    UserQuery.OrderByQuery descendingNullFirst();

    /**
     * Defines to order the query results by the preceding column in descending order and put null values as last entries
     *
     * @return {@code UserQuery.OrderByQuery} query to define an other column or execute the query
     */
    @PublicAPI
    UserQuery.OrderByQuery descendingNullLast();
  }

  /**
   * Only this group-by variant of securityMemberId is marked for removal; the order-by and filter
   * variants are not. lastLoginTimestamp cannot be grouped.
   */
  @PublicAPI
  interface IGroupByQueryColumns
  {

    /**
     * Defines to group by the column {@code name}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    GroupByQuery name();

    /**
     * Defines to group by the column {@code fullName}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    GroupByQuery fullName();

    /**
     * Defines to group by the column {@code securitySystemId}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    GroupByQuery securitySystemId();

    /**
     * Defines to group by the column {@code externalName}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    GroupByQuery externalId();

    /**
     * Defines to group by the column {@code eMailAddress}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    GroupByQuery eMailAddress();

    /**
     * Defines to group by the column {@code securityMemberId}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    @Deprecated(forRemoval = true)
    GroupByQuery securityMemberId();

  }

  /**
   * Every column returns OrderByColumnQuery so that a direction, including how nulls are placed,
   * can be chosen next.
   */
  @PublicAPI
  interface IOrderByQueryColumns
  {

    /**
     * Defines to order query result by the column {@code name}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    OrderByColumnQuery name();

    /**
     * Defines to order query result by the column {@code fullName}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    OrderByColumnQuery fullName();

    /**
     * Defines to order query result by the column {@code securitySystemId}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    OrderByColumnQuery securitySystemId();

    /**
     * Defines to order query result by the column {@code externalId}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    OrderByColumnQuery externalId();

    /**
     * Defines to order query result by the column {@code eMailAddress}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    OrderByColumnQuery eMailAddress();

    /**
     * Defines to order query result by the column {@code securityMemberId}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    OrderByColumnQuery securityMemberId();

    /**
     * Defines to order query result by the column {@code lastLoginTimestamp}.
     *
     * @return query to define an other column or execute the query
     */
    @PublicAPI
    OrderByColumnQuery lastLoginTimestamp();

  }

  /**
   * BoolFilterQueryEnabled and BoolFilterQueryExternal implement this interface. isTrue() and
   * isFalse() only delegate to is(), so an implementation needs nothing else.
   */
  @PublicAPI
  interface IBoolFilterQuery
  {

    /**
     * @return readable alias for {@code .is(false)}
     */
    @PublicAPI
    default FilterLink isFalse()
    {
      return is(false);
    }

    /**
     * @return readable alias for {@code .is(true)}
     */
    @PublicAPI
    default FilterLink isTrue()
    {
      return is(true);
    }

    /**
     * Defines the enabled or external filter to the given {@code condition}
     *
     * @param condition value
     * @return query to connect additional conditions to the query
     */
    @PublicAPI
    FilterLink is(boolean condition);
  }

  /**
   * The no-argument variants return FilterQuery, so a condition must be written next. The variants
   * taking a query return FilterLink, because that query supplies the condition. UserQueryExecutor
   * combines a security system condition with the SYSTEM exclusion through and(query).
   */
  @PublicAPI
  interface IFilterLink
  {
    /**
     * Creates a new restriction block. Do not forget to close your opened restriction blocks by using the
     * <b>or</b> or <b>and</b> method of the functional interface method after building all restriction
     * conditions in the block.
     *
     * @return query to define the conditions of the AND block
     */
    @PublicAPI
    FilterQuery and();

    /**
     * Connects two restrictions of the query or two restriction blocks with the AND restrictions. You can
     * either define a group by bracketing the restriction conditions with opened and closed brackets or by using
     * the {@code .and()} method of the functional interface method which does nothing.
     *
     * @param query the filter query
     * @return query to define the conditions of the AND block
     */
    @PublicAPI
    FilterLink and(UserQuery query);

    /**
     * Continues to define the complete query after using the {@code .and()} method of the functional
     * interface method. You can either use a group of restraining conditions by using a bracket
     *  or do not define a block by using the {@code .andOverall()} method of the functional interface.
     *
     * @return query for the next AND block
     */
    @PublicAPI
    FilterQuery andOverall();

    /**
     * Connects restrictions of the query with AND using a new filter block. You can
     * either use a group of restraining conditions by using a bracket
     *
     * @param query the filter query
     * @return query for the next operation
     */
    @PublicAPI
    FilterLink andOverall(UserQuery query);

    /**
     * Creates a new restriction block connected by OR. Do not forget to close your opened restriction blocks by using the
     * <b>or</b> or <b>and</b> method of the functional interface method after building all restriction
     * conditions in the block.
     *
     * @return query for the next OR block
     */
    @PublicAPI
    FilterQuery or();

    /**
     * Connects two restrictions of the query or two restriction blocks with the OR restrictions. You can
     * either define a group by bracketing the restricting conditions with opened and closing brackets or by using
     * the {@code .and()} method of the functional interface method which does nothing.
     *
     * @param query the filter query
     * @return query for the next operation
     */
    @PublicAPI
    FilterLink or(UserQuery query);

  }

  /**
   * Base of every column filter type, so null checks exist on all columns, including
   * lastLoginTimestamp, which has no pattern matching. For external() the false case already
   * treats null and empty names alike.
   */
  @PublicAPI
  interface IColumnFilterQuery
  {

    /**
     * Defines that the preceding column must not contain a non null {@code value}.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isNull();

    /**
     * Defines that the preceding column must contain a non null {@code value}.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isNotNull();
  }

  /**
   * The numeric filter types also extend this interface, so isLike and its variants are offered on
   * numeric columns as well.
   */
  @PublicAPI
  interface IPatternColumnFilterQuery extends IColumnFilterQuery
  {

    /**
     * Defines that the preceding column must contain a certain {@code value}.
     * <p>
     * The symbols '_' and '%' are wildcards for one or more characters
     *
     * @param value case sensitive search filter with wildcard support
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isLike(String value);

    /**
     * Defines that the preceding column must contain a certain {@code value}.
     * <p>
     * The symbols '_' and '%' are wildcards for one or more characters
     *
     * @param value case insensitive search filter with wildcards support
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isLikeIgnoreCase(String value);

    /**
     * Defines that the preceding column must not contain a certain {@code value}.
     * <p>
     * The symbols '_' and '%' are wildcards for one or more characters
     *
     * @param value case sensitive search filter with wildcard support
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isNotLike(String value);

    /**
     * Defines that the preceding column must not contain a certain {@code value}.
     * <p>
     * The symbols '_' and '%' are wildcards for one or more characters
     *
     * @param value case insensitive search filter with wildcard support
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isNotLikeIgnoreCase(String value);

  }

  /**
   * Only the range comparisons on strings are marked for removal; equality and pattern filters
   * remain. Under the compareTo ordering they refer to, "Z".compareTo("a") is negative (90 vs 97),
   * so "Z" counts as lower than "a".
   */
  @PublicAPI
  interface IStringColumnFilterQuery extends IPatternColumnFilterQuery
  {

    /**
     * Defines that the preceding column must contain a certain {@code value}.
     *
     * @param value case sensitive search filter
     * @return query to define additional conditions on the columns or execute the query.
     * @see String#equals()
     */
    @PublicAPI
    FilterLink isEqual(String value);

    /**
     * Defines that the preceding column must contain a certain {@code value}.
     *
     * @param value case insensitive search filter
     * @return query to define additional conditions on the columns or execute the query.
     * @see String#equalsIgnoreCase()
     */
    @PublicAPI
    FilterLink isEqualIgnoreCase(String value);

    /**
     * Defines that the preceding column must not contain a certain {@code value}.
     *
     * @param value case sensitive search filter
     * @return query to define additional conditions on the columns or execute the query.
     * @see String#equals()
     */
    @PublicAPI
    FilterLink isNotEqual(String value);

    /**
     * Defines that the preceding column must not contain a certain {@code value}.
     *
     * @param value case insensitive search filter
     * @return query to define additional conditions on the columns or execute the query.
     * @see String#equalsIgnoreCase()
     */
    @PublicAPI
    FilterLink isNotEqualIgnoreCase(String value);

    /**
     * Defines that the preceding column must contain a greater than {@code value}.<br/>
     * Works like {@code 0 < s1.compareTo(s2)} see {@code java.lang.String.compareTo} for details.
     *
     * @param value the value for string comparison
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isGreaterThan(String value);

    /**
     * Defines that the preceding column must contain a greater than or equal than {@code value}.<br/>
     * Works like {@code 0 <= s1.compareTo(s2)} see {@code java.lang.String.compareTo} for details.
     *
     * @param value the value for string comparison
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isGreaterOrEqualThan(String value);

    /**
     * Defines that the preceding column must contain a lower than {@code value}.<br/>
     * Works like {@code 0 > s1.compareTo(s2)} see {@code java.lang.String.compareTo} for details.
     *
     * @param value the value for string comparison
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isLowerThan(String value);

    /**
     * Defines that the preceding column must contain a lower than or equal than {@code value}.<br/>
     * Works like {@code 0 >= s1.compareTo(s2)} see {@code java.lang.String.compareTo} for details.
     *
     * @param value the value for string comparison
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isLowerOrEqualThan(String value);

  }

  /**
   * Takes boxed Number values, unlike IIntegerColumnFilterQuery, which takes primitive int and
   * long.
   */
  @PublicAPI
  interface INumberColumnFilterQuery extends IPatternColumnFilterQuery
  {

    /**
     * Defines that the preceding column be equal to certain {@code value}.
     *
     * @param value case sensitive search filter
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    FilterLink isEqual(Number value);

    /**
     * Defines that the preceding column must not be equal to a certain {@code value}.
     *
     * @param value case sensitive search filter
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    FilterLink isNotEqual(Number value);

    /**
     * Defines that the preceding column must contain a greater than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    FilterLink isGreaterThan(Number value);

    /**
     * Defines that the preceding column must contain a greater than or equal than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Number value);

    /**
     * Defines that the preceding column must contain a lower than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    FilterLink isLowerThan(Number value);

    /**
     * Defines that the preceding column must contain a lower than or equal than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Number value);

  }

  /**
   * Each comparison has an int and a long overload, so both kinds of literal compile without
   * casts. isEqual(securitySystemId) in UserQueryExecutor binds to the long overload. isIn(1, 2)
   * binds to the varargs variant, while the list variant accepts only List<Long>, so a
   * List<Integer> does not compile.
   */
  @PublicAPI
  interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery
  {

    /**
     * Defines that the preceding column be equal to certain {@code value}.
     *
     * @param value case sensitive search filter
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isEqual(int value);

    /**
     * Defines that the preceding column be equal to certain {@code value}.
     *
     * @param value case sensitive search filter
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isEqual(long value);

    /**
     * Defines that the preceding column must not be equal to a certain {@code value}.
     *
     * @param value case sensitive search filter
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isNotEqual(int value);

    /**
     * Defines that the preceding column must not be equal to a certain {@code value}.
     *
     * @param value case sensitive search filter
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isNotEqual(long value);

    /**
     * Defines that the preceding column must contain a greater than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isGreaterThan(int value);

    /**
     * Defines that the preceding column must contain a greater than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isGreaterThan(long value);

    /**
     * Defines that the preceding column must contain a greater than or equal than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isGreaterOrEqualThan(int value);

    /**
     * Defines that the preceding column must contain a greater than or equal than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isGreaterOrEqualThan(long value);

    /**
     * Defines that the preceding column must contain a lower than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isLowerThan(int value);

    /**
     * Defines that the preceding column must contain a lower than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isLowerThan(long value);

    /**
     * Defines that the preceding column must contain a lower than or equal than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isLowerOrEqualThan(int value);

    /**
     * Defines that the preceding column must contain a lower than or equal than {@code value}.<br/>
     *
     * @param value the number to decide on the order of a number
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isLowerOrEqualThan(long value);

    /**
     * Defines that the preceding column must match any of the number in the list {@code values}.<br/>
     *
     * @param values list of numbers
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isIn(long... values);

    /**
     * Defines that the preceding column must match any of the number in the list {@code values}.<br/>
     *
     * @param values list of numbers
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isIn(List<Long> values);

    /**
     * Defines that the preceding column must not match any of the number in the list {@code values}.<br/>
     *
     * @param values list of numbers
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isNotIn(long... values);

    /**
     * Defines that the preceding column must not match any of the number in the list {@code values}.<br/>
     *
     * @param values list of numbers
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isNotIn(List<Long> values);
  }

  /**
   * Only range and null checks exist. An exact instant t can be matched by combining
   * isGreaterOrEqualThan(t) and isLowerOrEqualThan(t).
   */
  @PublicAPI
  interface IInstantColumnFilterQuery extends IColumnFilterQuery
  {
    /**
     * Defines that the preceding column must contain a greater than {@code value}.<br/>
     * @param value the Instant to decide on the order of a Instant
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isGreaterThan(Instant value);

    /**
     * Defines that the preceding column must contain a greater than or equal than {@code value}.<br/>
     * @param value the Instant to decide on the order of a Instant
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isGreaterOrEqualThan(Instant value);

    /**
     * Defines that the preceding column must contain a lower than {@code value}.<br/>
     * @param value the Instant to decide on the order of a Instant
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isLowerThan(Instant value);

    /**
     *  Defines that the preceding column must contain a lower than or equal than {@code value}.<br/>
     * @param value the Instant to decide on the order of a Instant
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink isLowerOrEqualThan(Instant value);
  }

  /**
   * The entry points offered after where(), and() and or(). Role filters, the enabled and external
   * flags and not(...) stand beside the plain column filters.
   */
  @PublicAPI
  interface IFilterableColumns
  {

    /**
     * Defines that the user have the role {@code role} (also with the role assigned itself)
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink hasRole(IRole role);

    /**
     * Defines that the user have the role {@code role} (also with the role assigned itself)
     *
     * @return query to define additional conditions on the columns or execute the query.
     * @throws IllegalStateException if call does not occur within a security context
     * @throws IllegalArgumentException if {@code roleName} does not exist in current context
     */
    @PublicAPI
    UserQuery.FilterLink hasRole(String roleName);

    /**
     * Defines that the user have the role {@code role} assigned. Attention: Parent roles are ignored!
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterLink hasRoleAssigned(IRole role);

    /**
     * Defines that the user have the role {@code role} assigned. Attention: Parent roles are ignored!
     *
     * @return query to define additional conditions on the columns or execute the query.
     * @throws IllegalStateException if call does not occur within a security context
     * @throws IllegalArgumentException if {@code roleName} does not exist in current context
     */
    @PublicAPI
    UserQuery.FilterLink hasRoleAssigned(String roleName);

    /**
     * Defines if only the enabled (active) users are included in the result.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.IBoolFilterQuery enabled();

    /**
     * Defines if only the external users are included in the result.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.IBoolFilterQuery external();

    /**
     * Defines to exclude users which are part of the filter {@code other}.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.FilterQuery not(UserQuery other);

    /**
     * Defines a column filter to the column {@code name}.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.IStringColumnFilterQuery name();

    /**
     * Defines a column filter to the column {@code fullName}.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.IStringColumnFilterQuery fullName();

    /**
     * Defines a column filter to the column {@code securitySystemId}.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.IIntegerColumnFilterQuery securitySystemId();

    /**
     * Defines a column filter to the column {@code externalName}.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.IStringColumnFilterQuery externalId();

    /**
     * Defines a column filter to the column {@code eMailAddress}.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.IStringColumnFilterQuery eMailAddress();

    /**
     * Defines a column filter to the column {@code securityMemberId}.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.IStringColumnFilterQuery securityMemberId();

    /**
     * Defines a column filter to the column {@code lastLoginTimestamp}.
     *
     * @return query to define additional conditions on the columns or execute the query.
     */
    @PublicAPI
    UserQuery.IInstantColumnFilterQuery lastLoginTimestamp();
  }

  /**
   * Returned by where(). Because it also includes IFilterLink, the types already allow and()/or()
   * directly after where(), before any condition.
   */
  @PublicAPI
  interface IFilterQuery extends IFilterableColumns, IFilterLink
  {
    //simply an interface for combination of the filterable columns and the Filter-Link methods
  }
}
