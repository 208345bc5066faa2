package ch.veltavan.ivy.security.query;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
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

/**
 * Class used to query for users data.
 * 
 */
@PublicAPI
@SuppressWarnings("restriction")
public class UserQuery extends QueryImpl<IUser> {
  /**
   * Creates a new query.
   * 
   */
  protected UserQuery() {
    // prevent public visibility
  }

  /**
   * Creates a new sub query.
   * 
   * @param parentQuery the parent query
   */
  public UserQuery(UserQuery parentQuery) {
    // Every builder stage (filter, link, group by, order by) is created through this constructor,
    // with the previous stage as its parent.
    super(parentQuery);
  }

  /**
   * Creates a new query.
   * 
   * @return the query
   */
  @PublicAPI
  public static UserQuery create() {
    // No executor is set, so executor() has to obtain one from UserQueryExecutorProvider when the
    // query runs.
    return new UserQuery();
  }
  
  /**
   * Creates a new query on a specific query executor.
   * @param executor The query executor which should be used to execute this created query
   * @return query
   */
  public static UserQuery create(IQueryExecutor<IUser> executor) {
    UserQuery query = new UserQuery();
    // The inherited executor field is set directly. executor() then uses it instead of asking
    // UserQueryExecutorProvider.
    query.executor = executor;
    return query;
  }

  /**
   * Get the query executor to query for users.
   * 
   * @return the query executor
   */
  @PublicAPI
  public IFluentQueryExecutor<IUser> executor() {
    // An executor given to create(IQueryExecutor) takes precedence. Only when none was set is the
    // provider asked for one.
    IQueryExecutor<IUser> exec = this.executor;
    if (exec == null) {
      exec = new UserQueryExecutorProvider().get();
      if (exec == null) {
        // Reached only when no executor was set and the provider also returns null.
        throw new IllegalStateException("query must be set up with the method create(IQueryExecutor<IUser> executor) in order to be executuable");
      }
    }
    // Every call wraps the executor and this query in a new FluentQueryExecutor, so it always runs
    // the query as built so far.
    return new FluentQueryExecutor<IUser>(exec, this);
  }

  /**
   * Adds a group by clause to the query.
   * The resulting query will contain only one entry for every different element of the
   * specified column.
   * In the result list the groups by column is the first element.
   * 
   * @return the limited fields
   */
  @PublicAPI
  public IGroupByQueryColumns groupBy() {
    // The query is validated before a group by stage is handed out.
    this.validate();
    return new GroupByQuery(this);
  }

  /**
   * Adds an order by clause to the query.
   * 
   * @return the columns to order by
   */
  @PublicAPI
  public IOrderByQueryColumns orderBy() {
    // The query is validated before an order by stage is handed out.
    this.validate();
    return new OrderByQuery(this);
  }

  /**
   * Adds a filter to the query.
   * 
   * @return the filtered fields
   */
  @PublicAPI
  public IFilterQuery where() {
    // The query is validated before a filter stage is handed out.
    this.validate();
    return new FilterQuery(this);
  }

  /**
   * Filter an boolean field using true or false value.
   * 
   */
  @PublicAPI
  public interface IBoolFilterQuery {
    /**
     * Filters the boolean field for exactly {@code false}
     * 
     * @return the query link
     */
    @PublicAPI
    default FilterLink isFalse() {
      // Both shortcuts delegate to is(boolean), so an implementation only has to provide that one
      // method.
      return is(false);
    }

    /**
     * Filters the boolean field for exactly {@code true}
     * 
     * @return the query link
     */
    @PublicAPI
    default FilterLink isTrue() {
      return is(true);
    }

    /**
     * Filters the boolean field for a given value.
     * 
     * @param value
     * @return the query link
     */
    @PublicAPI
    FilterLink is(boolean value);

  }

  /**
   * Special column filter query implementation for {@link UserColumn#LastLoginTimestamp} which supports
   * {@link Instant} filter criteria.
   * 
   */
  static class InstantColumnFilterQuery extends ColumnFilterQuery implements IInstantColumnFilterQuery {

    /**
     * Constructor
     * 
     * @param parentQuery
     * @param column
     */
    InstantColumnFilterQuery(UserQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IInstantColumnFilterQuery#isGreaterThan(java.time.Instant)
     */
    @Override
    public FilterLink isGreaterThan(Instant value) {
      // Range comparisons on an Instant reject null. Use isNull() or isNotNull() to filter on
      // missing values.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(this.getColumn(), value);
      return this.createFilterLink();
    }
    
    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IInstantColumnFilterQuery#isGreaterOrEqualThan(java.time.Instant)
     */
    @Override
    public FilterLink isGreaterOrEqualThan(Instant value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(this.getColumn(), value);
      return this.createFilterLink();
    }
    
    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IInstantColumnFilterQuery#isLowerThan(java.time.Instant)
     */
    @Override
    public FilterLink isLowerThan(Instant value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(this.getColumn(), value);
      return this.createFilterLink();
    }
    
    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IInstantColumnFilterQuery#isLowerOrEqualThan(java.time.Instant)
     */
    @Override
    public FilterLink isLowerOrEqualThan(Instant value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(this.getColumn(), value);
      return this.createFilterLink();
    }
  }

