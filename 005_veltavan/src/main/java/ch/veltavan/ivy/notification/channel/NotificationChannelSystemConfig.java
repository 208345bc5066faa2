/*
 * Declares the system-wide settings of a notification channel: an on/off switch, whether all
 * events or only a listed set fire, a nested channel config, and a per-security-context key
 * prefix.
 */
package ch.veltavan.ivy.notification.channel;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.util.List;

public interface NotificationChannelSystemConfig {

  /**
   * The key prefix appends "Notification" to the security context's own prefix.
   */
  static ConfigKey configPrefix(ISecurityContextInternal securityContext) {
    return securityContext.configPrefix().append("Notification");
  }

  boolean enabled();

  void enabled(boolean enabled);

  /**
   * NotificationSubscription uses this result as a user's default when their state is USE_DEFAULT.
   */
  boolean enabled(Event event);

  boolean allEventsEnabled();

  void allEventsEnabled(boolean allEventsEnabled);

  List<Event> events();

  void events(List<Event> events);

  NotificationChannelConfig config();
}
