package ch.veltavan.ivy.notification.channel;

import java.util.List;

/**
 * Particular user configuration to enable / disable subscription for various types of events which
 * might occur in the system.
 */
public interface NotificationChannelUserConfig {

  /**
   * Returns the subscription for one event, whose state falls back to the system default when
   * unset.
   */
  NotificationSubscription subscription(Event event);

  List<NotificationSubscription> subscriptions();
}
