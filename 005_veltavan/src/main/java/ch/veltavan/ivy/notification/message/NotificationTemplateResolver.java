/*
 * Chooses the template key for a new notification. A template already set on the notification is
 * kept. Otherwise every registered resolver is asked, and the default key is used when none of
 * them answers.
 */
package ch.veltavan.ivy.notification.message;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.notification.NewNotification;

import java.util.Objects;

public interface NotificationTemplateResolver
{
  String resolve(NewNotification notification);

  static NewNotification find(NewNotification notification)
  {
    if (notification.template() != null)
    {
      return notification;
    }
    // findAny makes no promise about which non-null answer wins when several resolvers return one.
    var template = IIvyExtensionPointManager.instance().getExtensions(NotificationTemplateResolver.class)
            .stream()
            .map(resolver -> resolver.resolve(notification))
            .filter(Objects::nonNull)
            .findAny()
            .orElse(MessageTemplateProvider.TemplateKey.DEFAULT);
    return notification.template(template);
  }
}
