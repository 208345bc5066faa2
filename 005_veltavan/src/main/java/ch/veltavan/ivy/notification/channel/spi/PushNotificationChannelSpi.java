/*
 * Adds a deliver step that takes a context of deliveries and returns one result; the lookups
 * narrow the general channel registry to this subtype.
 */
package ch.veltavan.ivy.notification.channel.spi;

import java.util.List;
import java.util.Optional;

/**
 * Use this extension point to allow push-notification for a {@link ch.veltavan.ivy.security.ISecurityMember}.
 */
public interface PushNotificationChannelSpi extends NotificationChannelSpi
{
  DeliveryResult deliver(DeliveryContext context);

  static List<PushNotificationChannelSpi> all()
  {
    return NotificationChannelSpi.all().stream()
            .filter(PushNotificationChannelSpi.class::isInstance)
            .map(PushNotificationChannelSpi.class::cast)
            .toList();
  }

  /**
   * An id that exists but belongs to a non-push channel yields an empty Optional.
   */
  static Optional<PushNotificationChannelSpi> byId(String channel)
  {
    return NotificationChannelSpi.byId(channel)
            .filter(PushNotificationChannelSpi.class::isInstance)
            .map(PushNotificationChannelSpi.class::cast);
  }
}
