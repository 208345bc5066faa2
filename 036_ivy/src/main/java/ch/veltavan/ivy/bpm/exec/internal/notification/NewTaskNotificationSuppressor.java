/*
 * Suppresses a new-task notification when the notification config of the task's originating
 * process element says so; anything without a config is not suppressed.
 */
package ch.veltavan.ivy.bpm.exec.internal.notification;

import ch.veltavan.ivy.notification.NewNotification;
import ch.veltavan.ivy.notification.NotificationSuppressor;
import ch.veltavan.ivy.process.model.element.value.task.NotificationConfig;

public class NewTaskNotificationSuppressor implements NotificationSuppressor {

  @Override
  public boolean suppress(NewNotification notification) {
    return new NotificationConfigReader(notification)
        .config()
        .map(NotificationConfig::suppress)
        .orElse(false);
  }

}
