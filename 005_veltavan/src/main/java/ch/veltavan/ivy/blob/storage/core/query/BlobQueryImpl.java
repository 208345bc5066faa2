/*
 * Builds typed, chained queries over blob records. Each step in a chain (where, column choice,
 * operator, and/or link, orderBy, direction) is a new BlobQueryImpl subclass instance created from
 * the step before it through the parent-taking constructor, and it writes its part through
 * getQueryBuilder(). A column filter opens when a column is chosen and closes in the operator,
 * which then writes the condition and returns a FilterLink for further and/or links. Ordering adds
 * an ascending entry as soon as a column is chosen, and a direction method swaps that last entry.
 * executor() binds the finished chain to an executor, and toString() puts the blob table name into
 * the rendered text.
 */
package ch.veltavan.ivy.blob.storage.core.query;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.blob.storage.core.Blob;
import ch.veltavan.ivy.blob.storage.core.db.DbBlobData;
import ch.veltavan.ivy.blob.storage.core.impl.BlobQueryExecutorProvider;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;

import java.util.Date;
import java.util.List;
import java.util.stream.LongStream;

/**
 * Serves as the root query returned by create() and as the base class of every chain step below,
 * so each step is itself a full BlobQuery that can be executed, filtered or ordered further.
 */
public class BlobQueryImpl extends QueryImpl<Blob> implements BlobQuery {

  /**
   * Leaves executor unset, so executor() must fall back to BlobQueryExecutorProvider.
   */
  protected BlobQueryImpl() {
  }

  /**
   * The cast requires the parent to be a QueryImpl subclass, as every step in this file is; any
   * other BlobQuery implementation fails here with ClassCastException.
   */
  public BlobQueryImpl(BlobQuery parentQuery) {
    super((QueryImpl<Blob>) parentQuery);
  }

  public static BlobQuery create() {
    return new BlobQueryImpl();
  }

  /**
   * Stores the executor on the root query; executor() prefers it over the provider lookup.
   */
  public static BlobQuery create(IQueryExecutor<Blob> executor) {
    BlobQueryImpl query = new BlobQueryImpl();
    query.executor = executor;
    return query;
  }

  @Override
  public IFluentQueryExecutor<Blob> executor() {
	// Resolves the executor in two tiers: the stored field first, then a new provider instance on
	// each call, and throws only when both yield null. The stored field is never overwritten by
	// the fallback, so later calls look up the provider again.
	IQueryExecutor<Blob> exec = this.executor;
    if (exec == null) {
    	exec = new BlobQueryExecutorProvider().get();
    	if (exec == null) {
    		throw new IllegalStateException("query must be set up with the method create(IQueryExecutor<Blob> executor) "
    				+ "in order to be executuable");
    	}
    }
    // Wraps the resolved executor together with this exact step, so running it executes the query
    // as built up to this point in the chain.
    return new FluentQueryExecutor<Blob>(exec, this);
  }

  @Override
  public IOrderByQueryColumns orderBy() {
    // The inherited validate() runs before any ordering step is created, so a failure surfaces
    // here and not at a later step.
    this.validate();
    return new OrderByQueryImpl(this);
  }

  @Override
  public IFilterQuery where() {
    this.validate();
    return new FilterQueryImpl(this);
  }

  /**
   * Column chooser for filters. Each method returns a filter typed to its column: blobId,
   * applicationId, securitySystemId and size get integer filters, createdAt and modifiedAt get
   * date filters, and the rest get string filters.
   */
  private static class FilterQueryImpl extends FilterLinkImpl implements FilterQuery {

    private FilterQueryImpl(BlobQuery parentQuery) {
      super(parentQuery);
    }

    @Override
    public FilterQuery not(BlobQuery otherQuery) {
      // Any column filter still open is closed first, so for example where().fileName().not(q)
      // drops the unfinished fileName filter before the negated sub-expression from q is added.
      // Returning this keeps the caller at column choice.
      endColumnFilter();
      getQueryBuilder().not(getFilterForSubExpression((QueryImpl<?>) otherQuery));
      return this;
    }

