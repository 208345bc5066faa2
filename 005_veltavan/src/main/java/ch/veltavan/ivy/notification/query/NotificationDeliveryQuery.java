/*
 * Declares the fluent query API for notification deliveries as typed interfaces whose return types
 * decide which call may come next. A query starts at create(), and where() opens a filter that
 * offers columns and links. Each column condition returns a FilterLink, which is itself a query,
 * so the chain can end in executor() or go on with and() or or(). orderBy() offers sort columns
 * whose direction methods return OrderByQuery, again both a query and a column chooser, so more
 * sort keys can follow. Building and running the query is left to NotificationDeliveryQueryImpl.
 */
package ch.veltavan.ivy.notification.query;

import ch.veltavan.ivy.notification.delivery.DeliveryState;
import ch.veltavan.ivy.notification.delivery.NotificationDelivery;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;

import java.util.Date;
import java.util.List;

/**
 * Query for notification delivery objects.
 *
 * Query can be executed e.g. with {@link #executor()}.
 *
 * <code><pre>
 *  NotificationDeliveryQuery.create()
 *      .where().securitySystemId().isEqual(1)
 *          .and().createdAt().isLowerOrEqualThan(new Date())
 *      .orderBy().createdAt().ascendingNullFirst()
 *          .notificationDeliveryId().descending()
 *      .executor().results();
 * </pre></code>
 */
public interface NotificationDeliveryQuery {

  static NotificationDeliveryQuery create() {
    return NotificationDeliveryQueryImpl.create();
  }

  /**
   * Builds the query around the given executor, so results come from that executor when executor()
   * is used.
   */
  static NotificationDeliveryQuery create(IQueryExecutor<NotificationDelivery> queryExecutor) {
    return NotificationDeliveryQueryImpl.create(queryExecutor);
  }

  IFluentQueryExecutor<NotificationDelivery> executor();

  IFilterQuery where();

  IOrderByQueryColumns orderBy();

  /**
   * Each method picks a sort column and returns an OrderByColumnQuery for choosing the direction;
   * the call order sets the order of the sort keys.
   */
  interface IOrderByQueryColumns {
    OrderByColumnQuery createdAt();

    OrderByColumnQuery notificationDeliveryId();

    OrderByColumnQuery notificationId();

    OrderByColumnQuery channel();

    OrderByColumnQuery receiverId();

    OrderByColumnQuery deliveredAt();

    OrderByColumnQuery readAt();

    OrderByColumnQuery hide();

    OrderByColumnQuery deliveryState();

    OrderByColumnQuery error();

    OrderByColumnQuery errorTimeoutTimestamp();

    OrderByColumnQuery numberOfErrors();
  }

  /**
   * Each column returns a filter type that fits its values. The names securitySystemId and
   * createdAt also appear in ExtendedNotificationDeliveryQuery, whose versions read them from the
   * joined notification table.
   */
  interface IFilterableColumns {
    IIntegerColumnFilterQuery securitySystemId();

    IDateColumnFilterQuery createdAt();

    /**
     * Takes a whole delivery query as its operand and returns a FilterQuery, so the chain may go
     * on with another column or a link.
     */
    FilterQuery not(NotificationDeliveryQuery query);

    IStringColumnFilterQuery notificationDeliveryId();

    IStringColumnFilterQuery notificationId();

    IStringColumnFilterQuery channel();

    IStringColumnFilterQuery receiverId();

    IDateColumnFilterQuery deliveredAt();

    IDateColumnFilterQuery readAt();

    IBooleanColumnFilterQuery hide();

    IDeliveryStateFilterQuery deliveryState();

    IStringColumnFilterQuery error();

    IDateColumnFilterQuery errorTimeoutTimestamp();

    IIntegerColumnFilterQuery numberOfErrors();
  }

  /**
   * The forms without arguments return a FilterQuery for naming the next column; the forms that
   * take a query return a FilterLink, because that operand is already complete.
   */
  interface IFilterLink {
    FilterQuery and();


    FilterLink and(NotificationDeliveryQuery query);

    FilterQuery andOverall();

    FilterLink andOverall(NotificationDeliveryQuery query);

    FilterQuery or();

    FilterLink  or(NotificationDeliveryQuery query);
  }

  interface IFilterQuery extends IFilterableColumns, IFilterLink {}

