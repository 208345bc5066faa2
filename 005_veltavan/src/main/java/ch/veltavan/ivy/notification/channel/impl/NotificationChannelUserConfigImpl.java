/*
 * Binds one security member to one channel and answers which subscriptions that member has there.
 * A single subscription comes from NotificationSubscription.of for the given event.
 * subscriptions() builds one for every event from Event.all(), in that order.
 */
package ch.veltavan.ivy.notification.channel.impl;

import ch.veltavan.ivy.notification.channel.Event;
import ch.veltavan.ivy.notification.channel.NotificationChannelUserConfig;
import ch.veltavan.ivy.notification.channel.NotificationSubscription;
import ch.veltavan.ivy.security.ISecurityMember;

import java.util.List;

public class NotificationChannelUserConfigImpl implements NotificationChannelUserConfig {

  private final ISecurityMember subscriber;
  private final NotificationChannelImpl channel;

  public NotificationChannelUserConfigImpl(ISecurityMember subscriber, NotificationChannelImpl channel) {
    this.subscriber = subscriber;
    this.channel = channel;
  }

  @Override
  public NotificationSubscription subscription(Event event) {
    return NotificationSubscription.of(subscriber, channel, event);
  }

  @Override
  public List<NotificationSubscription> subscriptions() {
    return Event.all()
            .stream()
            .map(this::subscription)
            .toList();
  }

}
