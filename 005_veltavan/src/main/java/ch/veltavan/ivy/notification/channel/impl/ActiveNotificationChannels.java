/*
 * Filters the notification channels reachable through a security context down to those that are
 * switched on system-wide and for which the given user has an active subscription to one event
 * kind. The event string is turned into an Event once, at construction. Both all() and byId() run
 * each channel through the same isActive check.
 */
package ch.veltavan.ivy.notification.channel.impl;

import ch.veltavan.ivy.notification.channel.Event;
import ch.veltavan.ivy.notification.channel.NotificationChannel;
import ch.veltavan.ivy.notification.channel.NotificationChannelSystemConfig;
import ch.veltavan.ivy.notification.channel.NotificationSubscription;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;

import java.util.List;
import java.util.Optional;

public class ActiveNotificationChannels {

  private final ISecurityContext securityContext;
  private final IUser user;
  private final Event event;

  public ActiveNotificationChannels(ISecurityContext securityContext, IUser user, String event) {
    this.securityContext = securityContext;
    this.user = user;
    this.event = Event.ofKind(event);
  }

  /**
   * Casts every active channel to NotificationChannelImpl, so an active channel of any other
   * NotificationChannel type would throw ClassCastException here.
   */
  public List<NotificationChannelImpl> all() {
    return NotificationChannel.all(securityContext).stream()
            .filter(this::isActive)
            .map(NotificationChannelImpl.class::cast)
            .toList();
  }

  public Optional<NotificationChannel> byId(String channel) {
    return NotificationChannel.byId(securityContext, channel)
            .filter(this::isActive);
  }

  private boolean isActive(NotificationChannel channel) {
    NotificationChannelSystemConfig config = channel.config();
    // The system-wide switch is checked first, so a disabled channel never has its user config or
    // subscription looked up.
    if (!config.enabled()) {
      return false;
    }
    NotificationSubscription subscription = channel.configFor(user).subscription(event);
    return subscription.isActive();
  }
}
