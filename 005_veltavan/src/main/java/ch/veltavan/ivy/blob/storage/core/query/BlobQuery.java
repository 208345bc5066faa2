package ch.veltavan.ivy.blob.storage.core.query;

import ch.veltavan.ivy.blob.storage.core.Blob;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;

import java.util.Date;
import java.util.List;

/**
 * Query for the application persistent object: <code>Blob</code>.
 */
public interface BlobQuery {

  /**
   * Creates a query with no executor attached. BlobQueryExecutor uses it only as its filter.
   */
  static BlobQuery create() {
    return BlobQueryImpl.create();
  }

  /**
   * This creates a BlobQuery with a defined execution that is already filtered for the current security context.
   **/
  static BlobQuery create(IQueryExecutor<Blob> executor) {
    return BlobQueryImpl.create(executor);
  }

  /**
   * Returns this concrete Query as an executor and let you fetch all records or next/previous page
   * depending on your configured filter.
   *
   * @return an read executor with functions like .any or .withPage(p)
   */
  IFluentQueryExecutor<Blob> executor();

  /**
   * Selects the columns to order the result by.
   *
   * @return the columns available for ordering
   */
  BlobQuery.IOrderByQueryColumns orderBy();

  /**
   * Starts the filter part of this query.
   *
   * @return the columns available for filtering
   */
  BlobQuery.IFilterQuery where();

  /**
   * Boolean column filter. No column in IFilterableColumns currently returns this type.
   */
  interface IBoolFilterQuery {

    /**
     * Filter for values where the column is equals to the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink is(boolean value);

    /**
     * Shortcut for is false.
     *
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    default BlobQuery.FilterLink isFalse() {
      return is(false);
    }

    /**
     * Shortcut for is true.
     *
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    default BlobQuery.FilterLink isTrue() {
      return is(true);
    }

  }

  /**
   * Null checks shared by every column filter type.
   */
  interface IColumnFilterQuery {