  /**
   * 
   * Special integer column filter query implementation for {@link UserColumn#SecuritySystemId} which supports both
   * {@link UserQuery.ColumnFilterQuery} for filter criteria lower-than, etc, but in the same
   * the number value type (Long) for {@link #isEqual(long)} and {@link #isNotEqual(long)}.
   */
  static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery {

    private final NumberColumnFilterQuery numberFilter;

    /**
     * Constructor
     * 
     * @param parentQuery
     * @param column
     */
    IntegerColumnFilterQuery(UserQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
      // The number filter is built on the same parent query and column. All numeric comparisons
      // and the in and not-in lists go through it, while the like filters are inherited from
      // PatternColumnFilterQuery.
      this.numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(int value) {
      // The int is boxed to Integer and the long overloads box to Long, because
      // NumberColumnFilterQuery only takes Number. isEqual(5) passes Integer 5, and isEqual(5L)
      // passes Long 5.
      return numberFilter.isEqual(value);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isEqual(long value) {
      return numberFilter.isEqual(value);
    }

    @Override
    public FilterLink isNotEqual(int value) {
      return numberFilter.isNotEqual(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isNotEqual(long value) {
      return numberFilter.isNotEqual(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isGreaterThan(int value) {
      return numberFilter.isGreaterThan(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isGreaterThan(long value) {
      return numberFilter.isGreaterThan(value);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isGreaterOrEqualThan(int value) {
      return numberFilter.isGreaterOrEqualThan(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isGreaterOrEqualThan(long value) {
      return numberFilter.isGreaterOrEqualThan(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isLowerThan(int value) {
      return numberFilter.isLowerThan(value);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isLowerThan(long value) {
      return numberFilter.isLowerThan(value);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isLowerOrEqualThan(int value) {
      return numberFilter.isLowerOrEqualThan(value);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isLowerOrEqualThan(long value) {
      return numberFilter.isLowerOrEqualThan(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isIn(long... values) {
      API.checkParameterNotNull(values, "values");
      // The varargs array is boxed into a List<Long> so both isIn overloads share one path.
      // Stream.toList() returns an unmodifiable list. An empty array becomes an empty list and is
      // passed on unchanged.
      return isIn(LongStream.of(values).mapToObj(x -> (Long) x).toList());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FilterLink isIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      // The raw cast is needed because a List<Long> is not a List<Number> to the compiler. Every
      // element is a Long and therefore a Number, and the number filter only reads the list.
      return numberFilter.isIn((List) values);
    }    
    
    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IIntegerColumnFilterQuery#isNotIn(long[])
     */
    @Override
    public FilterLink isNotIn(long... values) {
      API.checkParameterNotNull(values, "values");
      // The same boxing as in isIn, so both isNotIn overloads reach the builder through the list
      // variant.
      return isNotIn(LongStream.of(values).mapToObj(x -> (Long) x).toList());
    }
    
    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IIntegerColumnFilterQuery#isNotIn(java.util.List)
     */
    @Override
    public FilterLink isNotIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isNotIn((List) values);
    }
  }

  /**
   * Special string column filter query implementation which supports equality, comparison
   * and pattern filter criteria.
   */
  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery {

    /**
     * Constructor
     * 
     * @param parentQuery
     * @param column
     */
    public StringColumnFilterQuery(UserQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IStringColumnFilterQuery#isEqual(java.lang.String)
     */
    @Override
    public FilterLink isEqual(String value) {
      // Unlike the range comparisons below, equality has no null check, so a null value is passed
      // on to the builder as it is.
      endColumnFilter();
      getQueryBuilder().equal(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IStringColumnFilterQuery#isEqualIgnoreCase(java.lang.String)
     */
    @Override
    public FilterLink isEqualIgnoreCase(String value) {
      endColumnFilter();
      getQueryBuilder().equalIgnoreCase(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IStringColumnFilterQuery#isNotEqual(java.lang.String)
     */
    @Override
    public FilterLink isNotEqual(String value) {
      // Like isEqual, the inequality filters pass a null value on without a check.
      endColumnFilter();
      getQueryBuilder().unequal(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IStringColumnFilterQuery#isNotEqualIgnoreCase(java.lang.String)
     */
    @Override
    public FilterLink isNotEqualIgnoreCase(String value) {
      endColumnFilter();
      getQueryBuilder().unequalIgnoreCase(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IStringColumnFilterQuery#isGreaterThan(java.lang.String)
     */
    @Override
    public FilterLink isGreaterThan(String value) {
      // Ordering comparisons on strings require a non-null value.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IStringColumnFilterQuery#isGreaterOrEqualThan(java.lang.String)
     */
    @Override
    public FilterLink isGreaterOrEqualThan(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IStringColumnFilterQuery#isLowerThan(java.lang.String)
     */
    @Override
    public FilterLink isLowerThan(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IStringColumnFilterQuery#isLowerOrEqualThan(java.lang.String)
     */
    @Override
    public FilterLink isLowerOrEqualThan(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(this.getColumn(), value);
      return this.createFilterLink();
    }

  }

  /**
   * Special number column filter query implementation which supports all number based filters only.
   * Used by any derived integer or number column filter.
   * 
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery {
    private NumberColumnFilterQuery(UserQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }
    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.INumberColumnFilterQuery#isEqual(java.lang.Number)
     */
    @Override
    public FilterLink isEqual(Number value) {
      // Equality on a number has no null check. The integer filter always passes a boxed primitive
      // here, so from there it is never null.
      endColumnFilter();
      getQueryBuilder().equal(this.getColumn(), value);
      return this.createFilterLink();
    }
    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.INumberColumnFilterQuery#isNotEqual(java.lang.Number)
     */
    @Override
    public FilterLink isNotEqual(Number value) {
      endColumnFilter();
      getQueryBuilder().unequal(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.INumberColumnFilterQuery#isGreaterThan(java.lang.Number)
     */
    @Override
    public FilterLink isGreaterThan(Number value) {
      // Range comparisons on numbers require a non-null value.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterThan(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.INumberColumnFilterQuery#isGreaterOrEqualThan(java.lang.Number)
     */
    @Override
    public FilterLink isGreaterOrEqualThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().greaterOrEqualThan(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.INumberColumnFilterQuery#isLowerThan(java.lang.Number)
     */
    @Override
    public FilterLink isLowerThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerThan(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.INumberColumnFilterQuery#isLowerOrEqualThan(java.lang.Number)
     */
    @Override
    public FilterLink isLowerOrEqualThan(Number value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().lowerOrEqualThan(this.getColumn(), value);
      return this.createFilterLink();
    }

    /**
     * Filters a column using a list of values.
     */
    FilterLink isIn(List<Number> values) {
      // Only a null list is rejected. An empty list is handed to the builder unchanged.
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().in(getColumn(), values);
      return createFilterLink();
    }

    /**
     * Filters a column excluding a list of values.
     */
    FilterLink isNotIn(List<Number> values) {
      // As with isIn, only a null list is rejected here.
      API.checkParameterNotNull(values, "values");
      endColumnFilter();
      getQueryBuilder().notIn(getColumn(), values);
      return createFilterLink();
    }
  }

  /**
   * Special filter query implementation which has like ilke filter support.
   * 
   */
  private static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery {

    /**
     * Constructor
     * 
     * @param parentQuery
     * @param column
     */
    public PatternColumnFilterQuery(UserQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IPatternColumnFilterQuery#isLike(java.lang.String)
     */
    @Override
    public FilterLink isLike(String value) {
      // Every pattern filter requires a non-null pattern.
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().like(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IPatternColumnFilterQuery#isLikeIgnoreCase(java.lang.String)
     */
    @Override
    public FilterLink isLikeIgnoreCase(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().likeIgnoreCase(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IPatternColumnFilterQuery#isNotLike(java.lang.String)
     */
    @Override
    public FilterLink isNotLike(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().notLike(this.getColumn(), value);
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IPatternColumnFilterQuery#isNotLikeIgnoreCase(java.lang.String)
     */
    @Override
    public FilterLink isNotLikeIgnoreCase(String value) {
      API.checkParameterNotNull(value, "value");
      endColumnFilter();
      getQueryBuilder().notLikeIgnoreCase(this.getColumn(), value);
      return this.createFilterLink();
    }
  }
  
  /**
   * Generic filter query implementation to filter a filed if null values. 
   * 
   */
  private static class ColumnFilterQuery extends UserQuery implements IColumnFilterQuery {

    /**
     * Constructor
     * 
     * @param parentQuery
     * @param column
     */
    private ColumnFilterQuery(UserQuery parentQuery, ColumnName column) {
      super(parentQuery);
      // The column filter is opened here, in the constructor. Each filter method of the subclasses
      // calls endColumnFilter() before writing its condition to the builder, so a stage must be
      // finished with exactly one filter method.
      this.startColumnFilter(column);
      // The column is stored after the filter is started. getColumn() is only used by the filter
      // methods, which run after construction.
      this.column = column;
    }

    private final ColumnName column;

    /**
     * @return the column instance this filter query is working on
     */
    protected ColumnName getColumn() {
      return this.column;
    }
    
    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IColumnFilterQuery#isNull()
     */
    @Override
    public FilterLink isNull() {
      // isNull and isNotNull are available on every column filter, including the Instant and
      // number ones.
      endColumnFilter();
      getQueryBuilder().isNull(this.getColumn());
      return this.createFilterLink();
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IColumnFilterQuery#isNotNull()
     */
    @Override
    public FilterLink isNotNull() {
      endColumnFilter();
      getQueryBuilder().isNotNull(this.getColumn());
      return this.createFilterLink();
    }

    /**
     * @return the query which links to succeeding other filter queries
     */
    protected FilterLink createFilterLink() {
      // The new link has this stage as its parent, so and(), or() and andOverall() continue the
      // same query.
      return new FilterLink(this);
    }
  }

  /**
   * Filter for a number.
   * 
   */
  @PublicAPI
  public interface INumberColumnFilterQuery extends IPatternColumnFilterQuery {
    /**
     * Filters a number equal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isEqual(Number value);

    /**
     * Filters a number unequal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isNotEqual(Number value);

    /**
     * Filters a number greater than from the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isGreaterThan(Number value);

    /**
     * Filters a number greater than or equal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Number number);

    /**
     * Filters a number smaller than from the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isLowerThan(Number value);

    /**
     * Filters a number smaller than or equal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Number number);
  }

  /**
   * Filter for an integer.
   * 
   * 
   */
  @PublicAPI
  public interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery {

    /**
     * Filters a number equal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isEqual(int value);

    /**
     * Filters a number equal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isEqual(long value);

    /**
     * Filters a number unequal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isNotEqual(int value);

    /**
     * Filters a number unequal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isNotEqual(long value);

    /**
     * Filters a number greater than from the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isGreaterThan(int value);

    /**
     * Filters a number greater than from the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isGreaterThan(long value);
    /**
     * Filters a number greater than or equal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(int number);

    /**
     * Filters a number greater than or equal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(long number);

    /**
     * Filters a number smaller than from the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isLowerThan(int value);

    /**
     * Filters a number smaller than from the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isLowerThan(long value);

    /**
     * Filters a number smaller than or equal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(int number);

    /**
     * Filters a number smaller than or equal to the given value
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(long number);

    /**
     * Filter a column using a list of values.
     * 
     * @param values
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isIn(long... values);

    /**
     * Filter a column using a list of values.
     * 
     * @param values
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isIn(List<Long> values);

    /**
     * Filter a column using a list of values.
     * 
     * @param values
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isNotIn(long... values);

    /**
     * Filter a column using a list of values.
     * 
     * @param values
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isNotIn(List<Long> values);
  }

  /**
   * Filter for a string.
   * 
   */
  @PublicAPI
  public interface IStringColumnFilterQuery extends IPatternColumnFilterQuery {

    /**
     * Filters a string which is equal to a specific value.
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isEqual(String value);

    /**
     * Filters a string which is equal to a specific value ignoring the case.
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isEqualIgnoreCase(String value);

    /**
     * Filters a string which is not-equal to a specific value.
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isNotEqual(String value);

    /**
     * Filters a string which is not-equal to a specific value ignoring the case.
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isNotEqualIgnoreCase(String value);

    /**
     * Filters a string which is greater than a specific value.
     * 
     * @param value
     * @return the link containing the filter
     * @deprecated comparison only allowed using {@link #isEqual(String)}
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval=true)
    FilterLink isGreaterThan(String value);
    /**
     * Filters a string which is greater than or equal to a specific value.
     * 
     * @param value
     * @return the link containing the filter
     * @deprecated comparison only allowed using {@link #isEqual(String)}
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval=true)
    FilterLink isGreaterOrEqualThan(String value);

    /**
     * Filters a string which is smaller than a specific value.
     * 
     * @param value
     * @return the link containing the filter
     * @deprecated comparison only allowed using {@link #isEqual(String)}
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval=true)
    FilterLink isLowerThan(String value);
    
    /**
     * Filters a string which is smaller than or equal to a specific value.
     * 
     * @param value
     * @return the link containing the filter
     * @deprecated comparison only allowed using {@link #isEqual(String)}
     */
    @PublicAPI
    @Deprecated(since = "13.1", forRemoval=true)
    FilterLink isLowerOrEqualThan(String value);
  }

  /**
   * Filter for a pattern (like).
   * 
   */
  @PublicAPI
  public interface IPatternColumnFilterQuery extends IColumnFilterQuery {

    /**
     * Filters as string column by a specific pattern.
     * 
     * @param value a pattern, except * or ? which are unsupported
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isLike(String value);

    /**
     * Filters a column by a specific pattern ignoring the case.
     * 
     * @param value a pattern, except * or ? which are unsupported
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isLikeIgnoreCase(String value);

    /**
     * Filters a column which does not match a specific pattern.
     * 
     * @param value a pattern, except * or ? which are unsupported
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isNotLike(String value);

    /**
     * Filters a column which does not match a specific pattern ignoring the case.
     * 
     * @param value a pattern, except * or ? which are unsupported
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isNotLikeIgnoreCase(String value);
  }

  /**
   * Provides filter functionality for {@link Instant} columns.
   * 
   */
  public interface IInstantColumnFilterQuery extends IColumnFilterQuery {
    /**
     * Filters an instant later than the given value.
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isGreaterThan(Instant value);

    /**
     * Filters an instant equal to or later than the given value.
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Instant value);

    /**
     * Filters an instant earlier than the given value.
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isLowerThan(Instant value);

    /**
     * Filters an instant equal to or earlier than the given value.
     * 
     * @param value
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Instant value);
  }

  /**
   * Filter for any column.
   * 
   */
  @PublicAPI
  public interface IColumnFilterQuery {
    /**
     * Filters column which has a NULL value.
     * 
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isNull();
    /**
     * Filters a column which is not NULL.
     * 
     * @return the link containing the filter
     */
    @PublicAPI
    FilterLink isNotNull();
  }

  /**
   * Link after one filter expression is finished.
   * 
   */
  @PublicAPI
  public interface IFilterLink {
    /**
     * And link the next filter to the current filter
     * 
     * @return the next filter
     */
    @PublicAPI
    FilterQuery and();

    /**
     * And the formerly defined filter or the given query
     * 
     * @param subQuery
     * @return the link after a filter
     */
    @PublicAPI
    FilterLink and(UserQuery subQuery);

    /**
     * AND link the next filter so that it overwrites an previous OR.
     * 
     * @return the next filter
     */
    @PublicAPI
    FilterQuery andOverall();

    /**
     * And link the given sub expression so it overwrites an previous OR.
     * 
     * @param subQuery a sub query
     * @return the link after a filter
     */
    @PublicAPI
    FilterLink andOverall(UserQuery subQuery);

    /**
     * Possibly defines a link without overwriting the previous filter expression.
     * 
     * @return the next filters
     */
    @PublicAPI
    FilterQuery or();

    /**
     * Possibly defines a filter or link without overwriting the previous filter expression.
     * 
     * @param subQuery a sub query
     * @return the link after a filter
     */
    @PublicAPI
    FilterLink or(UserQuery subQuery);
  }

  /**
   * Filter on one or more fields of an element.
   * 
   */
  @PublicAPI
  public interface IFilterableColumns {
    /**
     * Filter the users by a specific role.
     * 
     * @param role
     * @return the link which filters with a specific role
     */
    @PublicAPI
    FilterLink hasRole(IRole role);

    /**
     * Filter the users by a specific role.
     * 
     * @param roleName name of the role
     * @return the link which filters with a specific role
     */
    @PublicAPI
    FilterLink hasRole(String roleName);

    /**
     * Filter the users by a specific role including matching roles from referenced application being neither in the role direct
     * nor the application where the user belongs to.
     * 
     * @param role referenced role including supplierGroup
     * @return the link which filters with a specific role
     */
    @PublicAPI
    FilterLink hasRoleAssigned(IRole role);

    /**
     * Filter the users by a specific role including matching roles from referenced application being neither in the role direct
     * nor the application where the user belongs to.
     * 
     * @param roleName name of the role, can be also referenced by application: e.g. {appName:roleName, referencedAppName:roleName}
     * @throws IllegalArgumentException if a role can not be found
     * @return the link which filters with a specific role
     */
    @PublicAPI
    FilterLink hasRoleAssigned(String roleName);

    /**
     * Filter the user by the enabled expression.
     * 
     * @return the filter
     */
    @PublicAPI
    IBoolFilterQuery enabled();

    /**
     * Filter the user by the external expression.
     * 
     * @return the filter
     */
    @PublicAPI
    IBoolFilterQuery external();

    /**
     * Exclude the given sub query. Means that all results except the given sub query will be
     * returned.
     * 
     * @param otherQuery
     * @return this filter query
     */
    @PublicAPI
    FilterQuery not(UserQuery otherQuery);

    /**
     * See {@link UserColumn#Name}
     * 
     * @return the filter
     */
    @PublicAPI
    IStringColumnFilterQuery name();

    /**
     * See {@link UserColumn#FullName}
     * 
     * @return the filter
     */
    @PublicAPI
    IStringColumnFilterQuery fullName();

    /**
     * See {@link UserColumn#SecuritySystemId}
     * 
     * @return the filter
     */
    @PublicAPI
    IIntegerColumnFilterQuery securitySystemId();

    /**
     * See {@link UserColumn#ExternalId}
     *
     * @return filter
     */
    @PublicAPI
    IStringColumnFilterQuery externalId();

    /**
     * See {@link UserColumn#EMailAddress}
     *
     * @return filter
     */
    @PublicAPI
    IStringColumnFilterQuery eMailAddress();

    /**
     * See {@link UserColumn#SecurityMemberId}
     *
     * @return filter
     */
    @PublicAPI
    IStringColumnFilterQuery securityMemberId();

    /**
     * See {@link UserColumn#LastLoginTimestamp}
     * 
     * @return the filter
     */
    @PublicAPI
    IInstantColumnFilterQuery lastLoginTimestamp();
  }

  /**
   * Defines the sub expression for a filter of an element list.
   * 
   */
  @PublicAPI
  public interface IFilterQuery extends IFilterableColumns, IFilterLink {
  }

  /**
   * Filter implementation.
   * 
   */
  @PublicAPI
  public static class FilterQuery extends FilterLink implements IFilterQuery {

    /**
     * The constructor is private, so a FilterQuery is only obtained from where() or from the link
     * methods and, or and andOverall.
     */
    private FilterQuery(UserQuery parentQuery) {
      super(parentQuery);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#hasRole(ch.veltavan.ivy.security.IRole)
     */
    @Override
    public FilterLink hasRole(IRole role) {
      // The parameter check comes before endColumnFilter(), so a rejected argument leaves the
      // builder as it was.
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      UserQueryFilterFactory.hasRole(getQueryBuilder(), role);
      return new FilterLink(this);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#hasRole(java.lang.String)
     */
    @Override
    public FilterLink hasRole(String roleName) {
      // The name is resolved to an IRole first and then follows the same path as hasRole(IRole),
      // including its null check.
      return hasRole(findRole(roleName));
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#hasRoleAssigned(ch.veltavan.ivy.security.IRole)
     */
    @Override
    public FilterLink hasRoleAssigned(IRole role) {
      // The same order as in hasRole: the argument is checked before the builder is touched.
      API.checkParameterNotNull(role, "role");
      endColumnFilter();
      UserQueryFilterFactory.hasRoleAssigned(getQueryBuilder(), role);
      return new FilterLink(this);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#hasRoleAssigned(java.lang.String)
     */
    @Override
    public FilterLink hasRoleAssigned(String roleName) {
      // As with hasRole(String), the name is resolved through findRole before the IRole variant
      // runs.
      return hasRoleAssigned(findRole(roleName));
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#enabled()
     */
    @Override
    public IBoolFilterQuery enabled() {
      // The enabled flag is filtered through its own bool filter stage, with this FilterQuery as
      // parent. The stage returns a FilterLink from is(), isTrue() or isFalse().
      return new BoolFilterQueryEnabled(this);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#external()
     */
    @Override
    public IBoolFilterQuery external() {
      // The external flag works the same way as enabled, through a separate bool filter stage.
      return new BoolFilterQueryExternal(this);
    }

    private IRole findRole(String roleName) {
      API.checkParameterNotNull(roleName, "roleName");
      // Role names can only be resolved while a security context is current. Outside one, the call
      // fails before any filter is written.
      ISecurityContext secContext = ISecurityContext.current();
      if (secContext == null) {
        throw new IllegalStateException("Out of security context scope. Not able to resolve role with name "+roleName);
      }
      // An unknown role name is an IllegalArgumentException, not a filter that matches nobody.
      IRole role = secContext.roles().find(roleName);
      if (role == null) {
        throw new IllegalArgumentException("Role with name "+roleName+" not found");
      }
      return role;
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#not(ch.veltavan.ivy.security.query.UserQuery)
     */
    @Override
    public FilterQuery not(UserQuery otherQuery) {
      endColumnFilter();
      // The other query is turned into a sub expression and wrapped in not.
      getQueryBuilder().not(getFilterForSubExpression(otherQuery));
      // This FilterQuery is returned rather than a new link, and because FilterQuery extends
      // FilterLink the caller can continue with and() or or() straight after not().
      return this;
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#name()
     */
    @Override
    public IStringColumnFilterQuery name() {
      // Each column accessor opens a new filter stage for one column, and that stage must be
      // closed by one of its filter methods.
      return new StringColumnFilterQuery(this, DbUserData.COLUMN_NAME);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#fullName()
     */
    @Override
    public IStringColumnFilterQuery fullName() {
      return new StringColumnFilterQuery(this, DbUserData.COLUMN_FULL_NAME);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#securitySystemId()
     */
    @Override
    public IIntegerColumnFilterQuery securitySystemId() {
      // The security system id gets the integer filter, so callers can pass int or long values and
      // lists of longs.
      return new IntegerColumnFilterQuery(this, DbUserData.COLUMN_SECURITY_SYSTEM_ID);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#externalId()
     */
    @Override
    public IStringColumnFilterQuery externalId() {
      return new StringColumnFilterQuery(this, DbUserData.COLUMN_EXTERNAL_ID);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#eMailAddress()
     */
    @Override
    public IStringColumnFilterQuery eMailAddress() {
      return new StringColumnFilterQuery(this, DbUserData.COLUMN_E_MAIL_ADDRESS);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#securityMemberId()
     */
    @Override
    public IStringColumnFilterQuery securityMemberId() {
      return new StringColumnFilterQuery(this, DbUserData.COLUMN_SECURITY_MEMBER_ID);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterQuery#lastLoginTimestamp()
     */
    @Override
    public IInstantColumnFilterQuery lastLoginTimestamp() {
      // The last login timestamp gets the Instant filter, whose comparisons reject null. isNull()
      // is the way to find users who never logged in.
      return new InstantColumnFilterQuery(this, DbUserData.COLUMN_LAST_LOGIN_TIMESTAMP);
    }
  }

  /**
   * Filter link in order to connect (logically) some filters together
   * 
   */
  @PublicAPI
  public static class FilterLink extends UserQuery implements IFilterLink {

    /**
     * Constructor
     * 
     * @param parentQuery
     */
    public FilterLink(UserQuery parentQuery) {
      super(parentQuery);
    }

    @Override
    public FilterQuery and() {
      // The operator is written to the builder before the next FilterQuery is handed out. The
      // caller must complete it with a condition.
      getQueryBuilder().and();
      startAndOrOperation("and()");
      return new FilterQuery(this);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterLink#and(ch.veltavan.ivy.security.query.UserQuery)
     */
    @Override
    public FilterLink and(UserQuery subQuery) {
      // The sub query is added as a whole expression, and the same link is returned so further
      // and/or calls continue from this point.
      getQueryBuilder().and(getFilterForSubExpression(subQuery));
      return this;
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterLink#andOverall()
     */
    @Override
    public FilterQuery andOverall() {
      // Unlike and(), this operator overrides an earlier or, as the interface describes.
      getQueryBuilder().andOverall();
      startAndOrOperation("andOverall()");
      return new FilterQuery(this);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterLink#andOverall(ch.veltavan.ivy.security.query.UserQuery)
     */
    @Override
    public FilterLink andOverall(UserQuery subQuery) {
      getQueryBuilder().andOverall(getFilterForSubExpression(subQuery));
      return this;
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterLink#or()
     */
    @Override
    public FilterQuery or() {
      // or() writes the operator first, then opens a new FilterQuery for the next condition.
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new FilterQuery(this);
    }
    
    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IFilterLink#or(ch.veltavan.ivy.security.query.UserQuery)
     */
    @Override
    public FilterLink or(UserQuery subQuery) {
      // The sub query is or-ed in as one expression, and this link is returned unchanged.
      getQueryBuilder().or(getFilterForSubExpression(subQuery));
      return this;
    }
  }

  /**
   * Link after a grouped column.
   * 
   */
  @PublicAPI
  public static class GroupByQuery extends UserQuery implements IGroupByQueryColumns {

    GroupByQuery(UserQuery parentQuery) {
      super(parentQuery);
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IGroupByQueryColumns#name()
     */
    @Override
    public GroupByQuery name() {
      // The second argument is the label of the grouped column. According to the interface, the
      // grouped column is the first element of each result entry.
      getQueryBuilder().groupBy(DbUserData.COLUMN_NAME, "Name");
      // The same GroupByQuery is returned, so several columns can be grouped one after the other.
      return this;
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IGroupByQueryColumns#fullName()
     */
    @Override
    public GroupByQuery fullName() {
      getQueryBuilder().groupBy(DbUserData.COLUMN_FULL_NAME, "FullName");
      return this;
    }

    /* (non-Javadoc)
     * @see ch.veltavan.ivy.security.query.UserQuery.IGroupByQueryColumns#securitySystemId()
     */
    @Override
    public GroupByQuery securitySystemId() {
      getQueryBuilder().groupBy(DbUserData.COLUMN_SECURITY_SYSTEM_ID, "SecuritySystemId");
      return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GroupByQuery externalId() {
      getQueryBuilder().groupBy(DbUserData.COLUMN_EXTERNAL_ID, "ExternalId");
      return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GroupByQuery eMailAddress() {
      getQueryBuilder().groupBy(DbUserData.COLUMN_E_MAIL_ADDRESS, "EMailAddress");
      return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GroupByQuery securityMemberId() {
      getQueryBuilder().groupBy(DbUserData.COLUMN_SECURITY_MEMBER_ID, "SecurityMemberId");
      return this;
    }
  }

  /**
   * Columns that are selectable for the {@link GroupByQuery}
   */
  @PublicAPI
  public interface IGroupByQueryColumns {
    /**
     * See {@link UserColumn#Name}
     * 
     * @return the grouped user query
     */
    @PublicAPI
    GroupByQuery name();

    /**
     * See {@link UserColumn#FullName}
     * 
     * @return the grouped user query
     */
    @PublicAPI
    GroupByQuery fullName();

    /**
     * See {@link UserColumn#SecuritySystemId}
     * 
     * @return the grouped user query
     */
    @PublicAPI
    GroupByQuery securitySystemId();

    /**
     * See {@link UserColumn#ExternalId}
     * 
     * @return the grouped user query
     */
    @PublicAPI
    GroupByQuery externalId();

    /**
     * See {@link UserColumn#EMailAddress}
     * 
     * @return the grouped user query
     */
    @PublicAPI
    GroupByQuery eMailAddress();

    /**
     * See {@link UserColumn#SecurityMemberId}
     * 
     * @return the grouped user query
     */
    @Deprecated(forRemoval=true)
    @PublicAPI
    GroupByQuery securityMemberId();
  }

  /**
   * Link after a ordered column.
   */
  @PublicAPI
  public static class OrderByQuery extends UserQuery implements IOrderByQueryColumns {

    OrderByQuery(UserQuery parentQuery) {
      super(parentQuery);
    }

    @Override
    public OrderByColumnQuery name() {
      // Creating the column query already adds an ascending order on name.
      return new OrderByColumnQuery(this, DbUserData.COLUMN_NAME);
    }

    @Override
    public OrderByColumnQuery fullName() {
      return new OrderByColumnQuery(this, DbUserData.COLUMN_FULL_NAME);
    }

    @Override
    public OrderByColumnQuery securitySystemId() {
      return new OrderByColumnQuery(this, DbUserData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public OrderByColumnQuery externalId() {
      return new OrderByColumnQuery(this, DbUserData.COLUMN_EXTERNAL_ID);
    }

    @Override
    public OrderByColumnQuery eMailAddress() {
      return new OrderByColumnQuery(this, DbUserData.COLUMN_E_MAIL_ADDRESS);
    }

    @Override
    public OrderByColumnQuery securityMemberId() {
      return new OrderByColumnQuery(this, DbUserData.COLUMN_SECURITY_MEMBER_ID);
    }

    /**
     * The last login timestamp can be null, so the null-first and null-last variants of
     * OrderByColumnQuery decide where those users end up.
     */
    @Override
    public OrderByColumnQuery lastLoginTimestamp() {
      return new OrderByColumnQuery(this, DbUserData.COLUMN_LAST_LOGIN_TIMESTAMP);
    }
  }

  /**
   * Columns that are selectable for the
   * {@link UserQuery}
   */
  @PublicAPI
  public interface IOrderByQueryColumns {
    /**
     * See {@link UserColumn#Name}
     * 
     * @return the ordered query element
     */
    @PublicAPI
    OrderByColumnQuery name();

    /**
     * See {@link UserColumn#FullName}
     * 
     * @return the ordered query element
     */
    @PublicAPI
    OrderByColumnQuery fullName();

    /**
     * See {@link UserColumn#SecuritySystemId}
     * 
     * @return the ordered string query
     */
    @PublicAPI
    OrderByColumnQuery securitySystemId();

    /**
     * See {@link UserColumn#ExternalId}
     *
     * @return the ordered string query
     */
    @PublicAPI
    OrderByColumnQuery externalId();

    /**
     * See {@link UserColumn#EMailAddress}
     *
     * @return the ordered string query
     */
    @PublicAPI
    OrderByColumnQuery eMailAddress();

    /**
     * See {@link UserColumn#SecurityMemberId}
     *
     * @return the ordered string query
     */
    @PublicAPI
    OrderByColumnQuery securityMemberId();

    /**
     * See {@link UserColumn#LastLoginTimestamp}
     * 
     * @return the ordered nullable timestamp query
     */
    @PublicAPI
    OrderByColumnQuery lastLoginTimestamp();
  }

  /**
   * Query an ordered result of a property of a dataclass in given sort-type
   * 
   */
  @PublicAPI
  public static class OrderByColumnQuery extends OrderByQuery {

    OrderByColumnQuery(UserQuery parentQuery, ColumnName column) {
      super(parentQuery);
      this.column = column;
      // Every column picked for ordering is added ascending at once, before any direction method
      // is called. A caller who stops after name() therefore still gets an ascending order on that
      // column, and each direction method below must first remove this entry.
      getQueryBuilder().orderByAsc(column);
    }

    /**
     * The column is kept so that the direction methods can rebuild the entry after removing the
     * default one.
     */
    private final ColumnName column;

    /**
     * Order the query in ascending order by this column.
     * 
     * @return the query
     */
    @PublicAPI
    public OrderByQuery ascending() {
      // removeLastOrderBy() drops the ascending entry the constructor just added, so the column is
      // not ordered twice. This relies on that entry still being the last one in the builder.
      this.getQueryBuilder().removeLastOrderBy().orderByAsc(column);
      // A fresh OrderByQuery is returned so another column can follow. Calling a direction method
      // again on the same OrderByColumnQuery would remove whatever entry is last at that time.
      return new OrderByQuery(this);
    }

    /**
     * Order the query in ascending order by this column including null before not-null values.
     * 
     * @return the query
     */
    @PublicAPI
    public OrderByQuery ascendingNullFirst() {
      // FieldOrder states the null placement explicitly. For example, three users with last logins
      // 10, null and 5 come back as null, 5, 10.
      var order = FieldOrder.column(column).ascending().nullFirst().toFieldOrder();
      this.getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * Order the query in ascending order by this column including null after not-null values.
     * 
     * @return the query
     */
    @PublicAPI
    public OrderByQuery ascendingNullLast() {
      var order = FieldOrder.column(column).ascending().nullLast().toFieldOrder();
      this.getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * Order the query in descending order by this column.
     * 
     * @return the query
     */
    @PublicAPI
    public OrderByQuery descending() {
      this.getQueryBuilder().removeLastOrderBy().orderByDesc(column);
      return new OrderByQuery(this);
    }

    /**
     * Order the query in descending order by this column including null before not-null values.
     * 
     * @return the query
     */
    @PublicAPI
    public OrderByQuery descendingNullFirst() {
      var order = FieldOrder.column(column).descending().nullFirst().toFieldOrder();
      this.getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }

    /**
     * Order the query in descending order by this column including null after not-null values.
     * 
     * @return the query
     */
    @PublicAPI
    public OrderByQuery descendingNullLast() {
      var order = FieldOrder.column(column).descending().nullLast().toFieldOrder();
      this.getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new OrderByQuery(this);
    }
  }

  @Override
  public String toString() {
    String query = super.toString();
    // Only the text returned by toString() is changed. The "FROM ? " placeholder, including its
    // trailing space, is shown as the IWA_User table so the printed query reads like real SQL.
    return query.replace("FROM ? ", "FROM IWA_User ");
  }

}
