/*
 * Describes a notification channel plugged in as an extension: its id, name and icon, plus
 * defaults that accept every member, leave the channel off by default and supply no configurator.
 */
package ch.veltavan.ivy.notification.channel.spi;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.security.ISecurityMember;

import java.net.URI;
import java.util.List;
import java.util.Optional;

public interface NotificationChannelSpi
{
  String id();

  String displayName();

  URI displayIcon();

  default boolean canDeliverTo(ISecurityMember member)
  {
    return true;
  }

  default boolean enabledByDefault()
  {
    return false;
  }

  static List<NotificationChannelSpi> all()
  {
    return IIvyExtensionPointManager.instance().getExtensions(NotificationChannelSpi.class);
  }

  /**
   * Scans all registered channels on each call; if ids repeat, findAny may return any match.
   */
  static Optional<NotificationChannelSpi> byId(String channel)
  {
    return all().stream().filter(channelSpi -> channelSpi.id().equals(channel)).findAny();
  }

  /**
   * Returns the configurator of this channel, or null if it has none.
   */
  default Configurator configurator()
  {
    return null;
  }
}
