/*
 * Wraps one persisted delivery record, which links a notification, a channel and a receiver, and
 * exposes reads and state changes on it. Reads go through data(), which fetches the current record
 * from the persistent domain object. Writes either run in a transaction that reassigns the
 * setters' results and writes the record back, or go through the object's data manipulator. A
 * security context is carried along so the owning notification is looked up in the right scope;
 * the factories take it directly or derive it from the notification. A successful delivery is
 * reported to NotificationManager, and errors record when to try again.
 */
package ch.veltavan.ivy.notification.delivery;

import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.notification.impl.NotificationManager;
import ch.veltavan.ivy.notification.impl.NotificationRepository;
import ch.veltavan.ivy.notification.internal.data.NotificationDeliveryData;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientDomainObject;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;
import ch.veltavan.util.failure.NextProcessingAfterFailureTimestamp;

import java.time.Instant;
import java.util.Date;

public class NotificationDelivery {

  private final PersistentClientDomainObject<NotificationDeliveryData> object;
  private final ISecurityContext securityContext;

  /**
   * Provider for callers that already know the security context, so no lookup is needed to build
   * each wrapper.
   */
  public static IPersistentClientObjectProvider<NotificationDeliveryData, NotificationDelivery> factory(ISystemDatabasePersistencyService ps,
          ISecurityContext securityContext) {
    return handle -> new NotificationDelivery(ps, handle, securityContext);
  }

  /**
   * Provider for callers without a context: each handle is resolved through the private factory,
   * which derives the context from the delivery's notification.
   */
  public static IPersistentClientObjectProvider<NotificationDeliveryData, NotificationDelivery> factory(ISystemDatabasePersistencyService ps) {
    return handle -> factory(ps, handle);
  }

  private static NotificationDelivery factory(ISystemDatabasePersistencyService ps,
          IPersistentObjectHandle<NotificationDeliveryData> handle) {
    // The handle is read with the transaction's object, and the notification is looked up globally
    // because its context is not known yet.
    return ps.tx().executeAndGet(trans -> {
      var notification = NotificationRepository.global().findById(handle.getObject(trans).getNotificationId());
      return new NotificationDelivery(ps, handle, notification.securityContext());
    });
  }

  private NotificationDelivery(ISystemDatabasePersistencyService ps,
          IPersistentObjectHandle<NotificationDeliveryData> handle,
          ISecurityContext securityContext) {
    this.object = new PersistentClientDomainObject<>(ps, NotificationDeliveryData.class, handle);
    this.securityContext = securityContext;
  }

  public String uuid() {
    return data().getNotificationDeliveryId();
  }

  public String channel() {
    return data().getChannel();
  }

  public ISecurityMember receiver() {
    return ISecurityMemberRepository.instance().findById(data().getReceiverId());
  }

  public Notification notification() {
    return NotificationRepository.of(securityContext).findById(data().getNotificationId());
  }

  private NotificationDeliveryData data() {
    return object.getData();
  }

  public void delivered() {
    // The check and the update share one transaction, so the delivered timestamp is only set while
    // it is still null; a second call returns false and keeps the first timestamp.
    boolean delivered = this.object.tx().executeAndGet(transaction -> {
      NotificationDeliveryData data = data();
      if (data.getDeliveredAt() == null) {
        data = data.setDeliveredAt(new Date())
                .setDeliveryState(DeliveryState.DELIVERED);
        // Clears any retry timeout left over from earlier errors.
        data = data.setErrorTimeoutTimestamp(null);
        this.object.writeData(data);
        return true;
      }
      return false;
    });
    // The manager is told outside the transaction, and only by the call that actually set the
    // timestamp, so repeated calls do not report twice.
    if (delivered) {
      NotificationManager.instance().delivered(this);
    }
  }

  public void error(String error) {
    error(error, null);
  }


  /**
   * Marks the delivery as failed and schedules the next attempt: a null timeout derives the wait
   * from the error count via NextProcessingAfterFailureTimestamp, otherwise the given instant is
   * stored.
   */
  public void error(String error, Instant timeout) {
    object.tx().execute(transaction -> {
      var data = data().setError(error)
              .setDeliveryState(DeliveryState.ERROR);
      // The count is raised before the timeout is computed, so the first error passes 1 to getNext
      // and the third passes 3.
      data = data.setNumberOfErrors(data.getNumberOfErrors() + 1);

      if (timeout == null) {
        data = data.setErrorTimeoutTimestamp(NextProcessingAfterFailureTimestamp.getNext(data.getNumberOfErrors()));
      } else {
        data = data.setErrorTimeoutTimestamp(Date.from(timeout));
      }

      this.object.writeData(data);
    });
  }

  public String error() {
    return data().getError();
  }

  public int numberOfErrors() {
    return data().getNumberOfErrors();
  }

  public Instant errorTimeoutTimestamp() {
    return toInstant(data().getErrorTimeoutTimestamp());
  }

  /**
   * Overwrites only the retry timeout; the delivery state, error text and error count stay
   * unchanged.
   */
  public void errorTimeoutTimestamp(Instant now) {
    object.executeDataManipulator((transaction, data) -> data.setErrorTimeoutTimestamp(Date.from(now)));
  }

  public void retry() {
    NotificationManager.instance().retry(this);
  }

  public Instant deliveredAt() {
    return toInstant(data().getDeliveredAt());
  }

  public void read() {
    object.executeDataManipulator((transaction, data) -> data.setReadAt(new Date()));
  }

  public Instant readAt() {
    return toInstant(data().getReadAt());
  }

  public void hide() {
    object.executeDataManipulator((transaction, data) -> data.setHide(true));
  }

  public boolean hidden() {
    return data().getHide();
  }

  public DeliveryState deliveryState() {
    return data().getDeliveryState();
  }

  /**
   * Unset timestamps in the record come back as null instead of being converted.
   */
  private static Instant toInstant(Date date) {
    return date == null ? null : date.toInstant();
  }

  public ISecurityContext securityContext() {
    return securityContext;
  }

  @Override
  public String toString() {
    // Calls receiver(), which looks the member up by id, so printing a delivery performs a
    // repository lookup.
    return "Delivery [channel=" + channel() + ", receiver=" + receiver().getMemberName() + "]";
  }
}
