package ch.veltavan.ivy.notification.channel;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.notification.impl.NotificationManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;

import java.net.URI;
import java.util.List;
import java.util.Optional;

/**
 * Notification channels can receive notifications and broadcast them to users.
 */
public interface NotificationChannel {

  /**
   * Unique ID of this channel. Useful to determine which notification channel was used to deliver a
   * notification.
   *
   * @return id
   */
  String id();

  String displayName();

  URI displayIcon();

  long deliveries();

  /**
   * Configuration for this system. Can be exposed to administrators.
   *
   * @return system configuration
   */
  NotificationChannelSystemConfig config();

  /**
   * User related configuration. Should be exposed to users of the system.
   *
   * @param user the member to get the configuration for
   * @return user related configuration
   */
  NotificationChannelUserConfig configFor(ISecurityMember user);

  /**
   * The object which can be used to configure this type of notifications.
   *
   * @return a configurator to configure this notification channel
   */
  Configurator configurator();

  static List<NotificationChannel> all(ISecurityContext ctx) {
    return NotificationManager.instance().channels(ctx);
  }

  static Optional<NotificationChannel> byId(ISecurityContext ctx, String channel) {
    // Linear search over all channels of the context; if several share an id, findAny may return
    // any of them, and a null channel id gives an empty result.
    return all(ctx).stream().filter(ch -> ch.id().equals(channel)).findAny();
  }
}
