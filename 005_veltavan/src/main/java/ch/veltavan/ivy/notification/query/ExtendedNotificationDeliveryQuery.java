/*
 * Adds delivery-query columns whose values are stored in the notification table, not the delivery
 * table. Each such column method left-joins the notification table under the alias
 * JoinIWA_Notification, matching the delivery's notification id to the notification id. It then
 * returns a filter or order-by builder bound to that column under the alias. Both nested classes
 * extend NotificationDeliveryQueryImpl, so the join goes onto the same query builder that later
 * receives the condition or sort.
 */
package ch.veltavan.ivy.notification.query;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.notification.delivery.NotificationDelivery;
import ch.veltavan.ivy.notification.internal.db.DbNotificationData;
import ch.veltavan.ivy.notification.internal.db.DbNotificationDeliveryData;
import ch.veltavan.ivy.persistence.query.QueryImpl;

class ExtendedNotificationDeliveryQuery extends QueryImpl<NotificationDelivery> {

  static class FilterQuery extends NotificationDeliveryQueryImpl implements ExtendedNotificationDeliveryQuery.IFilterQuery {

    @Override
    public NotificationDeliveryQuery.IIntegerColumnFilterQuery securitySystemId() {
      String alias = joinNotificationTable();
      return new NotificationDeliveryQueryImpl.IntegerColumnFilterQuery(this, new ColumnName(alias, DbNotificationData.COLUMN_SECURITY_SYSTEM_ID.getName()));
    }

    @Override
    public NotificationDeliveryQuery.IDateColumnFilterQuery createdAt() {
      String alias = joinNotificationTable();
      return new NotificationDeliveryQueryImpl.DateColumnFilterQuery(this, new ColumnName(alias, DbNotificationData.COLUMN_CREATED_AT.getName()));
    }

    /**
     * Registers the join on every call and returns the alias that the returned column must be
     * qualified with; the order-by class below writes the same alias inline.
     */
    private String joinNotificationTable() {
      String joinTableAlias = "JoinIWA_Notification";
      getQueryBuilder().leftJoin(DbNotificationDeliveryData.COLUMN_NOTIFICATION_ID, DbNotificationData.COLUMN_NOTIFICATION_ID, joinTableAlias);
      return joinTableAlias;
    }
  }

  static class OrderByQueryColumns extends NotificationDeliveryQueryImpl implements ExtendedNotificationDeliveryQuery.IOrderByQueryColumns {

    @Override
    public NotificationDeliveryQuery.OrderByColumnQuery createdAt() {
      // Repeats the filter side's join here because this class does not extend FilterQuery and so
      // cannot call that helper on itself.
      String joinTableAlias = "JoinIWA_Notification";
      getQueryBuilder().leftJoin(DbNotificationDeliveryData.COLUMN_NOTIFICATION_ID, DbNotificationData.COLUMN_NOTIFICATION_ID, joinTableAlias);
      return new NotificationDeliveryQueryImpl.OrderByColumnQueryImpl(this, new ColumnName(joinTableAlias, DbNotificationData.COLUMN_CREATED_AT.getName()));
    }
  }

  interface IFilterQuery {
    NotificationDeliveryQuery.IIntegerColumnFilterQuery securitySystemId();
    NotificationDeliveryQuery.IDateColumnFilterQuery createdAt();
  }

  interface IOrderByQueryColumns {
    NotificationDeliveryQuery.OrderByColumnQuery createdAt();
  }
}
