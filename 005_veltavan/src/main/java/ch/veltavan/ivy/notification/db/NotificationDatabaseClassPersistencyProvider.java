/*
 * Registers the notification module's table services with the class-persistency framework:
 * services() returns their classes, so the notification, delivery and subscription records get
 * table-backed persistence.
 */
package ch.veltavan.ivy.notification.db;

import ch.veltavan.ivy.notification.internal.db.DbNotificationData;
import ch.veltavan.ivy.notification.internal.db.DbNotificationDeliveryData;
import ch.veltavan.ivy.notification.internal.db.DbNotificationSubscriptionData;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.db.cps.DatabaseClassPersistencyProvider;

import java.util.List;

public class NotificationDatabaseClassPersistencyProvider implements DatabaseClassPersistencyProvider {

  @Override
  public List<Class<? extends DatabaseTableClassPersistencyService<? extends PersistentObject>>> services() {
    // List.of yields an immutable list, so callers cannot add services to it.
    return List.of(DbNotificationData.class, DbNotificationDeliveryData.class, DbNotificationSubscriptionData.class);
  }

}
