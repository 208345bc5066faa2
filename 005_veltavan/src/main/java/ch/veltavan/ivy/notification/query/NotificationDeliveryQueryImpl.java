/*
 * Builds fluent, typed queries over notification delivery records, wiring each step of the chain
 * to a new query object constructed from the previous one. A chain starts with where() or
 * orderBy() on a created query. Choosing a column yields a typed filter whose constructor opens a
 * column filter; applying an operator closes it, adds the condition to the query builder, and
 * returns a link for and()/or() joins. Ordering adds an ascending sort when a column is chosen and
 * swaps it out when a direction is picked. Filters and sorts on the creation time, and filters on
 * the security system id, left-join the notification table under one fixed alias. Execution goes
 * through executor(), which falls back to a provider when no executor was given at creation.
 */
package ch.veltavan.ivy.notification.query;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.notification.delivery.DeliveryState;
import ch.veltavan.ivy.notification.delivery.NotificationDelivery;
import ch.veltavan.ivy.notification.delivery.query.impl.NotificationDeliveryQueryExecutorProvider;
import ch.veltavan.ivy.notification.internal.db.DbNotificationData;
import ch.veltavan.ivy.notification.internal.db.DbNotificationDeliveryData;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;

import java.util.Date;
import java.util.List;
import java.util.stream.LongStream;

public class NotificationDeliveryQueryImpl extends QueryImpl<NotificationDelivery> implements NotificationDeliveryQuery
{
	/**
	 * Used by both create methods; the resulting query has no parent query.
	 */
	protected NotificationDeliveryQueryImpl()
	{
		super();
	}

	/**
	 * Every nested builder class passes its predecessor through here; the cast throws
	 * ClassCastException unless the argument is a QueryImpl of NotificationDelivery at runtime.
	 */
	public NotificationDeliveryQueryImpl(NotificationDeliveryQuery parentQuery)
	{
		super((QueryImpl<NotificationDelivery>) parentQuery);
	}

	/**
	 * Creates a new NotificationDelivery query instance without any column or operator configured.<br>
	 * Use {@link #create(IQueryExecutor)} to get an initialized query instance.
	 * 
	 * @return A new query with no configuration.
	 */
	public static NotificationDeliveryQuery create()
	{
		return new NotificationDeliveryQueryImpl();
	}

	/**
	 * Creates a new NotificationDelivery query instance and connects it to the executor.<br>
	 * To fetch the NotificationDeliveries from a query use a executor after you configured all filters and orderings of your query.
	 * 
	 * @param executor used for the query. Which is a persistent storage like a database or mock data.
	 * @return a new NotificationDelivery query.
	 */
	public static NotificationDeliveryQuery create(IQueryExecutor<NotificationDelivery> executor)
	{
		NotificationDeliveryQueryImpl query = new NotificationDeliveryQueryImpl();
		// The executor field is inherited from QueryImpl and is assigned directly, without a null
		// check; a null here defers the choice to executor().
		query.executor = executor;

		return query;
	}

	@Override
	public IFluentQueryExecutor<NotificationDelivery> executor()
	{
		// Prefers the executor given to create(IQueryExecutor); otherwise it asks a new provider
		// instance, and only if that also yields null does it throw. Each call wraps the chosen
		// executor and this query in a new FluentQueryExecutor.
		IQueryExecutor<NotificationDelivery> exec = executor;
		if (exec == null)
		{
			exec = new NotificationDeliveryQueryExecutorProvider().get();
			if (exec == null)
			{
				throw new IllegalStateException("query must be set up with the method create(IQueryExecutor<NotificationDelivery> executor) in order to be executuable");
			}
		}
		return new FluentQueryExecutor<NotificationDelivery>(exec, this);
	}

	@Override
	public IOrderByQueryColumns orderBy()
	{
		// Validation runs before any ordering objects are created; what it checks is defined in
		// QueryImpl.
		this.validate();
		return new OrderByQueryImpl(this);
	}

	@Override
	public IFilterQuery where()
	{
		this.validate();
		// Same validation as orderBy(), run before the first filter column can be chosen.
		return new FilterQueryImpl(this);
	}

	/**
	 * FilterQuery:
	 * <ul>
	 *  <li> where()
	 *  <li> and()
	 *  <li> or()
	 * </ul>
	 */
	private static class FilterQueryImpl extends FilterLinkImpl implements FilterQuery
	{

