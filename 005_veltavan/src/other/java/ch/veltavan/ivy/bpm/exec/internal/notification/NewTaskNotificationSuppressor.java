/*
 * Decides whether a new-task notification is suppressed from the suppress flag of the task's
 * notification configuration. Without a configuration it is never suppressed.
 */
package ch.veltavan.ivy.bpm.exec.internal.notification;

import ch.veltavan.ivy.notification.NewNotification;
import ch.veltavan.ivy.notification.NotificationSuppressor;
import ch.veltavan.ivy.process.model.element.value.task.NotificationConfig;

public class NewTaskNotificationSuppressor implements NotificationSuppressor
{
  @Override
  public boolean suppress(NewNotification notification)
  {
    return new NotificationConfigReader(notification).config()
            .map(NotificationConfig::suppress).orElse(false);
  }
}
