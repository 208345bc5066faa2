/*
 * Declares the fluent query API for notifications as typed interfaces whose return types enforce
 * the call order. create() starts a query, where() opens the column filters, and every condition
 * returns a FilterLink, which can be executed, ordered or extended with and() or or(). orderBy()
 * works in the same way: each direction returns an OrderByQuery that is both runnable and able to
 * name another sort column. NotificationQueryImpl does the building and running.
 */
package ch.veltavan.ivy.notification.query;

import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;

import java.util.Date;
import java.util.List;

/**
 * Query for notification objects.
 *
 * Query can be executed e.g. with {@link #executor()}.
 *
 * <code><pre>
 *  NotificationQuery.create()
 *      .where().securitySystemId().isEqual(1)
 *          .and().createdAt().isLowerOrEqualThan(new Date())
 *      .orderBy().createdAt().ascendingNullFirst()
 *          .notificationId().descending()
 *      .executor().results();
 * </pre></code>
 */
public interface NotificationQuery {

  static NotificationQuery create() {
    return NotificationQueryImpl.create();
  }

  /**
   * Uses the given executor to run the query when results are requested through executor().
   */
  static NotificationQuery create(IQueryExecutor<Notification> queryExecutor) {
    return NotificationQueryImpl.create(queryExecutor);
  }

  IFluentQueryExecutor<Notification> executor();

  IFilterQuery where();

  IOrderByQueryColumns orderBy();

  /**
   * Each sort column returns an OrderByColumnQuery; payload is still sortable here but is marked
   * deprecated.
   */
  interface IOrderByQueryColumns {
    OrderByColumnQuery notificationId();

    OrderByColumnQuery kind();

    @Deprecated
    OrderByColumnQuery payload();

    OrderByColumnQuery securitySystemId();

    OrderByColumnQuery projectId();

    OrderByColumnQuery template();

    OrderByColumnQuery createdAt();

    OrderByColumnQuery isUshered();
  }

  /**
   * receiverId is not a notification column; ExtendedNotificationQuery serves it by joining the
   * receiver relation table.
   */
  interface IFilterableColumns {

    IStringColumnFilterQuery receiverId();

    /**
     * The operand is a complete notification query; a FilterQuery comes back so that a column or
     * link can follow.
     */
    FilterQuery not(NotificationQuery query);

    IStringColumnFilterQuery notificationId();

    IStringColumnFilterQuery kind();

    /**
     * The payload filter is an IClobColumnFilterQuery, which adds nothing to the pattern type, so
     * only like patterns and null checks apply to it.
     */
    IClobColumnFilterQuery payload();

    IIntegerColumnFilterQuery securitySystemId();

    IIntegerColumnFilterQuery projectId();

    IStringColumnFilterQuery template();

    IDateColumnFilterQuery createdAt();

    /**
     * isUshered takes a boxed Boolean, so a null argument can also be passed.
     */
    IBooleanColumnFilterQuery isUshered();
  }

  /**
   * Link methods without arguments go on to the next column, while those taking a query join an
   * already complete subquery and return a FilterLink.
   */
  interface IFilterLink {
    FilterQuery and();

    FilterLink and(NotificationQuery query);

    FilterQuery andOverall();

    FilterLink andOverall(NotificationQuery query);

    FilterQuery or();

    FilterLink or(NotificationQuery query);
  }

  interface IFilterQuery extends IFilterableColumns, IFilterLink {}

  /**
   * FilterQuery also counts as a FilterLink and so as a query, so whatever and() returns can be
   * executed directly.
   */
  interface FilterQuery extends FilterLink, IFilterQuery {}

  interface FilterLink extends NotificationQuery, IFilterLink {}

  interface IColumnFilterQuery {
    FilterLink isNull();
    FilterLink isNotNull();
  }

  interface IBooleanColumnFilterQuery extends IColumnFilterQuery {
    FilterLink isEqual(Boolean value);

    FilterLink isNotEqual(Boolean value);
  }

  /**
   * The isTrue() and isFalse() defaults only call is() with true or false.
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
   * The date equality checks are marked for removal, which leaves the four range comparisons for
   * bounding a date.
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
   * Case-insensitive forms exist for equality and inequality; the ordering comparisons on strings
   * are marked for removal.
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
   * The int and long overloads mirror each other; the set tests accept varargs or a List of Long.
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

  interface IClobColumnFilterQuery extends IPatternColumnFilterQuery {}

  interface IPatternColumnFilterQuery extends IColumnFilterQuery {
    FilterLink isLike(String value);
    FilterLink isLikeIgnoreCase(String value);
    FilterLink isNotLike(String value);
    FilterLink isNotLikeIgnoreCase(String value);
  }

  /**
   * Because this extends OrderByQuery, a sort column can be left without a direction; the variants
   * choose ascending or descending and where nulls go.
   */
  interface OrderByColumnQuery extends OrderByQuery {
    OrderByQuery ascending();
    OrderByQuery ascendingNullFirst();
    OrderByQuery ascendingNullLast();
    OrderByQuery descending();
    OrderByQuery descendingNullFirst();
    OrderByQuery descendingNullLast();
  }

  interface OrderByQuery extends NotificationQuery, IOrderByQueryColumns {}

}
