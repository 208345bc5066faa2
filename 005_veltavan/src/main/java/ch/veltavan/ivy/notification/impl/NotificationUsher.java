/*
 * Turns a stored notification into delivery records, one per receiving user and active channel,
 * then announces them on the event bus. run() marks the notification as ushered inside a database
 * transaction and creates deliveries only if that marking succeeds; reusher() works on an already
 * ushered notification and adds only deliveries that are missing. Receivers are expanded into
 * candidate users, optionally including permanent substitutes, and per-security-context
 * configuration decides whether absent users are notified. The event is published after the work
 * is done, and only when at least one delivery was created.
 */
package ch.veltavan.ivy.notification.impl;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.notification.channel.NotificationChannelSystemConfig;
import ch.veltavan.ivy.notification.channel.impl.ActiveNotificationChannels;
import ch.veltavan.ivy.notification.channel.impl.NotificationChannelImpl;
import ch.veltavan.ivy.notification.delivery.NewNotificationDelivery;
import ch.veltavan.ivy.notification.event.impl.NewNotificationDeliveriesEvent;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.user.UserCandidates;

import java.util.stream.Collectors;

public class NotificationUsher implements Runnable
{
  private final Notification notification;
  /**
   * Set by createFor when a delivery is created; sendEventIfNeeded reads it, so an event goes out
   * only if something new exists.
   */
  private boolean sendEvent;

  /**
   * Configuration key suffixes read under the channel config prefix of the user's security
   * context.
   */
  private static final String NOTIFYABSENTUSER = "NotifyAbsentUser";
  private static final String NOTIFYPERMANENTSUBSTITUTE = "NotifyPermanentSubstitute";

  private static final String MAIL_NOTIFY_NEVER = "never";
  private static final String MAIL_NOTIFY_ALWAYS = "always";
  private static final String MAIL_NOTIFY_NO_ACT_SUB = "noActiveSubstitute";
  private static final String MAIL_NOTIFY_ONLY_IF_ABSENT = "onlyIfAbsent";

  public NotificationUsher(Notification notification)
  {
    this.notification = notification;
  }

  @Override
  public void run()
  {
    // The transaction finishes before the event is sent, so listeners see the deliveries as
    // written.
    ISystemDatabasePersistencyService.instance().tx().execute(this::run);
    sendEventIfNeeded();
  }

  private void run(IPersistentTransaction trans)
  {
    // When marking fails, nothing is created and sendEvent stays false, so no event follows.
    if (!notification.markAsUshered())
    {
      return;
    }
    create(false);
  }

  public void reusher()
  {
    // Only an ushered notification can be re-ushered; otherwise IllegalStateException is thrown.
    if (!notification.isUshered())
    {
      throw new IllegalStateException("Cannot re-usher notification " + notification + " that is not yet usher");
    }

    // Runs outside its own transaction and skips channel and receiver pairs that already have a
    // delivery.
    create(true);
    sendEventIfNeeded();
  }

  private void create(boolean onlyCreateMissing)
  {
    for (IUser user : receiverUsers())
    {
      var activeChannels = new ActiveNotificationChannels(notification.securityContext(), user, notification.kind());
      for (var channel : activeChannels.all())
      {
        createFor(channel, user, onlyCreateMissing);
      }
    }
  }

  private Iterable<IUser> receiverUsers()
  {
    // Collecting into a set lets a user reached through several receivers or substitutes be
    // processed only once.
    return notification.receivers().stream()
            .flatMap(receiver -> new UserCandidates(receiver, includePermanentSubstitutes(receiver)).stream())
            .collect(Collectors.toSet());
  }

  private void createFor(NotificationChannelImpl channel, ISecurityMember member, boolean onlyCreateMissing)
  {
    // Each check returns early; a delivery is created only if the channel accepts the member,
    // absence rules allow it and, when re-ushering, none exists yet.
    if (!channel.canDeliverTo(member))
    {
      return;
    }
    if (!notifyIfUserIsAbsent(member))
    {
      return;
    }
    if (onlyCreateMissing && deliveryExists(channel, member))
    {
      return;
    }
    NewNotificationDelivery data = NewNotificationDelivery.create().channel(channel.id()).receiver(member)
            .toNewNotificationDelivery();
    notification.deliveries().create(data);
    sendEvent = true;
  }

  private boolean notifyIfUserIsAbsent(ISecurityMember member)
  {
    // Non-user members always get false here; for users the rules are: not absent or no config
    // gives true, always gives true, never gives false, noActiveSubstitute gives true only if no
    // substitute is active, and any other value, onlyIfAbsent included, gives false.
    if (member instanceof IUser user)
    {
      var configValue = getNotifyAbsentUserConfig(user);
      if (!user.isAbsent() || configValue == null)
      {
        return true;
      }
      if (MAIL_NOTIFY_ALWAYS.equals(configValue))
      {
        return true;
      }
      if (MAIL_NOTIFY_NEVER.equals(configValue))
      {
        return false;
      }
      if (MAIL_NOTIFY_NO_ACT_SUB.equals(configValue) && hasNoActiveSubstitutes(user))
      {
        return true;
      }
    }
    return false;
  }

  private boolean includePermanentSubstitutes(ISecurityMember receiver)
  {
    // Non-users and users with no config or always get true; onlyIfAbsent follows the user's
    // absence; any other value gives false.
    if (receiver instanceof IUser user)
    {
      var configValue = getNotifyPermanentSubstituteConfig(user);
      if (configValue != null && !MAIL_NOTIFY_ALWAYS.equals(configValue))
      {
        if (MAIL_NOTIFY_ONLY_IF_ABSENT.equals(configValue))
        {
          return user.isAbsent();
        }
        return false;
      }
      return true;
    }
    return true;
  }

  private static boolean hasNoActiveSubstitutes(IUser user)
  {
    // An empty substitute list counts as having no active substitute, so it returns true.
    return user.getSubstitutes().stream().noneMatch(IUserSubstitute::isActive);
  }

  private String getNotifyAbsentUserConfig(IUser user)
  {
    // The cast expects the user's security context to implement ISecurityContextInternal; the
    // config value is null when the key is unset.
    ConfigKey configValue = NotificationChannelSystemConfig.configPrefix((ISecurityContextInternal) user.getSecurityContext())
            .append(NOTIFYABSENTUSER);
    return IConfiguration.instance().get(configValue).orElse(null);
  }

  private String getNotifyPermanentSubstituteConfig(IUser user)
  {
    ConfigKey configValue = NotificationChannelSystemConfig.configPrefix((ISecurityContextInternal) user.getSecurityContext())
            .append(NOTIFYPERMANENTSUBSTITUTE);
    return IConfiguration.instance().get(configValue).orElse(null);
  }

  private boolean deliveryExists(NotificationChannelImpl channel, ISecurityMember member)
  {
    // Counts deliveries of this notification for the given channel and receiver; one existing
    // record is enough to skip creation.
    var existingDeliveries = notification.deliveries().query()
            .where().channel().isEqual(channel.id())
            .and().receiverId().isEqual(member.getSecurityMemberId())
            .executor().count();
    if (existingDeliveries > 0)
    {
      return true;
    }
    return false;
  }

  private void sendEventIfNeeded()
  {
    if (sendEvent)
    {
      EventBus.instance().publish(new NewNotificationDeliveriesEvent(notification));
    }
  }
}
