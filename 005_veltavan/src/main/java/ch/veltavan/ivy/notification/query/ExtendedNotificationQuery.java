/*
 * Lets a notification query filter by receiver id, which is held in the separate
 * IWA_NotificationReceiver relation table instead of on the notification row.
 */
package ch.veltavan.ivy.notification.query;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.notification.internal.data.NotificationData;
import ch.veltavan.ivy.notification.internal.db.DbNotificationData;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.RelationalOperator;

class ExtendedNotificationQuery extends QueryImpl<Notification> {

  interface IFilterQuery {
    NotificationQuery.IStringColumnFilterQuery receiverId();
  }

  static class FilterQuery extends NotificationQueryImpl implements ExtendedNotificationQuery.IFilterQuery {

    @Override
    public NotificationQuery.IStringColumnFilterQuery receiverId() {
      endColumnFilter();
      // The join condition ties each receiver row to its notification: the notification id must
      // equal the relation table's key column.
      var joinFilter = new BinaryRelation(DbNotificationData.COLUMN_NOTIFICATION_ID,
              RelationalOperator.EQUAL, NotificationData.NOTIFICATIONRECEIVER.getRelationTableKey());
      String alias = "JoinIWA_Notification";
      getQueryBuilder().leftJoin("IWA_NotificationReceiver", joinFilter, alias);
      // The string filter targets the relation's foreign-key column under the join alias, so the
      // receiver id is compared against the joined receiver rows.
      return new NotificationQueryImpl.StringColumnFilterQuery(this, new ColumnName(alias, NotificationData.NOTIFICATIONRECEIVER.getRelationTableForeignKey().getName()));
    }

  }
}