		/**
		 * Entry point for choosing a filter column; each column method returns a typed filter
		 * built on this object, and that filter's constructor opens the column filter.
		 */
		private FilterQueryImpl(NotificationDeliveryQuery parentQuery)
		{
			super(parentQuery);
		}

		@Override
		public IIntegerColumnFilterQuery securitySystemId()
		{
			// The security system id is read from the notification table, so the delivery rows are
			// left-joined on notification id and the column is qualified with the join alias
			// rather than taken from DbNotificationDeliveryData.
			String alias = joinNotificationTable();
			return new IntegerColumnFilterQuery(this, new ColumnName(alias, DbNotificationData.COLUMN_SECURITY_SYSTEM_ID.getName()));
		}

		@Override
		public IDateColumnFilterQuery createdAt()
		{
			String alias = joinNotificationTable();
			return new DateColumnFilterQuery(this, new ColumnName(alias, DbNotificationData.COLUMN_CREATED_AT.getName()));
		}

		/**
		 * Calls leftJoin on every invocation, so createdAt() and securitySystemId() each request
		 * the join; the alias literal is the same one OrderByQueryImpl.createdAt uses.
		 */
		private String joinNotificationTable()
		{
			String joinTableAlias = "JoinIWA_Notification";
			this.getQueryBuilder().leftJoin(DbNotificationDeliveryData.COLUMN_NOTIFICATION_ID, DbNotificationData.COLUMN_NOTIFICATION_ID, joinTableAlias);
			return joinTableAlias;
		}

		@Override
		public NotificationDeliveryQuery.FilterQuery not(NotificationDeliveryQuery query)
		{
			// Any open column filter is closed first so the negated subexpression is not mixed
			// into it; returning this lets the caller go on choosing a column.
			this.endColumnFilter();
			this.getQueryBuilder().not(this.getFilterForSubExpression((QueryImpl<?>) query));
			return this;
		}

		@Override
		public IStringColumnFilterQuery notificationDeliveryId()
		{
			// Delivery-table columns are passed as their ColumnName constants directly, with no
			// join and no alias.
			return new StringColumnFilterQuery(this, DbNotificationDeliveryData.COLUMN_NOTIFICATION_DELIVERY_ID);
		}

		@Override
		public IStringColumnFilterQuery notificationId()
		{
			return new StringColumnFilterQuery(this, DbNotificationDeliveryData.COLUMN_NOTIFICATION_ID);
		}

		@Override
		public IStringColumnFilterQuery channel()
		{
			return new StringColumnFilterQuery(this, DbNotificationDeliveryData.COLUMN_CHANNEL);
		}

		@Override
		public IStringColumnFilterQuery receiverId()
		{
			return new StringColumnFilterQuery(this, DbNotificationDeliveryData.COLUMN_RECEIVER_ID);
		}

		@Override
		public IDateColumnFilterQuery deliveredAt()
		{
			return new DateColumnFilterQuery(this, DbNotificationDeliveryData.COLUMN_DELIVERED_AT);
		}

		@Override
		public IDateColumnFilterQuery readAt()
		{
			return new DateColumnFilterQuery(this, DbNotificationDeliveryData.COLUMN_READ_AT);
		}

		@Override
		public IBooleanColumnFilterQuery hide()
		{
			return new BooleanColumnFilterQuery(this, DbNotificationDeliveryData.COLUMN_HIDE);
		}

		@Override
		public IDeliveryStateFilterQuery deliveryState()
		{
			// Delivery state gets its own filter type because the stored value is the state's
			// intValue(), not the enum itself.
			return new DeliveryStateFilterQuery(this, DbNotificationDeliveryData.COLUMN_DELIVERY_STATE);
		}

		@Override
		public IStringColumnFilterQuery error()
		{
			return new StringColumnFilterQuery(this, DbNotificationDeliveryData.COLUMN_ERROR);
		}

		@Override
		public IDateColumnFilterQuery errorTimeoutTimestamp()
		{
			return new DateColumnFilterQuery(this, DbNotificationDeliveryData.COLUMN_ERROR_TIMEOUT_TIMESTAMP);
		}

		@Override
		public IIntegerColumnFilterQuery numberOfErrors()
		{
			// The error count is filtered through the integer filter, which accepts int and long
			// arguments as well as IN lists.
			return new IntegerColumnFilterQuery(this, DbNotificationDeliveryData.COLUMN_NUMBER_OF_ERRORS);
		}
	}

