/*
 * Exposes a channel's system-level settings for one security context: whether the channel is
 * enabled, whether all event kinds or only a listed set are enabled, and the channel's own
 * properties. Each key hangs off a prefix built from the context's config prefix, "Channels" and
 * the channel id, so settings of different channels and contexts stay apart. Getters read the
 * configuration on every call, so values written by the setters or elsewhere show up immediately.
 */
package ch.veltavan.ivy.notification.channel.impl;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.notification.channel.Event;
import ch.veltavan.ivy.notification.channel.NotificationChannelConfig;
import ch.veltavan.ivy.notification.channel.NotificationChannelSystemConfig;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.util.List;

public class NotificationChannelSystemConfigImpl implements NotificationChannelSystemConfig {

  private static final String ENABLED = "enabled";
  private static final String CHANNEL = "Channels";

  private final IConfiguration configuration;
  private final ConfigKey prefix;
  private final NotificationChannelConfig notificationChannelConfig;
  private final boolean enabledByDefault;
  private final ConfigKey allKindsKey;
  private final ConfigKey kindsKey;
  private final ConfigKey enabledKey;

  public NotificationChannelSystemConfigImpl(ISecurityContext securityContext, String channelId,
          boolean enabledByDefault) {
    this.configuration = IConfiguration.instance();
    // The cast requires a context that also implements ISecurityContextInternal; any other context
    // throws ClassCastException.
    this.prefix = prefix((ISecurityContextInternal) securityContext, channelId);
    this.notificationChannelConfig = new NotificationChannelConfig(prefix);
    this.enabledByDefault = enabledByDefault;
    var eventsKey = createConfigKey("Events");
    this.allKindsKey = eventsKey.append("AllKinds");
    this.kindsKey = eventsKey.append("Kinds");
    this.enabledKey = createConfigKey("Enabled");
  }

  private ConfigKey prefix(ISecurityContextInternal securityContext, String channelId) {
    return NotificationChannelSystemConfig
            .configPrefix(securityContext)
            .append(CHANNEL)
            .append(channelId);
  }

  private ConfigKey createConfigKey(String key) {
    return prefix.append(key);
  }

  @Override
  public NotificationChannelConfig config() {
    return notificationChannelConfig;
  }

  @Override
  public boolean enabled() {
    var enabled = configuration.get(enabledKey, boolean.class);
    // With no stored value, the constructor's default decides; for example, false is returned when
    // enabledByDefault is false.
    return enabled.orElse(enabledByDefault).booleanValue();
  }

  @Override
  public void enabled(boolean enabled) {
    configuration.set(enabledKey, enabled);
  }

  @Override
  public boolean enabled(Event event) {
    if (allEventsEnabled()) {
      return true;
    }
    var enabled = events();
    if (enabled.contains(event)) {
      return true;
    }
    return false;
  }

  @Override
  public boolean allEventsEnabled() {
    // A missing value counts as enabled. Any stored text other than "enabled", ignoring case,
    // yields false; "disabled" is one such value.
    var allEventsEnabled = configuration.get(this.allKindsKey).orElse(ENABLED);
    return ENABLED.equalsIgnoreCase(allEventsEnabled);
  }

  @Override
  public void allEventsEnabled(boolean enabled) {
    configuration.set(this.allKindsKey, enabled ? ENABLED : "disabled");
  }

  @Override
  public List<Event> events() {
    var kinds = configuration.getList(kindsKey);
    return EventImpl.toEvents(kinds);
  }

  @Override
  public void events(List<Event> events) {
    List<String> kinds = EventImpl.toKinds(events);
    // An empty list is written as null, the same as a null list; a non-empty list is written
    // unchanged.
    if (kinds != null && kinds.isEmpty()) {
      kinds = null;
    }

    configuration.set(kindsKey, kinds);
  }
}
