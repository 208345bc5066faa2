package ch.veltavan.ivy.notification.channel;

import java.time.Instant;

/** A channel which allows to push content from Axon Ivy to the channel. */
public interface PushNotificationChannel extends NotificationChannel {

  /**
   * Number of pushes! Each push may address 0..N addressees. Thus you cannot conclude, that the
   * number of addressees is the same as number of pushes. See total deliveries for more info.
   *
   * @return number of pushes processed
   */
  long pushes();

  /**
   * The number of errors already happened.
   *
   * @return number of errors
   */
  long errors();

  Exception lastError();

  long locks();

  /**
   * When the current lock will expire.
   *
   * @return point in time of the lock timeout.
   */
  Instant lockTimeout();

  boolean isOpen();

  /** Opens the notification delivery channel. */
  void open();
}