	/**
	 * Shared base of the typed column filters. Construction opens a column filter for the given
	 * column; each operator closes it, adds one condition, and returns a fresh FilterLink so the
	 * chain continues from the state that now holds that condition.
	 */
	private static class ColumnFilterQuery extends NotificationDeliveryQueryImpl implements IColumnFilterQuery
	{
		private final ColumnName column;

		private ColumnFilterQuery(NotificationDeliveryQuery parentQuery, ColumnName column)
		{
			super(parentQuery);
			// The column filter is opened while the object is still being built, so merely
			// choosing a column already changes the builder state before any operator is called.
			this.startColumnFilter(column);
			this.column = column;
		}

		protected ColumnName getColumn()
		{
			return this.column;
		}

		/**
		 * Wrapping this, rather than the parent, makes the next and()/or() see the condition that
		 * was just added.
		 */
		protected FilterLink createFilterLink()
		{
			return new FilterLinkImpl(this);
		}

		@Override
		public FilterLink isNull()
		{
			// endColumnFilter is always called before the condition is added; the null checks are
			// the only steps some operators run before it.
			this.endColumnFilter();
			this.getQueryBuilder().isNull(this.getColumn());
			return createFilterLink();
		}

		@Override
		public FilterLink isNotNull()
		{
			this.endColumnFilter();
			this.getQueryBuilder().isNotNull(this.getColumn());
			return createFilterLink();
		}
	}

	private static class DeliveryStateFilterQuery extends ColumnFilterQuery implements IDeliveryStateFilterQuery
	{
		private DeliveryStateFilterQuery(NotificationDeliveryQuery parentQuery, ColumnName column)
		{
			super(parentQuery, column);
		}

		@Override
		public FilterLink isEqual(DeliveryState value)
		{
			this.endColumnFilter();
			// A null state is passed on as a null comparison value; any other state is compared as
			// the Integer from its intValue().
			this.getQueryBuilder().equal(this.getColumn(), value == null ? null : Integer.valueOf(value.intValue()));
			return createFilterLink();
		}

		@Override
		public FilterLink isNotEqual(DeliveryState value)
		{
			this.endColumnFilter();
			// Same conversion as isEqual, so a null argument reaches unequal as null rather than
			// failing.
			this.getQueryBuilder().unequal(this.getColumn(), value == null ? null : Integer.valueOf(value.intValue()));
			return createFilterLink();
		}
	}

	/**
	 * Adds LIKE-style operators. Each checks for a null pattern before closing the column filter,
	 * so a rejected call leaves the filter open and adds no condition.
	 */
	private static class PatternColumnFilterQuery extends ColumnFilterQuery implements IPatternColumnFilterQuery
	{
		public PatternColumnFilterQuery(NotificationDeliveryQuery parentQuery, ColumnName column)
		{
			super(parentQuery, column);
		}

