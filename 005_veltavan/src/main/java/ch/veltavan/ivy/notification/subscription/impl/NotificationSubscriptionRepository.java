/*
 * Creates, finds and deletes notification subscriptions stored in the system database. One
 * subscription factory is shared by the child collection that runs the queries and by
 * getClientObject, so every subscription this repository returns is built the same way. Lookups
 * filter on the subscriber id column, and the narrower lookup also filters on the channel id and
 * kind columns.
 */
package ch.veltavan.ivy.notification.subscription.impl;

import ch.veltavan.ivy.notification.channel.NotificationChannel;
import ch.veltavan.ivy.notification.internal.data.NotificationSubscriptionData;
import ch.veltavan.ivy.notification.internal.db.DbNotificationSubscriptionData;
import ch.veltavan.ivy.notification.subscription.NewNotificationSubscription;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityMember;

import java.util.List;

public class NotificationSubscriptionRepository
        implements IPersistentClientObjectProvider<NotificationSubscriptionData, NotificationSubscription>
{
  private final IPersistentClientObjectProvider<NotificationSubscriptionData, NotificationSubscription> notificationSubscriptionFactory;
  private final PersistentClientObjectChildren<NotificationSubscriptionData, NotificationSubscription, NotificationSubscription> notificationSubscriptions;

  private NotificationSubscriptionRepository(ISystemDatabasePersistencyService ps)
  {
    notificationSubscriptionFactory = NotificationSubscription.factory(ps);
    notificationSubscriptions = new PersistentClientObjectChildren<>(notificationSubscriptionFactory,
            ps.<NotificationSubscriptionData>getClassPersistencyService(NotificationSubscriptionData.class), null);
  }

  /**
   * The data starts with a null id and copies the channel, the kind, the subscriber's member id
   * and the subscribed flag from the request. createChild persists the data and returns the
   * subscription that wraps it.
   */
  public NotificationSubscription create(NewNotificationSubscription newNotificationSubscription)
  {
    NotificationSubscriptionData data = new NotificationSubscriptionData(null,
            newNotificationSubscription.channel(), newNotificationSubscription.kind(),
            newNotificationSubscription.subscriber().getSecurityMemberId(), newNotificationSubscription.subscribed());
    return notificationSubscriptions.createChild(data);
  }

  /**
   * Each call builds a new repository on the system database persistency service instead of
   * returning a shared one.
   */
  public static NotificationSubscriptionRepository instance()
  {
    return new NotificationSubscriptionRepository(ISystemDatabasePersistencyService.instance());
  }

  public List<NotificationSubscription> findBySubscriber(ISecurityMember subscriber)
  {
    return notificationSubscriptions.find().withFilter(DbNotificationSubscriptionData.COLUMN_SUBSCRIBER_ID, subscriber.getSecurityMemberId()).all();
  }

  /**
   * All three filters must match. any() gives a single matching subscription, and delete treats a
   * null result as nothing to remove.
   */
  public NotificationSubscription find(ISecurityMember subscriber, NotificationChannel channel, String kind)
  {
    return notificationSubscriptions.find().withFilter(DbNotificationSubscriptionData.COLUMN_SUBSCRIBER_ID, subscriber.getSecurityMemberId())
            .withFilter(DbNotificationSubscriptionData.COLUMN_CHANNEL, channel.id())
            .withFilter(DbNotificationSubscriptionData.COLUMN_KIND, kind)
            .any();
  }

  /**
   * Deletion goes by the subscription's id, so if find returns no subscription, storage is left
   * untouched.
   */
  public void delete(ISecurityMember subscriber, NotificationChannel channel, String kind)
  {
    NotificationSubscription subscription = find(subscriber, channel, kind);
    if (subscription != null)
    {
      notificationSubscriptions.deleteChild(subscription.id());
    }
  }

  /**
   * Delegates to the same factory that query results use, so handles resolved here and
   * subscriptions returned by find are built alike.
   */
  @Override
  public NotificationSubscription getClientObject(IPersistentObjectHandle<NotificationSubscriptionData> handle)
  {
    return notificationSubscriptionFactory.getClientObject(handle);
  }
}
