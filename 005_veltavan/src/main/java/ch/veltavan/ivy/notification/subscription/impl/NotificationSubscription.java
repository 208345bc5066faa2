/*
 * Wraps one persisted notification subscription row so it can be read and updated. Each getter
 * reads the current data through the wrapped PersistentClientDomainObject, and the setter routes
 * its change through that object's data manipulator instead of writing to the data directly.
 */
package ch.veltavan.ivy.notification.subscription.impl;

import ch.veltavan.ivy.notification.internal.data.NotificationSubscriptionData;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientDomainObject;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;

public class NotificationSubscription
{
  private final PersistentClientDomainObject<NotificationSubscriptionData> object;

  /**
   * The constructor is private, so instances come only from this provider; the repository uses it
   * to turn persistence handles into subscriptions.
   */
  public static IPersistentClientObjectProvider<NotificationSubscriptionData, NotificationSubscription> factory(
          ISystemDatabasePersistencyService ps)
  {
    return handle -> new NotificationSubscription(ps, handle);
  }

  private NotificationSubscription(ISystemDatabasePersistencyService ps,
          IPersistentObjectHandle<NotificationSubscriptionData> dataHandle)
  {
    object = new PersistentClientDomainObject<>(ps,
            NotificationSubscriptionData.class, dataHandle);
  }

  public long id()
  {
    return data().getNotificationSubscriptionId();
  }

  public String channel()
  {
    return data().getChannel();
  }

  public String kind()
  {
    return data().getKind();
  }

  /**
   * Only the subscriber's id is stored, so each call looks the member up again in the security
   * member repository.
   */
  public ISecurityMember subscriber()
  {
    return ISecurityMemberRepository.instance().findById(data().getSubscriberId());
  }

  public boolean subscribed()
  {
    return data().getSubscribed();
  }

  public void subscribed(boolean subscribed)
  {
    object.executeDataManipulator((t, data) -> data.setSubscribed(subscribed));
  }

  private NotificationSubscriptionData data()
  {
    return object.getData();
  }
}
