/*
 * Gives access to the deliveries of one notification: creating them, querying them and hiding
 * them. Deliveries are stored as children keyed by the notification's uuid. Each one is wrapped
 * through a provider built with the notification's security context, and the repository serves
 * that same provider as its own object provider.
 */
package ch.veltavan.ivy.notification.delivery;

import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.notification.delivery.query.impl.NotificationDeliveryQueryExecutor;
import ch.veltavan.ivy.notification.internal.data.NotificationDeliveryData;
import ch.veltavan.ivy.notification.query.NotificationDeliveryQuery;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

import java.util.UUID;

public class NotificationDeliveryRepository implements IPersistentClientObjectProvider<NotificationDeliveryData, NotificationDelivery> {

  private final Notification notification;
  private final IPersistentClientObjectProvider<NotificationDeliveryData, NotificationDelivery> notificationDeliveryFactory;
  private final PersistentClientObjectChildren<NotificationDeliveryData, NotificationDelivery, NotificationDelivery> notificationDeliveries;

  private NotificationDeliveryRepository(ISystemDatabasePersistencyService ps, Notification notification) {
    this.notification = notification;
    this.notificationDeliveryFactory = NotificationDelivery.factory(ps, notification.securityContext());
    this.notificationDeliveries = new PersistentClientObjectChildren<>(notificationDeliveryFactory, ps.getClassPersistencyService(NotificationDeliveryData.class),
            notification.uuid());
  }

  public NotificationDelivery create(NewNotificationDelivery newNotificationDelivery) {
    // A new delivery gets a random uuid, the PENDING state and an error count of 0; the other null
    // and false arguments leave the remaining fields unset, in the record constructor's argument
    // order.
    var data = new NotificationDeliveryData(UUID.randomUUID().toString(), notification.uuid(),
            newNotificationDelivery.channel(),
            newNotificationDelivery.receiver().getSecurityMemberId(), null,
            null, false, DeliveryState.PENDING, null, null, 0);
    return this.notificationDeliveries.createChild(data);
  }

  public NotificationDeliveryQueryExecutor queryExecutor() {
    // The query is always restricted to this notification's uuid, so its results cannot include
    // deliveries of other notifications.
    var filter = NotificationDeliveryQuery.create().where().notificationId().isEqual(notification.uuid());
    return new NotificationDeliveryQueryExecutor(notification.securityContext(), filter);
  }

  public NotificationDeliveryQuery query() {
    return NotificationDeliveryQuery.create(queryExecutor());
  }

  /**
   * Finds the delivery among this notification's children by its id and hides it through the
   * wrapper.
   */
  public void hide(String id) {
    notificationDeliveries.find().byId(id).hide();
  }

  /**
   * Binds the repository to the shared system database service.
   */
  public static NotificationDeliveryRepository of(Notification notification) {
    return new NotificationDeliveryRepository(ISystemDatabasePersistencyService.instance(), notification);
  }

  /**
   * Delegates to the provider used for the children, so every handle resolves with the
   * notification's security context.
   */
  @Override
  public NotificationDelivery getClientObject(IPersistentObjectHandle<NotificationDeliveryData> handle) {
    return notificationDeliveryFactory.getClientObject(handle);
  }
}
