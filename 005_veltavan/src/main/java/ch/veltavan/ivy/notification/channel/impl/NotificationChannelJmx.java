/*
 * Exposes a notification channel's id and display name as JMX attributes through MAttribute,
 * reading them from the channel on each access.
 */
package ch.veltavan.ivy.notification.channel.impl;

import com.axonivy.jmx.MAttribute;

class NotificationChannelJmx {

  private final NotificationChannelImpl channel;

  public NotificationChannelJmx(NotificationChannelImpl channel) {
    this.channel = channel;
  }

  @MAttribute
  String getId() {
    return channel.id();
  }

  @MAttribute
  String getDisplayName() {
    return channel.displayName();
  }
}
