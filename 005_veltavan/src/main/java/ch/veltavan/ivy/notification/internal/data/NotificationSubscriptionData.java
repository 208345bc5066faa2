/*
 * Persistent record that pairs a channel and a kind with a subscriber id and a subscribed flag,
 * keyed by a Long id. Its setters return changed clones, its single reference checker ties cache
 * invalidation to deleted security members, and equals and hashCode span the key and all four
 * fields.
 */
package ch.veltavan.ivy.notification.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;

import java.util.Objects;

@SuppressWarnings("serial")
@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class NotificationSubscriptionData extends PersistentObject
{
  /**
   * Returns true only when the deleted member's key equals subscriberId, so a null subscriberId
   * never matches.
   */
  private static class SubscriberIdReferenceChecker implements IReferenceChecker<NotificationSubscriptionData>
  {
    @Override
    public boolean isReferencedObject(NotificationSubscriptionData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.subscriberId);
    }
  }

  private String channel;
  private String kind;
  /**
   * subscriberId is the only field with a delete trigger, so a deleted member is checked against
   * this field alone.
   */
  @OnDeleteForeignInvalidateThisCache(value = "SecurityMemberData", referenceChecker = SubscriberIdReferenceChecker.class)
  private String subscriberId;
  private boolean subscribed;

  public NotificationSubscriptionData(Long notificationSubscriptionId, String channel, String kind, String subscriberId,
          boolean subscribed)
  {
    // Unlike the String keys of the notification and delivery records, this key is a Long, and the
    // constructor accepts null for it.
    super(notificationSubscriptionId);
    this.channel = channel;
    this.kind = kind;
    this.subscriberId = subscriberId;
    this.subscribed = subscribed;
  }

  public String getChannel()
  {
    return this.channel;
  }

  public NotificationSubscriptionData setChannel(String channel)
  {
    NotificationSubscriptionData tmp = (NotificationSubscriptionData)this.clone();
    tmp.channel = channel;
    return tmp;
  }

  public String getKind()
  {
    return this.kind;
  }

  public NotificationSubscriptionData setKind(String kind)
  {
    NotificationSubscriptionData tmp = (NotificationSubscriptionData)this.clone();
    tmp.kind = kind;
    return tmp;
  }

  public String getSubscriberId()
  {
    return this.subscriberId;
  }

  public NotificationSubscriptionData setSubscriberId(String subscriberId)
  {
    NotificationSubscriptionData tmp = (NotificationSubscriptionData)this.clone();
    tmp.subscriberId = subscriberId;
    return tmp;
  }

  public boolean getSubscribed()
  {
    return this.subscribed;
  }

  /**
   * Changing the flag yields a clone, and this record keeps its old value.
   */
  public NotificationSubscriptionData setSubscribed(boolean subscribed)
  {
    NotificationSubscriptionData tmp = (NotificationSubscriptionData)this.clone();
    tmp.subscribed = subscribed;
    return tmp;
  }

  /**
   * Casts the key to Long and unboxes it to long, so a record built with a null id throws
   * NullPointerException here.
   */
  public long getNotificationSubscriptionId()
  {
    return (Long)this.getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof NotificationSubscriptionData))
    {
      return false;
    }
    NotificationSubscriptionData other = (NotificationSubscriptionData)obj;
    // Objects.equals boxes the subscribed flag and treats two null channels, kinds or
    // subscriberIds as equal.
    return (super.equals(other) &&
            Objects.equals(this.channel, other.channel) &&
            Objects.equals(this.kind, other.kind) &&
            Objects.equals(this.subscriberId, other.subscriberId) &&
            Objects.equals(this.subscribed, other.subscribed)
            );
  }

  @Override
  public int hashCode()
  {
    // Hashes the same five values that equals compares.
    return Objects.hash(
          super.hashCode(),
          this.channel,
          this.kind,
          this.subscriberId,
          this.subscribed
          );
  }

}