    @Override
    public IIntegerColumnFilterQuery blobId() {
      return new BlobQueryImpl.IntegerColumnFilterQuery(this, DbBlobData.COLUMN_BLOB_ID);
    }

    @Override
    public IStringColumnFilterQuery uUID() {
      return new BlobQueryImpl.StringColumnFilterQuery(this, DbBlobData.COLUMN_UUID);
    }

    @Override
    public IIntegerColumnFilterQuery applicationId() {
      return new BlobQueryImpl.IntegerColumnFilterQuery(this, DbBlobData.COLUMN_APPLICATION_ID);
    }

    @Override
    public IIntegerColumnFilterQuery securitySystemId() {
      return new BlobQueryImpl.IntegerColumnFilterQuery(this, DbBlobData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public IStringColumnFilterQuery fileName() {
      return new BlobQueryImpl.StringColumnFilterQuery(this, DbBlobData.COLUMN_FILE_NAME);
    }

    @Override
    public IStringColumnFilterQuery filePath() {
      return new BlobQueryImpl.StringColumnFilterQuery(this, DbBlobData.COLUMN_FILE_PATH);
    }

    @Override
    public IStringColumnFilterQuery path() {
      return new BlobQueryImpl.StringColumnFilterQuery(this, DbBlobData.COLUMN_PATH);
    }

    @Override
    public IStringColumnFilterQuery creatorId() {
      return new BlobQueryImpl.StringColumnFilterQuery(this, DbBlobData.COLUMN_CREATOR_ID);
    }

    @Override
    public IDateColumnFilterQuery createdAt() {
      return new BlobQueryImpl.DateColumnFilterQuery(this, DbBlobData.COLUMN_CREATED_AT);
    }

    @Override
    public IIntegerColumnFilterQuery size() {
      return new BlobQueryImpl.IntegerColumnFilterQuery(this, DbBlobData.COLUMN_SIZE);
    }

    @Override
    public IStringColumnFilterQuery modifierId() {
      return new BlobQueryImpl.StringColumnFilterQuery(this, DbBlobData.COLUMN_MODIFIER_ID);
    }

    @Override
    public IDateColumnFilterQuery modifiedAt() {
      return new BlobQueryImpl.DateColumnFilterQuery(this, DbBlobData.COLUMN_MODIFIED_AT);
    }

    @Override
    public IStringColumnFilterQuery description() {
      return new BlobQueryImpl.StringColumnFilterQuery(this, DbBlobData.COLUMN_DESCRIPTION);
    }
  }

  /**
   * Base for all column filters. The column filter is opened in the constructor, so choosing a
   * column alone leaves it open, and every operator below calls endColumnFilter() before it writes
   * its condition.
   */
  private static class ColumnFilterQuery extends BlobQueryImpl implements IColumnFilterQuery {

    private final ColumnName column;

    private ColumnFilterQuery(BlobQuery parentQuery, ColumnName column) {
      super(parentQuery);
      // Opening happens before the field is assigned; startColumnFilter takes the argument
      // directly, so the field is not needed yet.
      startColumnFilter(column);
      this.column = column;
    }

    protected ColumnName getColumn() {
      return column;
    }

    /**
     * Every operator ends the chain here: the returned link is a new step built from this filter,
     * which offers and()/or() next.
     */
    protected FilterLink createFilterLink() {
      return new BlobQueryImpl.FilterLinkImpl(this);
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

  /**
   * Adds LIKE operators. Each one rejects a null pattern through checkParameterNotNull before the
   * column filter is closed or anything is written to the builder.
   */
  private static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery {

    public PatternColumnFilterQuery(BlobQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

    @Override
    public FilterLink isLike(String value) {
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
   * The equal and unequal variants pass the value on without a null check, while the four ordering
   * comparisons reject null first.
   */
  static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery {

    public StringColumnFilterQuery(BlobQuery parentQuery, ColumnName column) {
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
   * Accepts Number, so the int and long overloads of IntegerColumnFilterQuery share one
   * implementation; the LIKE operators come from the superclass.
   */
  private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery {

    private NumberColumnFilterQuery(BlobQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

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
     * Package-private, with no interface override; it is reached only through
     * IntegerColumnFilterQuery.isIn and isNotIn.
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
   * Extends the pattern filter, so isLike and its variants also work on integer columns, while
   * every numeric comparison is delegated to a NumberColumnFilterQuery on the same column.
   */
  static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery {

    private final NumberColumnFilterQuery numberFilter;

    IntegerColumnFilterQuery(BlobQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
      // The delegate is built from the same parent, not from this, so its constructor opens its
      // own column filter. Numeric operators return links from the delegate's chain, while LIKE
      // operators return links from this object's chain.
      this.numberFilter = new NumberColumnFilterQuery(parentQuery, column);
    }

    @Override
    public FilterLink isEqual(int value) {
      // The int argument is boxed to Integer and the long overload below boxes to Long; for
      // example isEqual(5) hands Integer 5 to the Number overload.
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
      // Boxes the varargs into a List<Long> and reuses the list overload; for example isIn(1, 2,
      // 3) becomes [1L, 2L, 3L]. The null check must come first, because LongStream.of(null) would
      // throw a NullPointerException instead.
      return isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      // The raw List.class.cast passes the same List<Long> where List<Number> is expected, without
      // copying or converting the elements; this works because every Long is a Number.
      return numberFilter.isIn(List.class.cast(values));
    }

    @Override
    public FilterLink isNotIn(long... values) {
      API.checkParameterNotNull(values, "values");
      // Same boxing as isIn; for example isNotIn(7) becomes the list [7L].
      return isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
    }

    @Override
    public FilterLink isNotIn(List<Long> values) {
      API.checkParameterNotNull(values, "values");
      return numberFilter.isNotIn(List.class.cast(values));
    }
  }

  /**
   * Extends ColumnFilterQuery directly, so date columns get no LIKE operators. Equal and unequal
   * accept null unchecked, and the ordering comparisons reject null.
   */
  static class DateColumnFilterQuery extends ColumnFilterQuery implements IDateColumnFilterQuery {

    DateColumnFilterQuery(BlobQuery parentQuery, ColumnName column) {
      super(parentQuery, column);
    }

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
   * Follows each completed condition. and(), or() and andOverall() write a connector, then return
   * a fresh column chooser for the next condition. The subquery overloads instead embed another
   * query's whole filter as one sub-expression and return this link for further chaining.
   */
  public static class FilterLinkImpl extends BlobQueryImpl implements FilterLink {

    public FilterLinkImpl(BlobQuery parentQuery) {
      super(parentQuery);
    }

    @Override
    public FilterQuery and() {
      getQueryBuilder().and();
      // Receives the calling method's name as a string; the connector is written to the builder
      // first.
      startAndOrOperation("and()");
      return new BlobQueryImpl.FilterQueryImpl(this);
    }

    @Override
    public FilterLink and(BlobQuery subQuery) {
      // The subquery must be a QueryImpl; its filter is taken as one sub-expression, so for
      // example and(q) with q = a OR b keeps a OR b grouped.
      getQueryBuilder().and(getFilterForSubExpression((QueryImpl<?>) subQuery));
      return this;
    }

    @Override
    public FilterQuery andOverall() {
      getQueryBuilder().andOverall();
      startAndOrOperation("andOverall()");
      return new BlobQueryImpl.FilterQueryImpl(this);
    }

    @Override
    public FilterLink andOverall(BlobQuery subQuery) {
      getQueryBuilder().andOverall(getFilterForSubExpression((QueryImpl<?>) subQuery));
      return this;
    }

    @Override
    public FilterQuery or() {
      getQueryBuilder().or();
      startAndOrOperation("or()");
      return new BlobQueryImpl.FilterQueryImpl(this);
    }

    @Override
    public FilterLink or(BlobQuery subQuery) {
      getQueryBuilder().or(getFilterForSubExpression((QueryImpl<?>) subQuery));
      return this;
    }
  }

  /**
   * Column chooser for ordering; each method appends one order entry for its DbBlobData column.
   */
  private static class OrderByQueryImpl extends BlobQueryImpl implements OrderByQuery {

    OrderByQueryImpl(BlobQuery parentQuery) {
      super(parentQuery);
    }

    @Override
    public OrderByColumnQuery blobId() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_BLOB_ID);
    }

    @Override
    public OrderByColumnQuery uUID() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_UUID);
    }

    @Override
    public OrderByColumnQuery applicationId() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_APPLICATION_ID);
    }

    @Override
    public OrderByColumnQuery securitySystemId() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_SECURITY_SYSTEM_ID);
    }

    @Override
    public OrderByColumnQuery fileName() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_FILE_NAME);
    }

    @Override
    public OrderByColumnQuery filePath() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_FILE_PATH);
    }

