package ch.veltavan.ivy.notification;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

/**
 * Tells other components, if a {@link NewNotification} has to be suppressed
 * by the {@link NotificationService}.
 */
public interface NotificationSuppressor {

  /**
   * Implementor should document how the suppression decision is made.
   *
   * @param notification notification to be suppressed
   * @return true if the given notification should not be sent further
   */
  boolean suppress(NewNotification notification);

  /**
   * Returns every registered extension; with an empty list no notification is ever suppressed.
   */
  static List<NotificationSuppressor> all() {
    return IIvyExtensionPointManager.instance()
        .getExtensions(NotificationSuppressor.class);
  }
}