    /**
     * Filter for values where the column is null.
     *
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isNull();

    /**
     * Filter for values where the column is not null.
     *
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isNotNull();

  }

  /**
   * Filter for createdAt and modifiedAt. Exact equality is deprecated, so match one day as a
   * range: isGreaterOrEqualThan its midnight, then isLowerThan the next midnight.
   */
  interface IDateColumnFilterQuery
      extends BlobQuery.IColumnFilterQuery {

    /**
     * Filter for values where the column is equals to the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     * @deprecated use #isGreaterOrEqualThan(...) or #isLowerOrEqualThan(...) instead
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    BlobQuery.FilterLink isEqual(Date value);

    /**
     * Filter for values where the column is not equals to the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     * @deprecated use #isGreaterOrEqualThan(...) or #isLowerOrEqualThan(...) instead
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    BlobQuery.FilterLink isNotEqual(Date value);

    /**
     * Filter for values where the column is greater than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isGreaterThan(Date value);

    /**
     * Filter for values where the column is greater or equals than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isGreaterOrEqualThan(Date value);

    /**
     * Filter for values where the column is lower than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isLowerThan(Date value);

    /**
     * Filter for values where the column is lower or equals than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isLowerOrEqualThan(Date value);

  }

  /**
   * Number column filter. No column in IFilterableColumns currently returns this type.
   */
  interface INumberColumnFilterQuery
      extends BlobQuery.IPatternColumnFilterQuery {

    /**
     * Filter for values where the column is equals to the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isEqual(Number value);

    /**
     * Filter for values where the column is not equals to the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isNotEqual(Number value);

    /**
     * Filter for values where the column is greater than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isGreaterThan(Number value);

    /**
     * Filter for values where the column is greater or equals than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isGreaterOrEqualThan(Number value);

    /**
     * Filter for values where the column is lower than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isLowerThan(Number value);

    /**
     * Filter for values where the column is lower or equals than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isLowerOrEqualThan(Number value);

  }

  /**
   * Filter for blobId, applicationId, securitySystemId and size. It inherits the pattern filters,
   * so isLike can also be called on these columns. Every comparison has both an int and a long
   * overload.
   */
  interface IIntegerColumnFilterQuery
      extends BlobQuery.IPatternColumnFilterQuery {

    /**
     * Filter for values where the column is equals to the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isEqual(int value);

    /**
     * Filter for values where the column is equals to the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isEqual(long value);

    /**
     * Filter for values where the column is not equals to the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isNotEqual(int value);

    /**
     * Filter for values where the column is not equals to the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isNotEqual(long value);

    /**
     * Filter for values where the column is greater than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isGreaterThan(int value);

    /**
     * Filter for values where the column is greater than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isGreaterThan(long value);

    /**
     * Filter for values where the column is greater or equals than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isGreaterOrEqualThan(int value);

    /**
     * Filter for values where the column is greater or equals than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isGreaterOrEqualThan(long value);

    /**
     * Filter for values where the column is lower than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isLowerThan(int value);

    /**
     * Filter for values where the column is lower than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isLowerThan(long value);

    /**
     * Filter for values where the column is lower or equals than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isLowerOrEqualThan(int value);

    /**
     * Filter for values where the column is lower or equals than the specified value.
     *
     * @param value The value to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isLowerOrEqualThan(long value);

    /**
     * Filter for values where the column is equal one of the specified in the value array.
     *
     * @param value An array or several values to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isIn(long... value);

    /**
     * Filter for values where the column is equal one of the specified in the value list.
     *
     * @param value A list of values to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isIn(List<Long> value);

    /**
     * Filter for values where the column is not equal one of the specified in the value array.
     *
     * @param value An array or several values to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isNotIn(long... value);

    /**
     * Filter for values where the column is not equal one of the specified in the value list.
     *
     * @param value A list of values to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isNotIn(List<Long> value);

  }

  /**
   * and() and or() add to the current level. andOverall() closes everything built so far into one
   * group. For example, a or b, then andOverall and c, reads as (a OR b) AND c.
   */
  interface IFilterLink {

    /**
     * This linkage operator acts as an 'AND' within the current level-stage of the query.
     *
     * @return FilterQuery on which selection of columns, and() or or() and wrapping into an andOverall() can be called
     */
    BlobQuery.FilterQuery and();

    /**
     * This linkage operator acts as an 'AND' within the current level-stage of the query.
     *
     * @return FilterLink on which and() or or() and wrapping into an andOverall() can be called
     */
    BlobQuery.FilterLink and(BlobQuery other);

    /**
     * This linkage operator wraps the current filter into a new query level like 'AND( ... )'.
     *
     * @return FilterQuery on which selection of columns, and() or or() and wrapping into an andOverall() can be called
     */
    BlobQuery.FilterQuery andOverall();

    /**
     * This linkage operator wraps the current filter into a new query level like 'AND( ... )'.
     *
     * @return FilterLink on which and() or or() and wrapping into an andOverall() can be called
     */
    BlobQuery.FilterLink andOverall(BlobQuery other);

    /**
     * This linkage operator acts as an 'OR' within the current level-stage of the query.
     *
     * @return FilterQuery on which selection of columns, and() or or() and wrapping into an andOverall() can be called
     */
    BlobQuery.FilterQuery or();

    /**
     * This linkage operator acts as an 'OR' within the current level-stage of the query.
     *
     * @return FilterLink on which and() or or() and wrapping into an andOverall() can be called
     */
    BlobQuery.FilterLink or(BlobQuery other);

  }

  /**
   * Returned by where() and the link calls, so the caller can either pick a column or link
   * further.
   */
  interface IFilterQuery
      extends BlobQuery.IFilterableColumns, BlobQuery.IFilterLink {

  }

  /**
   * creatorId and modifierId are string columns. blobId, applicationId, securitySystemId and size
   * are integer columns.
   */
  interface IFilterableColumns {

    /**
     * Creates a filter for this query in a 'NOT' expression.
     * 
     * @param query The query to negate.
     * @return the link able filter
     */
    BlobQuery.FilterQuery not(BlobQuery query);

    /**
     * Filter on the uUID column.
     *
     * @return the column filter
     */
    BlobQuery.IStringColumnFilterQuery uUID();

    /**
     * Filter on the blobId column.
     *
     * @return the column filter
     */
    BlobQuery.IIntegerColumnFilterQuery blobId();

    /**
     * Filter on the applicationId column.
     *
     * @return the column filter
     */
    BlobQuery.IIntegerColumnFilterQuery applicationId();

    /**
     * Filter on the securitySystemId column.
     *
     * @return the column filter
     */
    BlobQuery.IIntegerColumnFilterQuery securitySystemId();

    /**
     * Filter on the fileName column.
     *
     * @return the column filter
     */
    BlobQuery.IStringColumnFilterQuery fileName();

    /**
     * Filter on the filePath column.
     *
     * @return the column filter
     */
    BlobQuery.IStringColumnFilterQuery filePath();

    /**
     * Filter on the path column.
     *
     * @return the column filter
     */
    BlobQuery.IStringColumnFilterQuery path();

    /**
     * Filter on the creatorId column.
     *
     * @return the column filter
     */
    BlobQuery.IStringColumnFilterQuery creatorId();

    /**
     * Filter on the createdAt column.
     *
     * @return the column filter
     */
    BlobQuery.IDateColumnFilterQuery createdAt();

    /**
     * Filter on the size column.
     *
     * @return the column filter
     */
    BlobQuery.IIntegerColumnFilterQuery size();

    /**
     * Filter on the modifierId column.
     *
     * @return the column filter
     */
    BlobQuery.IStringColumnFilterQuery modifierId();

    /**
     * Filter on the modifiedAt column.
     *
     * @return the column filter
     */
    BlobQuery.IDateColumnFilterQuery modifiedAt();

    /**
     * Filter on the description column.
     *
     * @return the column filter
     */
    BlobQuery.IStringColumnFilterQuery description();

  }

  /**
   * The same columns as IFilterableColumns, for ordering; not() has no counterpart here.
   */
  interface IOrderByQueryColumns {

    /**
     * Order by the blobId column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery blobId();

    /**
     * Order by the uUID column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery uUID();

    /**
     * Order by the applicationId column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery applicationId();

    /**
     * Order by the securitySystemId column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery securitySystemId();

    /**
     * Order by the fileName column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery fileName();

    /**
     * Order by the filePath column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery filePath();

    /**
     * Order by the path column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery path();

    /**
     * Order by the creatorId column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery creatorId();

    /**
     * Order by the createdAt column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery createdAt();

    /**
     * Order by the size column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery size();

    /**
     * Order by the modifierId column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery modifierId();

    /**
     * Order by the modifiedAt column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery modifiedAt();

    /**
     * Order by the description column.
     *
     * @return the column on which the sort order can be set
     */
    BlobQuery.OrderByColumnQuery description();

  }

  /**
   * Values follow SQL LIKE rules: "%" matches any run of characters, e.g. "docs/%" matches every
   * path under "docs/".
   */
  interface IPatternColumnFilterQuery
      extends BlobQuery.IColumnFilterQuery {

    /**
     * Filter for values where the column matches the specified value. SQL filter rules with % can be used.
     *
     * @param value The value to test for Inclusion
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isLike(String value);

    /**
     * Filter for values where the column matches the specified value ignoring the case sensitivity. SQL filter rules with % can be used.
     *
     * @param value The value to test for Inclusion
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isLikeIgnoreCase(String value);

    /**
     * Filter for values where the column does not match the specified value. SQL filter rules with % can be used.
     *
     * @param value The value to test for Exclusion
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isNotLike(String value);

    /**
     * Filter for values where the column does not match the specified value ignoring the case sensitivity. SQL filter rules with % can be used.
     *
     * @param value The value to test for Exclusion
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isNotLikeIgnoreCase(String value);

  }

  /**
   * The ordering comparisons on strings are deprecated; only equality and pattern filters remain
   * supported.
   */
  interface IStringColumnFilterQuery
      extends BlobQuery.IPatternColumnFilterQuery {

    /**
     * Filter for values where the column is equals to the specified value.
     *
     * @param value The Target to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isEqual(String value);

    /**
     * Filter for values where the column is equals to the specified value ignoring the case.
     *
     * @param value The Target to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isEqualIgnoreCase(String value);

    /**
     * Filter for values where the column is not equals to the specified value.
     *
     * @param value The Target to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isNotEqual(String value);

    /**
     * Filter for values where the column is not equals to the specified value ignoring the case.
     *
     * @param value The Target to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    BlobQuery.FilterLink isNotEqualIgnoreCase(String value);

    /**
     * Filter for values where the column is greater than the specified value.
     *
     * @param value The Target to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    @Deprecated(since = "13.1", forRemoval = true)
    BlobQuery.FilterLink isGreaterThan(String value);

    /**
     * Filter for values where the column is greater or equals than the specified value.
     *
     * @param value The Target to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    @Deprecated(since = "13.1", forRemoval = true)
    BlobQuery.FilterLink isGreaterOrEqualThan(String value);

    /**
     * Filter for values where the column is lower than the specified value.
     *
     * @param value The Target to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    @Deprecated(since = "13.1", forRemoval = true)
    BlobQuery.FilterLink isLowerThan(String value);

    /**
     * Filter for values where the column is lower or equals than the specified value.
     *
     * @param value The Target to test
     * @return FilterLink on which and(), or() or andOverall() can be called
     */
    @Deprecated(since = "13.1", forRemoval = true)
    BlobQuery.FilterLink isLowerOrEqualThan(String value);

  }

  /**
   * Because a FilterLink is itself a BlobQuery, every filter step can be executed, ordered or
   * passed to and(BlobQuery) or or(BlobQuery) as a finished query.
   */
  interface FilterLink
      extends BlobQuery, BlobQuery.IFilterLink {

  }

  /**
   * Both a finished query and a point where a column can be chosen or a link added.
   */
  interface FilterQuery
      extends BlobQuery.FilterLink, BlobQuery.IFilterQuery {

  }

  /**
   * Each direction call returns OrderByQuery, where the next sort column is picked. Columns are
   * applied in the order they are chosen.
   */
  interface OrderByColumnQuery
      extends BlobQuery.OrderByQuery {

    /**
     * Mark the column as ascending sort order.
     * @return the filter on which the next columns have to be selected.
     */
    BlobQuery.OrderByQuery ascending();

    /**
     * Mark the column as ascending sort order with null values first.
     * @return the filter on which the next columns have to be selected.
     */
    BlobQuery.OrderByQuery ascendingNullFirst();

    /**
     * Mark the column as ascending sort order with null values last.
     * @return the filter on which the next columns have to be selected.
     */
    BlobQuery.OrderByQuery ascendingNullLast();

    /**
     * Mark the column as descending sort order.
     * @return the filter on which the next columns have to be selected.
     */
    BlobQuery.OrderByQuery descending();

    /**
     * Mark the column as descending sort order with null values first.
     * @return the filter on which the next columns have to be selected.
     */
    BlobQuery.OrderByQuery descendingNullFirst();

    /**
     * Mark the column as descending sort order with null values last.
     * @return the filter on which the next columns have to be selected.
     */
    BlobQuery.OrderByQuery descendingNullLast();

  }

  /**
   * An OrderByQuery is still a BlobQuery, so where() and executor() stay reachable after ordering.
   */
  interface OrderByQuery
      extends BlobQuery, BlobQuery.IOrderByQueryColumns {

  }


}
