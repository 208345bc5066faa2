/*
 * Publishes a push notification channel's last error and lock timeout as JMX attributes, reading
 * both from the channel each time they are read.
 */
package ch.veltavan.ivy.notification.channel.impl;

import com.axonivy.jmx.MAttribute;

import java.time.Instant;

class PushNotificationChannelJmx {

  private final PushNotificationChannelImpl channel;

  PushNotificationChannelJmx(PushNotificationChannelImpl channel) {
    this.channel = channel;
  }

  @MAttribute
  Exception getLastError() {
    return channel.lastError();
  }

  @MAttribute
  Instant getLockTimeout() {
    return channel.lockTimeout();
  }
}
