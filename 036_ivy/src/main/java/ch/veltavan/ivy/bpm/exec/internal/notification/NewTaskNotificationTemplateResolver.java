/*
 * Picks the notification template named in the originating task element's notification config, or
 * null when the notification has no such config.
 */
package ch.veltavan.ivy.bpm.exec.internal.notification;

import ch.veltavan.ivy.notification.NewNotification;
import ch.veltavan.ivy.notification.message.NotificationTemplateResolver;
import ch.veltavan.ivy.process.model.element.value.task.NotificationConfig;

public class NewTaskNotificationTemplateResolver implements NotificationTemplateResolver {

  @Override
  public String resolve(NewNotification notification) {
    return new NotificationConfigReader(notification)
        .config()
        .map(NotificationConfig::template)
        .orElse(null);
  }

}
