/*
 * Returns the template named in the notification configuration of the task behind a new-task
 * notification, or null when no configuration is found.
 */
package ch.veltavan.ivy.bpm.exec.internal.notification;

import ch.veltavan.ivy.notification.NewNotification;
import ch.veltavan.ivy.notification.message.NotificationTemplateResolver;
import ch.veltavan.ivy.process.model.element.value.task.NotificationConfig;

public class NewTaskNotificationTemplateResolver implements NotificationTemplateResolver
{
  @Override
  public String resolve(NewNotification notification)
  {
    return new NotificationConfigReader(notification).config()
            .map(NotificationConfig::template).orElse(null);
  }
}