  /**
   * FilterQuery extends FilterLink, so the result of and() or or() is already a runnable query as
   * well as a column chooser.
   */
  interface FilterQuery extends FilterLink, IFilterQuery {}
  /**
   * FilterLink extends the query interface itself, which is why executor() or orderBy() can follow
   * any finished condition.
   */
  interface FilterLink extends NotificationDeliveryQuery, IFilterLink {}

  /**
   * Base for every column filter kind: a null check is possible on any column.
   */
  interface IColumnFilterQuery {
    FilterLink isNull();
    FilterLink isNotNull();
  }

  interface IDeliveryStateFilterQuery extends IColumnFilterQuery {
    FilterLink isEqual(DeliveryState value);

    FilterLink isNotEqual(DeliveryState value);
  }

  interface IBooleanColumnFilterQuery extends IColumnFilterQuery {
    FilterLink isEqual(Boolean value);

    FilterLink isNotEqual(Boolean value);
  }

  /**
   * isTrue() and isFalse() only forward to is() with the matching constant.
   */
  interface IBoolFilterQuery {
    FilterLink is(boolean value);

    default FilterLink isFalse() {
      return is(false);
    }

    default FilterLink isTrue() {
      return is(true);
    }
  }

  /**
   * Exact date equality is marked for removal; the range comparisons below stay as the supported
   * way to bound a date.
   */
  interface IDateColumnFilterQuery extends IColumnFilterQuery {

    /**
     *
     * @deprecated as of 13.1.
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isEqual(Date value);

    /**
     *
     * @deprecated as of 13.1.
     */
    @Deprecated(since = "13.1.0", forRemoval = true)
    FilterLink isNotEqual(Date value);
    FilterLink isGreaterThan(Date value);
    FilterLink isGreaterOrEqualThan(Date value);
    FilterLink isLowerThan(Date value);
    FilterLink isLowerOrEqualThan(Date value);
  }

  /**
   * Besides these equality checks, the like patterns come from IPatternColumnFilterQuery; the
   * lexical range comparisons are marked for removal.
   */
  interface IStringColumnFilterQuery extends IPatternColumnFilterQuery {
    FilterLink isEqual(String value);
    FilterLink isEqualIgnoreCase(String value);
    FilterLink isNotEqual(String value);
    FilterLink isNotEqualIgnoreCase(String value);

    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isGreaterThan(String value);
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isGreaterOrEqualThan(String value);
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isLowerThan(String value);
    @Deprecated(since = "13.1", forRemoval = true)
    FilterLink isLowerOrEqualThan(String value);
  }

  interface INumberColumnFilterQuery extends IPatternColumnFilterQuery {
    FilterLink isEqual(Number value);
    FilterLink isNotEqual(Number value);
    FilterLink isGreaterThan(Number value);
    FilterLink isGreaterOrEqualThan(Number value);
    FilterLink isLowerThan(Number value);
    FilterLink isLowerOrEqualThan(Number value);
  }

  /**
   * Every comparison has int and long overloads; isIn and isNotIn take either varargs or a List of
   * Long.
   */
  interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery {
    FilterLink isEqual(int value);
    FilterLink isEqual(long value);
    FilterLink isNotEqual(int value);
    FilterLink isNotEqual(long value);
    FilterLink isGreaterThan(int value);
    FilterLink isGreaterThan(long value);
    FilterLink isGreaterOrEqualThan(int value);
    FilterLink isGreaterOrEqualThan(long value);
    FilterLink isLowerThan(int value);
    FilterLink isLowerThan(long value);
    FilterLink isLowerOrEqualThan(int value);
    FilterLink isLowerOrEqualThan(long value);
    FilterLink isIn(long ...values);
    FilterLink isIn(List<Long> values);
    FilterLink isNotIn(long ...values);
    FilterLink isNotIn(List<Long> values);
  }

  interface IPatternColumnFilterQuery extends IColumnFilterQuery {
    FilterLink isLike(String value);
    FilterLink isLikeIgnoreCase(String value);
    FilterLink isNotLike(String value);
    FilterLink isNotLikeIgnoreCase(String value);
  }

  /**
   * Extends OrderByQuery, so naming a direction is optional at the type level; the six variants
   * differ in direction and in where null values are placed.
   */
  interface OrderByColumnQuery extends OrderByQuery {
    OrderByQuery ascending();
    OrderByQuery ascendingNullFirst();
    OrderByQuery ascendingNullLast();
    OrderByQuery descending();
    OrderByQuery descendingNullFirst();
    OrderByQuery descendingNullLast();
  }

  interface OrderByQuery extends NotificationDeliveryQuery, IOrderByQueryColumns {}

}