		@Override
		public FilterLink isLike(String value)
		{
			// Null patterns are rejected here by name with "value"; empty strings are not checked
			// and go straight to the builder.
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().like(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isLikeIgnoreCase(String value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().likeIgnoreCase(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isNotLike(String value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().notLike(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isNotLikeIgnoreCase(String value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().notLikeIgnoreCase(this.getColumn(), value);
			return createFilterLink();
		}
	}

	/**
	 * Equality and inequality accept null and pass it to the builder unchanged, while the four
	 * ordering comparisons reject null before the column filter is closed.
	 */
	static class StringColumnFilterQuery extends PatternColumnFilterQuery implements IStringColumnFilterQuery
	{
		public StringColumnFilterQuery(NotificationDeliveryQuery parentQuery, ColumnName column)
		{
			super(parentQuery, column);
		}

		@Override
		public FilterLink isEqual(String value)
		{
			this.endColumnFilter();
			this.getQueryBuilder().equal(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isEqualIgnoreCase(String value)
		{
			this.endColumnFilter();
			this.getQueryBuilder().equalIgnoreCase(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isNotEqual(String value)
		{
			this.endColumnFilter();
			this.getQueryBuilder().unequal(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isNotEqualIgnoreCase(String value)
		{
			this.endColumnFilter();
			this.getQueryBuilder().unequalIgnoreCase(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isGreaterThan(String value)
		{
			// Strings are compared as given; the order of the comparison is left to the builder
			// and the database.
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().greaterThan(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isGreaterOrEqualThan(String value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().greaterOrEqualThan(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isLowerThan(String value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().lowerThan(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isLowerOrEqualThan(String value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().lowerOrEqualThan(this.getColumn(), value);
			return createFilterLink();
		}
	}

	private static class NumberColumnFilterQuery extends PatternColumnFilterQuery implements INumberColumnFilterQuery
	{
		private NumberColumnFilterQuery(NotificationDeliveryQuery parentQuery, ColumnName column)
		{
			super(parentQuery, column);
		}

		@Override
		public FilterLink isEqual(Number value)
		{
			this.endColumnFilter();
			// Accepts null, like the string and date equality operators; only the range
			// comparisons and IN lists are null-checked.
			this.getQueryBuilder().equal(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isNotEqual(Number value)
		{
			this.endColumnFilter();
			this.getQueryBuilder().unequal(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isGreaterThan(Number value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().greaterThan(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isGreaterOrEqualThan(Number value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().greaterOrEqualThan(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isLowerThan(Number value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().lowerThan(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isLowerOrEqualThan(Number value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().lowerOrEqualThan(this.getColumn(), value);
			return createFilterLink();
		}

		FilterLink isIn(List<Number> values)
		{
			API.checkParameterNotNull(values, "values");
			this.endColumnFilter();
			// The list is handed to the builder as is; an empty list is not rejected here.
			this.getQueryBuilder().in(this.getColumn(), values);
			return createFilterLink();
		}

		FilterLink isNotIn(List<Number> values)
		{
			API.checkParameterNotNull(values, "values");
			this.endColumnFilter();
			this.getQueryBuilder().notIn(this.getColumn(), values);
			return createFilterLink();
		}
	}

	static class IntegerColumnFilterQuery extends PatternColumnFilterQuery implements IIntegerColumnFilterQuery
	{
		/**
		 * Built on the same parent query and column as this object, so both constructors open a
		 * column filter; numeric operators run on the delegate, and the FilterLink they return
		 * wraps the delegate, not this object.
		 */
		private final NumberColumnFilterQuery numberFilter;

		IntegerColumnFilterQuery(NotificationDeliveryQuery parentQuery, ColumnName column)
		{
			super(parentQuery, column);
			this.numberFilter = new NumberColumnFilterQuery(parentQuery, column);
		}

		@Override
		public FilterLink isEqual(int value)
		{
			// The int is boxed to Integer and widened to Number by the call; the long overloads
			// pass a Long the same way.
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
			// Converts the varargs to a List of Long; for example, isIn(3, 7) becomes the list
			// [3L, 7L] and goes through isIn(List). The null check comes first so a null array
			// fails with the parameter name instead of inside LongStream.of.
			return this.isIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
		}

		@Override
		public FilterLink isIn(List<Long> values)
		{
			API.checkParameterNotNull(values, "values");
			// The double cast reinterprets the same list as a list of Number without copying it;
			// the delegate then null-checks it again and passes it to the builder.
			return this.numberFilter.isIn((List<Number>) (List<?>) values);
		}

		@Override
		public FilterLink isNotIn(long... values)
		{
			API.checkParameterNotNull(values, "values");
			// Same conversion as isIn(long...), but routed to the NOT IN operator.
			return this.isNotIn(LongStream.of(values).mapToObj(Long::valueOf).toList());
		}

		@Override
		public FilterLink isNotIn(List<Long> values)
		{
			API.checkParameterNotNull(values, "values");
			return this.numberFilter.isNotIn((List<Number>) (List<?>) values);
		}
	}

	/**
	 * Date equality passes null through to the builder, while the range comparisons reject a null
	 * date before closing the column filter.
	 */
	static class DateColumnFilterQuery extends ColumnFilterQuery implements IDateColumnFilterQuery
	{
		DateColumnFilterQuery(NotificationDeliveryQuery parentQuery, ColumnName column)
		{
			super(parentQuery, column);
		}

		@Override
		public FilterLink isEqual(Date value)
		{
			this.endColumnFilter();
			this.getQueryBuilder().equal(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isNotEqual(Date value)
		{
			this.endColumnFilter();
			this.getQueryBuilder().unequal(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isGreaterThan(Date value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().greaterThan(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isGreaterOrEqualThan(Date value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().greaterOrEqualThan(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isLowerThan(Date value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().lowerThan(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isLowerOrEqualThan(Date value)
		{
			API.checkParameterNotNull(value, "value");
			this.endColumnFilter();
			this.getQueryBuilder().lowerOrEqualThan(this.getColumn(), value);
			return createFilterLink();
		}
	}

	/**
	 * Boolean equality accepts a null Boolean and passes it on unchanged; there are no range or
	 * pattern operators for this type.
	 */
	private static class BooleanColumnFilterQuery extends ColumnFilterQuery implements IBooleanColumnFilterQuery
	{
		private BooleanColumnFilterQuery(NotificationDeliveryQuery parentQuery, ColumnName column)
		{
			super(parentQuery, column);
		}

		@Override
		public FilterLink isEqual(Boolean value)
		{
			this.endColumnFilter();
			this.getQueryBuilder().equal(this.getColumn(), value);
			return createFilterLink();
		}

		@Override
		public FilterLink isNotEqual(Boolean value)
		{
			this.endColumnFilter();
			this.getQueryBuilder().unequal(this.getColumn(), value);
			return createFilterLink();
		}
	}

	/**
	 * FilterLink:
	 * <ul>
	 *  <li> and()
	 *  <li> or()
	 * </ul>
	 */
	public static class FilterLinkImpl extends NotificationDeliveryQueryImpl implements FilterLink
	{
		public FilterLinkImpl(NotificationDeliveryQuery parentQuery)
		{
			super(parentQuery);
		}

		@Override
		public FilterQuery and()
		{
			// The connective goes to the builder before startAndOrOperation records the call name;
			// the new FilterQueryImpl then wraps this link so the next column filter follows the
			// connective.
			this.getQueryBuilder().and();
			this.startAndOrOperation("and()");
			return new FilterQueryImpl(this);
		}

		@Override
		public NotificationDeliveryQuery.FilterLink and(NotificationDeliveryQuery query)
		{
			// Takes the filter out of the other query as one subexpression; that query must be a
			// QueryImpl instance or the cast fails.
			this.getQueryBuilder().and(this.getFilterForSubExpression((QueryImpl<?>) query));
			return this;
		}

		@Override
		public FilterQuery andOverall()
		{
			// Uses the builder's andOverall connective, which is distinct from and(); the effect
			// on grouping is decided by the builder.
			this.getQueryBuilder().andOverall();
			this.startAndOrOperation("andOverall()");
			return new FilterQueryImpl(this);
		}

		@Override
		public NotificationDeliveryQuery.FilterLink andOverall(NotificationDeliveryQuery query)
		{
			this.getQueryBuilder().andOverall(this.getFilterForSubExpression((QueryImpl<?>) query));
			return this;
		}

		@Override
		public FilterQuery or()
		{
			this.getQueryBuilder().or();
			this.startAndOrOperation("or()");
			return new FilterQueryImpl(this);
		}

		@Override
		public NotificationDeliveryQuery.FilterLink or(NotificationDeliveryQuery query)
		{
			this.getQueryBuilder().or(this.getFilterForSubExpression((QueryImpl<?>) query));
			return this;
		}
	}

	/**
	 * Choosing a column here creates an OrderByColumnQueryImpl whose constructor already adds an
	 * ascending sort, so a column without a direction call sorts ascending.
	 */
	private static class OrderByQueryImpl extends NotificationDeliveryQueryImpl implements OrderByQuery
	{
		OrderByQueryImpl(NotificationDeliveryQuery parentQuery)
		{
			super(parentQuery);
		}

		@Override
		public OrderByColumnQuery createdAt()
		{
			// The creation time is on the notification table, so delivery rows are left-joined
			// under the same alias the filter side uses, and the sort column is qualified with it.
			String joinTableAlias = "JoinIWA_Notification";
			this.getQueryBuilder().leftJoin(DbNotificationDeliveryData.COLUMN_NOTIFICATION_ID, DbNotificationData.COLUMN_NOTIFICATION_ID, joinTableAlias);
			return new OrderByColumnQueryImpl(this, new ColumnName(joinTableAlias, DbNotificationData.COLUMN_CREATED_AT.getName()));
		}

		@Override
		public OrderByColumnQuery notificationDeliveryId()
		{
			return new OrderByColumnQueryImpl(this, DbNotificationDeliveryData.COLUMN_NOTIFICATION_DELIVERY_ID);
		}

		@Override
		public OrderByColumnQuery notificationId()
		{
			return new OrderByColumnQueryImpl(this, DbNotificationDeliveryData.COLUMN_NOTIFICATION_ID);
		}

		@Override
		public OrderByColumnQuery channel()
		{
			return new OrderByColumnQueryImpl(this, DbNotificationDeliveryData.COLUMN_CHANNEL);
		}

		@Override
		public OrderByColumnQuery receiverId()
		{
			return new OrderByColumnQueryImpl(this, DbNotificationDeliveryData.COLUMN_RECEIVER_ID);
		}

		@Override
		public OrderByColumnQuery deliveredAt()
		{
			return new OrderByColumnQueryImpl(this, DbNotificationDeliveryData.COLUMN_DELIVERED_AT);
		}

		@Override
		public OrderByColumnQuery readAt()
		{
			return new OrderByColumnQueryImpl(this, DbNotificationDeliveryData.COLUMN_READ_AT);
		}

		@Override
		public OrderByColumnQuery hide()
		{
			// Sorting by the hide flag uses its delivery-table column directly, like the other
			// plain columns here.
			return new OrderByColumnQueryImpl(this, DbNotificationDeliveryData.COLUMN_HIDE);
		}

		@Override
		public OrderByColumnQuery deliveryState()
		{
			return new OrderByColumnQueryImpl(this, DbNotificationDeliveryData.COLUMN_DELIVERY_STATE);
		}

		@Override
		public OrderByColumnQuery error()
		{
			return new OrderByColumnQueryImpl(this, DbNotificationDeliveryData.COLUMN_ERROR);
		}

		@Override
		public OrderByColumnQuery errorTimeoutTimestamp()
		{
			return new OrderByColumnQueryImpl(this, DbNotificationDeliveryData.COLUMN_ERROR_TIMEOUT_TIMESTAMP);
		}

		@Override
		public OrderByColumnQuery numberOfErrors()
		{
			return new OrderByColumnQueryImpl(this, DbNotificationDeliveryData.COLUMN_NUMBER_OF_ERRORS);
		}
	}

	/**
	 * Extends OrderByQueryImpl so another column can be chosen right after this one, which leaves
	 * this column at its default ascending sort.
	 */
	static class OrderByColumnQueryImpl extends OrderByQueryImpl implements OrderByColumnQuery
	{
		private final ColumnName column;

		OrderByColumnQueryImpl(NotificationDeliveryQuery parentQuery, ColumnName column)
		{
			super(parentQuery);
			this.column = column;
			// The ascending default is added at construction; every direction method depends on
			// this entry being the last one in the builder.
			this.getQueryBuilder().orderByAsc(column);
		}

		@Override
		public OrderByQuery ascending()
		{
			// Each direction method drops the last order entry and adds its own; for example,
			// orderBy().channel().descending() first adds channel ascending, then replaces it with
			// channel descending.
			this.getQueryBuilder().removeLastOrderBy().orderByAsc(column);
			return new OrderByQueryImpl(this);
		}

		@Override
		public OrderByQuery ascendingNullFirst()
		{
			// Null placement needs a FieldOrder built from the column, since orderByAsc and
			// orderByDesc take no null-ordering option.
			FieldOrder order = FieldOrder.column(column).ascending().nullFirst().toFieldOrder();
			this.getQueryBuilder().removeLastOrderBy().orderBy(order);
			return new OrderByQueryImpl(this);
		}

		@Override
		public OrderByQuery ascendingNullLast()
		{
			FieldOrder order = FieldOrder.column(column).ascending().nullLast().toFieldOrder();
			this.getQueryBuilder().removeLastOrderBy().orderBy(order);
			return new OrderByQueryImpl(this);
		}

		@Override
		public OrderByQuery descending()
		{
			// Same replace-last pattern as ascending(), producing a descending sort on this
			// column.
			this.getQueryBuilder().removeLastOrderBy().orderByDesc(column);
			return new OrderByQueryImpl(this);
		}

		@Override
		public OrderByQuery descendingNullFirst()
		{
			FieldOrder order = FieldOrder.column(column).descending().nullFirst().toFieldOrder();
			this.getQueryBuilder().removeLastOrderBy().orderBy(order);
			return new OrderByQueryImpl(this);
		}

		@Override
		public OrderByQuery descendingNullLast()
		{
			FieldOrder order = FieldOrder.column(column).descending().nullLast().toFieldOrder();
			this.getQueryBuilder().removeLastOrderBy().orderBy(order);
			return new OrderByQueryImpl(this);
		}
	}

	@Override
	public String toString()
	{
		// String.replace changes every occurrence of the text "FROM ? " in the inherited output to
		// name the delivery table; if that text is absent, the output is returned unchanged.
		return super.toString().replace("FROM ? ", "FROM IWA_NotificationDelivery ");
	}
}
