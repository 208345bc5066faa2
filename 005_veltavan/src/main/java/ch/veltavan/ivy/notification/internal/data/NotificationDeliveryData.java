/*
 * Persistent record of one delivery of a notification over a channel to a receiver, keyed by a
 * String delivery id. Besides the notification and receiver ids, it keeps delivery and read dates,
 * a hide flag, a DeliveryState and error bookkeeping: the last error text, an error timeout
 * timestamp and an error count. Setters return a clone with one field changed and leave this
 * instance's field unassigned. Two nested checkers tell the cache invalidation annotations whether
 * a deleted notification or security member is the one this delivery refers to. equals and
 * hashCode cover the key and all ten fields.
 */
package ch.veltavan.ivy.notification.internal.data;

import ch.veltavan.ivy.notification.delivery.DeliveryState;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

@SuppressWarnings("serial")
@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class NotificationDeliveryData extends PersistentObject
{
  /**
   * Matches when the deleted security member's key equals receiverId. A delivery with a null
   * receiverId is never matched, and a null foreign key throws NullPointerException.
   */
  private static class ReceiverIdReferenceChecker implements IReferenceChecker<NotificationDeliveryData>
  {
    @Override
    public boolean isReferencedObject(NotificationDeliveryData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.receiverId);
    }
  }

  /**
   * Applies the same test to notificationId, so only deliveries that name the deleted notification
   * are reported as referencing it.
   */
  private static class NotificationIdReferenceChecker implements IReferenceChecker<NotificationDeliveryData>
  {
    @Override
    public boolean isReferencedObject(NotificationDeliveryData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.notificationId);
    }
  }

  /**
   * Links the delivery to a NotificationData key, and the checker above compares against this
   * String.
   */
  @OnDeleteForeignInvalidateThisCache(value = "NotificationData", referenceChecker = NotificationIdReferenceChecker.class)
  private String notificationId;
  private String channel;
  @OnDeleteForeignInvalidateThisCache(value = "SecurityMemberData", referenceChecker = ReceiverIdReferenceChecker.class)
  private String receiverId;
  /**
   * deliveredAt and readAt are independent nullable Dates, and this class enforces no order
   * between them.
   */
  private Date deliveredAt;
  private Date readAt;
  private boolean hide;
  private DeliveryState deliveryState;
  /**
   * error, errorTimeoutTimestamp and numberOfErrors are separate fields, and nothing here keeps
   * the count in step with the text. To change them together, chain the setters on the returned
   * clones, e.g. d.setError(msg).setNumberOfErrors(d.getNumberOfErrors() + 1).
   */
  private String error;
  private Date errorTimeoutTimestamp;
  /**
   * A primitive int is never null; Objects.equals and Objects.hash box it.
   */
  private int numberOfErrors;

  public NotificationDeliveryData(String notificationDeliveryId, String notificationId, String channel,
          String receiverId, Date deliveredAt, Date readAt, boolean hide, DeliveryState deliveryState, String error,
          Date errorTimeoutTimestamp, int numberOfErrors)
  {
    // The delivery id becomes the persistence key that getNotificationDeliveryId reads back.
    super(notificationDeliveryId);
    this.notificationId = notificationId;
    this.channel = channel;
    this.receiverId = receiverId;
    this.deliveredAt = deliveredAt;
    this.readAt = readAt;
    this.hide = hide;
    this.deliveryState = deliveryState;
    this.error = error;
    this.errorTimeoutTimestamp = errorTimeoutTimestamp;
    this.numberOfErrors = numberOfErrors;
  }

  public String getNotificationId()
  {
    return this.notificationId;
  }

  public NotificationDeliveryData setNotificationId(String notificationId)
  {
    NotificationDeliveryData tmp = (NotificationDeliveryData)this.clone();
    tmp.notificationId = notificationId;
    return tmp;
  }

  public String getChannel()
  {
    return this.channel;
  }

  public NotificationDeliveryData setChannel(String channel)
  {
    NotificationDeliveryData tmp = (NotificationDeliveryData)this.clone();
    tmp.channel = channel;
    return tmp;
  }

  public String getReceiverId()
  {
    return this.receiverId;
  }

  public NotificationDeliveryData setReceiverId(String receiverId)
  {
    NotificationDeliveryData tmp = (NotificationDeliveryData)this.clone();
    tmp.receiverId = receiverId;
    return tmp;
  }

  public Date getDeliveredAt()
  {
    return this.deliveredAt;
  }

  public NotificationDeliveryData setDeliveredAt(Date deliveredAt)
  {
    NotificationDeliveryData tmp = (NotificationDeliveryData)this.clone();
    tmp.deliveredAt = deliveredAt;
    return tmp;
  }

  public Date getReadAt()
  {
    return this.readAt;
  }

  public NotificationDeliveryData setReadAt(Date readAt)
  {
    NotificationDeliveryData tmp = (NotificationDeliveryData)this.clone();
    tmp.readAt = readAt;
    return tmp;
  }

  public boolean getHide()
  {
    return this.hide;
  }

  public NotificationDeliveryData setHide(boolean hide)
  {
    NotificationDeliveryData tmp = (NotificationDeliveryData)this.clone();
    tmp.hide = hide;
    return tmp;
  }

  public DeliveryState getDeliveryState()
  {
    return this.deliveryState;
  }

  /**
   * Accepts null, and equals still works because Objects.equals treats two null states as equal.
   */
  public NotificationDeliveryData setDeliveryState(DeliveryState deliveryState)
  {
    NotificationDeliveryData tmp = (NotificationDeliveryData)this.clone();
    tmp.deliveryState = deliveryState;
    return tmp;
  }

  public String getError()
  {
    return this.error;
  }

  public NotificationDeliveryData setError(String error)
  {
    NotificationDeliveryData tmp = (NotificationDeliveryData)this.clone();
    tmp.error = error;
    return tmp;
  }

  public Date getErrorTimeoutTimestamp()
  {
    return this.errorTimeoutTimestamp;
  }

  public NotificationDeliveryData setErrorTimeoutTimestamp(Date errorTimeoutTimestamp)
  {
    NotificationDeliveryData tmp = (NotificationDeliveryData)this.clone();
    tmp.errorTimeoutTimestamp = errorTimeoutTimestamp;
    return tmp;
  }

  public int getNumberOfErrors()
  {
    return this.numberOfErrors;
  }

  /**
   * There is no range check, so a negative count is stored as given.
   */
  public NotificationDeliveryData setNumberOfErrors(int numberOfErrors)
  {
    NotificationDeliveryData tmp = (NotificationDeliveryData)this.clone();
    tmp.numberOfErrors = numberOfErrors;
    return tmp;
  }

  /**
   * Throws ClassCastException if the key is not a String; the cast succeeds for deliveries built
   * by this constructor, which only accepts a String id.
   */
  public String getNotificationDeliveryId()
  {
    return (String)this.getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof NotificationDeliveryData))
    {
      return false;
    }
    NotificationDeliveryData other = (NotificationDeliveryData)obj;
    // Checks the key first via super.equals, then every field. Two deliveries with the same id but
    // different readAt values are unequal, so a stored instance and an updated clone can be told
    // apart.
    return (super.equals(other) &&
            Objects.equals(this.notificationId, other.notificationId) &&
            Objects.equals(this.channel, other.channel) &&
            Objects.equals(this.receiverId, other.receiverId) &&
            Objects.equals(this.deliveredAt, other.deliveredAt) &&
            Objects.equals(this.readAt, other.readAt) &&
            Objects.equals(this.hide, other.hide) &&
            Objects.equals(this.deliveryState, other.deliveryState) &&
            Objects.equals(this.error, other.error) &&
            Objects.equals(this.errorTimeoutTimestamp, other.errorTimeoutTimestamp) &&
            Objects.equals(this.numberOfErrors, other.numberOfErrors)
            );
  }

  @Override
  public int hashCode()
  {
    // Uses exactly the fields equals compares, so equal deliveries hash alike.
    return Objects.hash(
          super.hashCode(),
          this.notificationId,
          this.channel,
          this.receiverId,
          this.deliveredAt,
          this.readAt,
          this.hide,
          this.deliveryState,
          this.error,
          this.errorTimeoutTimestamp,
          this.numberOfErrors
          );
  }

}