    @Override
    public OrderByColumnQuery path() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_PATH);
    }

    @Override
    public OrderByColumnQuery creatorId() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_CREATOR_ID);
    }

    @Override
    public OrderByColumnQuery createdAt() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_CREATED_AT);
    }

    @Override
    public OrderByColumnQuery size() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_SIZE);
    }

    @Override
    public OrderByColumnQuery modifierId() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_MODIFIER_ID);
    }

    @Override
    public OrderByColumnQuery modifiedAt() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_MODIFIED_AT);
    }

    @Override
    public OrderByColumnQuery description() {
      return new BlobQueryImpl.OrderByColumnQueryImpl(this, DbBlobData.COLUMN_DESCRIPTION);
    }
  }

  /**
   * Extends the chooser, so after picking a column the caller may pick another column at once and
   * keep the default ascending entry, for example orderBy().fileName().size().
   */
  static class OrderByColumnQueryImpl extends OrderByQueryImpl implements OrderByColumnQuery {

    private final ColumnName column;

    OrderByColumnQueryImpl(BlobQuery parentQuery, ColumnName column) {
      super(parentQuery);
      this.column = column;
      // The default ascending entry is added here, so orderBy().fileName() sorts ascending even
      // when no direction method is called.
      getQueryBuilder().orderByAsc(column);
    }

    @Override
    public OrderByQuery ascending() {
      // Each direction method replaces the entry added in the constructor, so it relies on that
      // entry being the last one. For example, orderBy().fileName().descending() adds ASC
      // fileName, removes it, then adds DESC fileName, which leaves exactly one entry for the
      // column.
      getQueryBuilder().removeLastOrderBy().orderByAsc(column);
      return new BlobQueryImpl.OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullFirst() {
      // A FieldOrder is built here because only it can carry explicit null placement; the plain
      // orderByAsc/orderByDesc calls carry none.
      FieldOrder order = FieldOrder.column(column).ascending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new BlobQueryImpl.OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery ascendingNullLast() {
      FieldOrder order = FieldOrder.column(column).ascending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new BlobQueryImpl.OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descending() {
      getQueryBuilder().removeLastOrderBy().orderByDesc(column);
      return new BlobQueryImpl.OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullFirst() {
      FieldOrder order = FieldOrder.column(column).descending().nullFirst().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new BlobQueryImpl.OrderByQueryImpl(this);
    }

    @Override
    public OrderByQuery descendingNullLast() {
      FieldOrder order = FieldOrder.column(column).descending().nullLast().toFieldOrder();
      getQueryBuilder().removeLastOrderBy().orderBy(order);
      return new BlobQueryImpl.OrderByQueryImpl(this);
    }
  }

  /**
   * {@inheritDoc}
   * The table placeholder is replaced by the blob table name.
   */
  @Override
  public String toString() {
	  // Replaces every literal "FROM ? " in the inherited text with the blob table name. The
	  // trailing space limits the match to that exact table placeholder, so other "?" parameters
	  // stay untouched.
	  return super.toString().replace("FROM ? ", "FROM IWA_Blob ");
  }
}
